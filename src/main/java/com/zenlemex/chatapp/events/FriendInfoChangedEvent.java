package com.zenlemex.chatapp.events;

/** EventBus event: the friends filter has changed. */
public class FriendInfoChangedEvent {
}
