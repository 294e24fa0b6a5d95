package com.lormedex.calridex.live.model;

/** A broadcast message shown in every room (Gson model; the room passes it on whole). */
public class OnBroadcastMessageBean {
}
