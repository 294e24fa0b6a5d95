package com.lormedex.calridex.live.model;

/** The punishment after a PK (Gson model; the room passes it on whole). */
public class OnPKPunish {
}
