/*
 * Wraps the Zego engine's play, camera and preview calls and remembers which stream each
 * TextureView plays, so setRemoteVideoOn can reach all of them. The map is keyed by view, so a
 * view holds at most one entry, and playing again in it replaces the remembered stream id.
 */
package com.calridex.audiochat.onevone.viewmodel;

import android.view.TextureView;

import com.calridex.audiochat.onevone.zego.ZegoManager;

import java.util.HashMap;
import java.util.Map;

/** The call's video: which remote stream each view renders, and the local camera. */
public class CallViewModel {
    private final Map<TextureView, String> rendering = new HashMap<>();

    public void playStreamVideo(String streamId, TextureView textureView) {
        ZegoManager.getInstance().getLiveRoom().startPlayingStream(streamId, textureView);
        rendering.put(textureView, streamId);
    }

    public void stopStreamVideo(String streamId, TextureView textureView) {
        ZegoManager.getInstance().getLiveRoom().stopPlayingStream(streamId);
        // The stream given is stopped, but the entry is removed by view, whatever id it held.
        rendering.remove(textureView);
    }

    public boolean isRendering(TextureView textureView) {
        return rendering.containsKey(textureView);
    }

    public void setRemoteVideoOn(boolean on) {
        // Only streams played through playStreamVideo are toggled; a stream started elsewhere is
        // left as it is.
        for (String streamId : rendering.values()) {
            ZegoManager.getInstance().getLiveRoom().activateVideoPlayStream(streamId, on);
        }
    }

    public void setLocalVideoOn(boolean on) {
        ZegoManager.getInstance().getLiveRoom().enableCamera(on);
    }

    public void stopPreview() {
        ZegoManager.getInstance().getLiveRoom().stopPreview();
    }
}
