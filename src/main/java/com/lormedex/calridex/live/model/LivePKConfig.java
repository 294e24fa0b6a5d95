package com.lormedex.calridex.live.model;

/** The room's PK settings (Gson model; the room passes it on whole). */
public class LivePKConfig {
}
