package com.zenlemex.chatapp.events;

/** EventBus event: the serial dialog chain reached the recommend popup. */
public class FriendsRecommendEvent {
}
