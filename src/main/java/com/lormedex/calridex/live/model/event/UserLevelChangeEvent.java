package com.lormedex.calridex.live.model.event;

/** Posted on EventBus after UserInfoConfig's level was set. */
public class UserLevelChangeEvent {
}
