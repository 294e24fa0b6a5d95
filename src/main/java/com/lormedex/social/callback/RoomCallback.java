package com.lormedex.social.callback;

import com.zego.zegoliveroom.callback.IZegoRoomCallback;

/** The Zego room callback a caller overrides as it needs. */
public abstract class RoomCallback implements IZegoRoomCallback {
}
