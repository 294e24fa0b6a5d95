package com.lormedex.calridex.live.model;

/** A message held on the screen (Gson model; the room passes it on whole). */
public class OnHoldScreen {
}
