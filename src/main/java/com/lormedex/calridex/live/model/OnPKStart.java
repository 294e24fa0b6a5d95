package com.lormedex.calridex.live.model;

/** A PK started (Gson model; the room passes it on whole). */
public class OnPKStart {
}
