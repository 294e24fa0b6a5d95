/*
 * Holds at most one MediaPlayer. play releases the last one, builds a new one, prepares it
 * asynchronously and starts it once ready. Completion or any error releases the player and then
 * tells the listener. The constructor is package-private, so code elsewhere goes through
 * PlayManagerFactory.
 */
package com.lormedex.calridex.common.player;

import android.content.Context;
import android.media.MediaPlayer;

import com.lormedex.calridex.common.player.listener.PlayListener;

/** Plays one audio URL at a time over MediaPlayer and tells its listener the end or the failure. */
public class PlayManager {
    private final Context context;
    private MediaPlayer player;
    private PlayListener listener;

    PlayManager(Context context) {
        this.context = context;
    }

    public void setListener(PlayListener listener) {
        this.listener = listener;
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    /** Stops what plays and starts the url once it is prepared. */
    public void play(String url) {
        stop();
        MediaPlayer mediaPlayer = new MediaPlayer();
        // Stored before any callback can fire, so a stop from completion or error releases this
        // same player.
        player = mediaPlayer;
        mediaPlayer.setOnPreparedListener(MediaPlayer::start);
        mediaPlayer.setOnCompletionListener(mp -> {
            stop();
            if (listener != null) {
                listener.onComplete();
            }
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            fail(new IllegalStateException("MediaPlayer error " + what + "/" + extra));
            // Returning true marks the error handled, so MediaPlayer does not also call the
            // completion listener.
            return true;
        });
        try {
            mediaPlayer.setDataSource(context, android.net.Uri.parse(url));
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // A bad url or source fails here and takes the same path as a player error.
            fail(e);
        }
    }

    private void fail(Exception e) {
        stop();
        if (listener != null) {
            listener.onError(e);
        }
    }

    public void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public void release() {
        stop();
        listener = null;
    }
}
