/*
 * Stand-in for the Zego live-room SDK (com.zego.zegoliveroom), a device and media SDK that cannot
 * run here: a stream in a room.
 */
package com.zego.zegoliveroom.entity;

/**
 * Holds fewer fields than the SDK's class.
 */
public class ZegoStreamInfo {
    public String streamID;
    public String userID;
}
