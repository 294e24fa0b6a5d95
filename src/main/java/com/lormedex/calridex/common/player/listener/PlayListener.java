/*
 * Either call ends a play, after PlayManager has released its player.
 */
package com.lormedex.calridex.common.player.listener;

/** What a PlayManager tells: the audio played to its end, or could not be played. */
public interface PlayListener {
    void onComplete();

    void onError(Exception e);
}
