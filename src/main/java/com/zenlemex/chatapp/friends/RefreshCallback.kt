/*
 * Two stateless calls that bracket one load of a list.
 */
package com.zenlemex.chatapp.friends

/**
 * What a friends list tells its host: a load of the list started, and its result has been shown.
 */
interface RefreshCallback {
    fun onRefreshStart()

    fun onRefreshFinish()
}
