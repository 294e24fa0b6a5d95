package com.lormedex.calridex.live.model;

/** The room's activities (Gson model; the room passes it on whole). */
public class LiveRoomActivities {
}
