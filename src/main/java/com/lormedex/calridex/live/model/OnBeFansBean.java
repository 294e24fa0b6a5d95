package com.lormedex.calridex.live.model;

/** A user became the anchor's fan (Gson model; the room passes it on whole). */
public class OnBeFansBean {
}
