package com.gj.rong.event;

/** Asks the open conversation screen to act: Reload. */
public class ReloadEvent {
}
