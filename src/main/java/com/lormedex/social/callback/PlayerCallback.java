package com.lormedex.social.callback;

import com.zego.zegoliveroom.callback.IZegoLivePlayerCallback;

/** The Zego player callback a caller overrides as it needs. */
public abstract class PlayerCallback implements IZegoLivePlayerCallback {
}
