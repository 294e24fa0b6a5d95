/*
 * Stand-in for the RongCloud IM SDK (io.rong.imlib), whose native core cannot load here.
 * Written from this app's callers: only the members they use.
 */
package io.rong.imlib.model;

import android.os.Parcelable;

/**
 * The content of a message. Subclasses carry a {@link io.rong.imlib.MessageTag}, encode themselves
 * to bytes and decode in a (byte[]) constructor. The sender's user info is transient: subclasses
 * serialise themselves with Gson, and it must not end up in their JSON.
 */
public abstract class MessageContent implements Parcelable {
    private transient UserInfo userInfo;

    protected MessageContent() {
    }

    public abstract byte[] encode();

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
