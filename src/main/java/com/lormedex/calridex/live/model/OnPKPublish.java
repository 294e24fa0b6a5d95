package com.lormedex.calridex.live.model;

/** The streams of a PK (Gson model; the room passes it on whole). */
public class OnPKPublish {
}
