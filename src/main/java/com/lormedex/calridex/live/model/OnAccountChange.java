package com.lormedex.calridex.live.model;

/** The user's account changed (Gson model; the room passes it on whole). */
public class OnAccountChange {
}
