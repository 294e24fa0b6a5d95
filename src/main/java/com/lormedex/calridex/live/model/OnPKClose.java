package com.lormedex.calridex.live.model;

/** A PK was closed (Gson model; the room passes it on whole). */
public class OnPKClose {
}
