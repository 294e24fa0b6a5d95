package com.lormedex.calridex.live.model;

/** A game offered in the room (Gson model; the room passes it on whole). */
public class LiveGame {
}
