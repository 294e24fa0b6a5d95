package com.zenlemex.chatapp.events;

/** EventBus event: the second overridable step of the serial dialog chain. */
public class FriendsSerialEventB {
}
