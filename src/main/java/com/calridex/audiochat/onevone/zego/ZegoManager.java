/*
 * getLiveRoom builds the engine on first use, and release uninitialises and drops it. Both are
 * synchronized, so they can't interleave, and a getLiveRoom after release builds a fresh engine.
 */
package com.calridex.audiochat.onevone.zego;

import com.zego.zegoliveroom.ZegoLiveRoom;

/** Holds the app's one Zego engine: made on first use, dropped by release. */
public class ZegoManager {
    private static final ZegoManager INSTANCE = new ZegoManager();
    private ZegoLiveRoom liveRoom;

    public static ZegoManager getInstance() {
        return INSTANCE;
    }

    public synchronized ZegoLiveRoom getLiveRoom() {
        if (liveRoom == null) {
            liveRoom = new ZegoLiveRoom();
        }
        return liveRoom;
    }

    public synchronized void release() {
        if (liveRoom != null) {
            liveRoom.unInitSDK();
            liveRoom = null;
        }
    }
}
