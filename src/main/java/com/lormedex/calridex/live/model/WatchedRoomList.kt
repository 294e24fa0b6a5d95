/*
 * add moves an anchor to the front and then drops the oldest entries from the back; setting
 * maxSize trims the list at once.
 */
package com.lormedex.calridex.live.model

import java.util.LinkedList

/**
 * The rooms the user watched, newest first, kept for sliding between rooms; at most maxSize, which
 * the server sets with the room info (no limit before).
 */
object WatchedRoomList {
    private val rooms = LinkedList<String>()

    var maxSize = Int.MAX_VALUE
        set(value) {
            field = value
            trim()
        }

    fun add(anchorId: String) {
        // Removing first keeps each anchor at most once; for example, [a, b, c] after add(b)
        // becomes [b, a, c].
        rooms.remove(anchorId)
        rooms.addFirst(anchorId)
        trim()
    }

    private fun trim() {
        while (rooms.size > maxSize) rooms.removeLast()
    }
}
