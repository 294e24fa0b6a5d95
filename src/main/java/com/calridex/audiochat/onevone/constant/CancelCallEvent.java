package com.calridex.audiochat.onevone.constant;

/** The caller gave up before I answered. */
public class CancelCallEvent {
}
