package com.lormedex.calridex.live.model;

/** The user's broadcast cards (Gson model; the room passes it on whole). */
public class LiveBroadcastCard {
}
