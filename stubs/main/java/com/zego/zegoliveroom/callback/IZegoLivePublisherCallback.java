/* Stand-in for the Zego live-room SDK: the publisher's callbacks the app handles. */
package com.zego.zegoliveroom.callback;

import java.util.HashMap;

/**
 * The SDK's interface has more publisher callbacks.
 */
public interface IZegoLivePublisherCallback {
    /** state 0 = publishing, anything else = the publish failed. */
    void onPublishStateUpdate(int state, String streamId, HashMap<String, Object> info);
}
