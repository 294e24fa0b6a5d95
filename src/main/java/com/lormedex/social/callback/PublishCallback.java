package com.lormedex.social.callback;

import com.zego.zegoliveroom.callback.IZegoLivePublisherCallback;

/** The Zego publisher callback a caller overrides as it needs. */
public abstract class PublishCallback implements IZegoLivePublisherCallback {
}
