package com.lormedex.calridex.live.model;

/** A material award (Gson model; the room passes it on whole). */
public class GoldMaterial {
}
