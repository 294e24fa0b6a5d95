package com.lormedex.calridex.live.model;

/** A tagged system message of the room (Gson model; the room passes it on whole). */
public class OnSysMessageBean {
}
