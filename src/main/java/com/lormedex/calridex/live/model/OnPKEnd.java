package com.lormedex.calridex.live.model;

/** A PK ended (Gson model; the room passes it on whole). */
public class OnPKEnd {
}
