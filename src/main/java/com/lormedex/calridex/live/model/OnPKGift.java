package com.lormedex.calridex.live.model;

/** A gift counted in a PK (Gson model; the room passes it on whole). */
public class OnPKGift {
}
