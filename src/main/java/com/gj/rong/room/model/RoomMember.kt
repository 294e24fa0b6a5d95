/*
 * Member-list entry of a chat room, read by RoomViewModel for ownership and by gift sends for the
 * receiver.
 */
package com.gj.rong.room.model

/** One member of a chat room, as the room's member list shows it. */
class RoomMember {
    var uid: String = ""
    var nickname: String? = null
    /** 1 male, 2 female. */
    var gender: Int = 0
    var age: Int = 0
    var avatar: String? = null
    /** 1: the room's patriarch (its owner). */
    var patriarch: Int = 0
    var signature: String? = null
}
