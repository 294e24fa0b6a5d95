package com.calridex.audiochat.onevone.constant;

/** The balance runs out during the call. */
public class MissCoinEvent {
}
