/* Stand-in for the Zego live-room SDK: the answer to loginRoom. */
package com.zego.zegoliveroom.callback;

import com.zego.zegoliveroom.entity.ZegoStreamInfo;

public interface IZegoLoginCompletionCallback {
    /** errorCode 0 = logged in; streamList = the streams already in the room. */
    void onLoginCompletion(int errorCode, ZegoStreamInfo[] streamList);
}
