/* Stand-in for the Zego live-room SDK: the room's callbacks the app handles. */
package com.zego.zegoliveroom.callback;

import com.zego.zegoliveroom.entity.ZegoStreamInfo;

/**
 * The SDK's interface declares more room callbacks.
 */
public interface IZegoRoomCallback {
    /** type 2001 = streams added to the room, 2002 = streams removed. */
    void onStreamUpdated(int type, ZegoStreamInfo[] streamList, String roomId);
}
