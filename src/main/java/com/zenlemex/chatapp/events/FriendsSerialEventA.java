package com.zenlemex.chatapp.events;

/** EventBus event: the first overridable step of the serial dialog chain. */
public class FriendsSerialEventA {
}
