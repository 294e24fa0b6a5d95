package com.lormedex.calridex.live.model;

/** A PK could not start (Gson model; the room passes it on whole). */
public class OnPKFail {
}
