package com.lormedex.calridex.live.model;

/** A gift sent in the room (Gson model; the room passes it on whole). */
public class OnSendGifBean {
}
