/*
 * Keeps per-room flags for the signed-in user in memory. RoomViewModel records ownership when a
 * room's members load, and the sending code reads it.
 */
package com.gj.rong.room.manager;

import java.util.HashSet;
import java.util.Set;

/** What the signed-in user is in each chat room: owner or not, mentioned or not. */
public class RoomInfoManager {
    private static final RoomInfoManager INSTANCE = new RoomInfoManager();

    private final Set<String> ownedRooms = new HashSet<>();
    private final Set<String> roomsWithAtMe = new HashSet<>();

    public static RoomInfoManager getInstance() {
        return INSTANCE;
    }

    public boolean isOwner(String roomId) {
        return ownedRooms.contains(roomId);
    }

    /** Set when the room's members are known: whether the signed-in user owns the room. */
    public void setOwner(String roomId, boolean owner) {
        // false removes the room, so an earlier true is cleared when a reload finds the user is no
        // longer the owner.
        if (owner) {
            ownedRooms.add(roomId);
        } else {
            ownedRooms.remove(roomId);
        }
    }

    public boolean hasAtMe(String roomId) {
        return roomsWithAtMe.contains(roomId);
    }
}
