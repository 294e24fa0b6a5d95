package com.gj.rong.event;

/** Asks the open conversation screen to act: Recharge. */
public class RechargeEvent {
}
