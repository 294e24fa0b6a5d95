package com.lormedex.calridex.event;

/** The main screen came up: the call service is started again. */
public class MainEvent {
}
