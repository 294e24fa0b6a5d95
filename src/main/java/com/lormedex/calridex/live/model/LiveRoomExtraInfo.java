/*
 * The boxList items are untyped, so each arrives as a generic JSON value.
 */
package com.lormedex.calridex.live.model;

import java.util.List;

/** The room's extra info: its treasure boxes (Gson model). */
public class LiveRoomExtraInfo {
    public List<Object> boxList;
}
