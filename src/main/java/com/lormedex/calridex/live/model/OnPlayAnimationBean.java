package com.lormedex.calridex.live.model;

/** An animation to play in the room (Gson model; the room passes it on whole). */
public class OnPlayAnimationBean {
}
