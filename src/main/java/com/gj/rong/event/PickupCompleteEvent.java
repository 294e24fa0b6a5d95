package com.gj.rong.event;

/** EventBus event: the greetings of a pickup have all been sent. */
public class PickupCompleteEvent {
}
