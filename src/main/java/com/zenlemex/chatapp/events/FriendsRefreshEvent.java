package com.zenlemex.chatapp.events;

/** EventBus event: the friends tab's header should be loaded again. */
public class FriendsRefreshEvent {
}
