package com.lormedex.calridex.live.model;

/** A PK's result (Gson model; the room passes it on whole). */
public class OnPKResult {
}
