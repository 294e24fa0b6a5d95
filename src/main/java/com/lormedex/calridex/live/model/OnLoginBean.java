package com.lormedex.calridex.live.model;

/** A user came into the room (Gson model; the room passes it on whole). */
public class OnLoginBean {
}
