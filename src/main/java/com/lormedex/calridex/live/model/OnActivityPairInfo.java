package com.lormedex.calridex.live.model;

/** The room's activity icon (Gson model; the room passes it on whole). */
public class OnActivityPairInfo {
}
