package com.gj.rong.event;

/** Asks the open conversation screen to act: RealVerify. */
public class RealVerifyEvent {
}
