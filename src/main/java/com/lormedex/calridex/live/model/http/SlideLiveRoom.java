package com.lormedex.calridex.live.model.http;

/** The room the user slides to (Gson model; the room passes it on whole). */
public class SlideLiveRoom {
}
