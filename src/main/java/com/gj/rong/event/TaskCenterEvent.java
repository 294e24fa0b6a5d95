package com.gj.rong.event;

/** Asks the open conversation screen to act: TaskCenter. */
public class TaskCenterEvent {
}
