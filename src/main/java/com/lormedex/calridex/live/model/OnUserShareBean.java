package com.lormedex.calridex.live.model;

/** A user shared the room (Gson model; the room passes it on whole). */
public class OnUserShareBean {
}
