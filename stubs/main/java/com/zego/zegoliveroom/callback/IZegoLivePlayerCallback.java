/* Stand-in for the Zego live-room SDK: the player's callbacks the app handles. */
package com.zego.zegoliveroom.callback;

/**
 * The SDK's interface declares more player callbacks than these.
 */
public interface IZegoLivePlayerCallback {
    /** status 0 = the publisher's camera is open, 1 = closed. */
    void onRemoteCameraStatusUpdate(String streamId, int status, int reason);

    void onRenderRemoteVideoFirstFrame(String streamId);
}
