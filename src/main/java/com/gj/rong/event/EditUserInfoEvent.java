package com.gj.rong.event;

/** Asks the open conversation screen to act: EditUserInfo. */
public class EditUserInfoEvent {
}
