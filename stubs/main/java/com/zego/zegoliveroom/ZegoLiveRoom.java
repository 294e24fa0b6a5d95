/*
 * Stand-in for the Zego live-room SDK (com.zego.zegoliveroom), a device and media SDK that cannot
 * run here. It keeps the rooms of this process (every ZegoLiveRoom logged into a room id is in it),
 * each one's published stream, camera and microphone, and the streams it plays, and calls the
 * callbacks on the main thread as the SDK does: the login answer with the streams already in the
 * room, the publish state, streams added to (2001) and removed from (2002) the room, the
 * publisher's camera state (0 open, 1 closed) and the first video frame of a played stream.
 * A second instance in the same room plays the other user.
 */
package com.zego.zegoliveroom;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.zego.zegoliveroom.callback.IZegoLivePlayerCallback;
import com.zego.zegoliveroom.callback.IZegoLivePublisherCallback;
import com.zego.zegoliveroom.callback.IZegoLoginCompletionCallback;
import com.zego.zegoliveroom.callback.IZegoRoomCallback;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ZegoLiveRoom {
    private static final Map<String, List<ZegoLiveRoom>> ROOMS = new HashMap<>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private String roomId;
    private String publishedStream;
    private boolean cameraOn = true;
    private boolean micOn = true;
    private boolean speakerOn = true;
    private boolean aec;
    private int playVolume = 100;
    private final Map<String, View> playing = new HashMap<>();
    private final Set<String> videoMuted = new HashSet<>();
    private final Set<String> audioMuted = new HashSet<>();
    private IZegoLivePublisherCallback publisherCallback;
    private IZegoRoomCallback roomCallback;
    private IZegoLivePlayerCallback playerCallback;

    public boolean loginRoom(String roomId, String roomName, int role, IZegoLoginCompletionCallback callback) {
        logoutRoom();
        List<ZegoStreamInfo> streams = new ArrayList<>();
        synchronized (ROOMS) {
            List<ZegoLiveRoom> members = ROOMS.get(roomId);
            if (members == null) {
                members = new ArrayList<>();
                ROOMS.put(roomId, members);
            }
            for (ZegoLiveRoom member : members) {
                if (member.publishedStream != null) {
                    streams.add(member.info());
                }
            }
            members.add(this);
            this.roomId = roomId;
        }
        // Login always answers 0 and never fails, unlike the SDK, whose login can report an error
        // code.
        MAIN.post(() -> callback.onLoginCompletion(0, streams.toArray(new ZegoStreamInfo[0])));
        return true;
    }

    public boolean logoutRoom() {
        stopPublishing();
        synchronized (ROOMS) {
            if (roomId != null) {
                ROOMS.get(roomId).remove(this);
            }
            roomId = null;
        }
        playing.clear();
        return true;
    }

    public boolean startPublishing(String streamId, String title, int flag) {
        int state;
        synchronized (ROOMS) {
            state = roomId == null ? 1 : 0;
            if (state == 0) {
                publishedStream = streamId;
                toOthers(2001);
            }
        }
        IZegoLivePublisherCallback callback = publisherCallback;
        if (callback != null) {
            // The info map is always empty, where the SDK fills it with the stream's play
            // addresses.
            MAIN.post(() -> callback.onPublishStateUpdate(state, streamId, new HashMap<>()));
        }
        return state == 0;
    }

    public boolean stopPublishing() {
        synchronized (ROOMS) {
            if (publishedStream != null) {
                toOthers(2002);
            }
            publishedStream = null;
        }
        return true;
    }

    /** Tells the others in the room that this one's stream was added (2001) or removed (2002). */
    private void toOthers(int type) {
        ZegoStreamInfo[] list = {info()};
        for (ZegoLiveRoom member : ROOMS.get(roomId)) {
            IZegoRoomCallback callback = member.roomCallback;
            if (member != this && callback != null) {
                String room = roomId;
                MAIN.post(() -> callback.onStreamUpdated(type, list, room));
            }
        }
    }

    private ZegoStreamInfo info() {
        ZegoStreamInfo info = new ZegoStreamInfo();
        // Only streamID is set and userID stays null, unlike the SDK, which names the publishing
        // user.
        info.streamID = publishedStream;
        return info;
    }

    /** The room member publishing the stream, or null. */
    private ZegoLiveRoom publisherOf(String streamId) {
        synchronized (ROOMS) {
            for (ZegoLiveRoom member : roomId == null ? new ArrayList<ZegoLiveRoom>() : ROOMS.get(roomId)) {
                if (streamId.equals(member.publishedStream)) {
                    return member;
                }
            }
        }
        return null;
    }

    public boolean startPlayingStream(String streamId, View view) {
        ZegoLiveRoom publisher = publisherOf(streamId);
        if (publisher == null) {
            return false;
        }
        // The view is only kept and nothing is rendered into it, whereas the SDK draws the remote
        // video there.
        playing.put(streamId, view);
        IZegoLivePlayerCallback callback = playerCallback;
        if (view != null && publisher.cameraOn && callback != null) {
            MAIN.post(() -> callback.onRenderRemoteVideoFirstFrame(streamId));
        }
        return true;
    }

    public boolean stopPlayingStream(String streamId) {
        return playing.remove(streamId) != null;
    }

    /** The streams this instance plays now. */
    public Set<String> getPlayingStreams() {
        return new HashSet<>(playing.keySet());
    }

    public int activateVideoPlayStream(String streamId, boolean active) {
        return mute(videoMuted, streamId, active);
    }

    public int activateAudioPlayStream(String streamId, boolean active) {
        return mute(audioMuted, streamId, active);
    }

    /**
     * The choice is stored but changes nothing, unlike the SDK, which stops that stream's video or
     * audio; 0 is always returned.
     */
    private static int mute(Set<String> muted, String streamId, boolean active) {
        if (active) {
            muted.remove(streamId);
        } else {
            muted.add(streamId);
        }
        return 0;
    }

    /**
     * Volume, microphone, speaker and echo settings are only stored, and no audio changes as it
     * does with the SDK.
     */
    public boolean setPlayVolume(int volume) {
        playVolume = volume;
        return true;
    }

    public boolean enableMic(boolean enable) {
        micOn = enable;
        return true;
    }

    /** Opens or closes the camera: whoever plays this one's stream hears of it. */
    public boolean enableCamera(boolean enable) {
        cameraOn = enable;
        String stream = publishedStream;
        synchronized (ROOMS) {
            for (ZegoLiveRoom member : roomId == null ? new ArrayList<ZegoLiveRoom>() : ROOMS.get(roomId)) {
                IZegoLivePlayerCallback callback = member.playerCallback;
                if (stream != null && member.playing.containsKey(stream) && callback != null) {
                    MAIN.post(() -> callback.onRemoteCameraStatusUpdate(stream, enable ? 0 : 1, 0));
                }
            }
        }
        return true;
    }

    /**
     * Does nothing, where the SDK stops the local camera preview.
     */
    public boolean stopPreview() {
        return true;
    }

    public boolean setBuiltInSpeakerOn(boolean on) {
        speakerOn = on;
        return true;
    }

    public boolean enableAECWhenHeadsetDetected(boolean enable) {
        aec = enable;
        return true;
    }

    public void setZegoLivePublisherCallback(IZegoLivePublisherCallback callback) {
        publisherCallback = callback;
    }

    public void setZegoRoomCallback(IZegoRoomCallback callback) {
        roomCallback = callback;
    }

    public void setZegoLivePlayerCallback(IZegoLivePlayerCallback callback) {
        playerCallback = callback;
    }

    /** Leaves the room and drops the callbacks: the engine is released. */
    public boolean unInitSDK() {
        logoutRoom();
        publisherCallback = null;
        roomCallback = null;
        playerCallback = null;
        return true;
    }
}
