/*
 * msgList is read as a list of plain strings, one notice each.
 */
package com.lormedex.calridex.live.model;

import java.util.List;

/** The room's settings: the notices shown first in its message list (Gson model). */
public class LiveRoomConfig {
    public List<String> msgList;
}
