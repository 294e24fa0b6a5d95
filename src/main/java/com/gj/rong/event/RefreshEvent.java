package com.gj.rong.event;

/** Asks the open conversation screen to act: Refresh. */
public class RefreshEvent {
}
