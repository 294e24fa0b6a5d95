/*
 * Empty bodies for both callbacks, so a subclass overrides only the one it needs.
 */
package com.lormedex.calridex.common.player.listener;

/** A PlayListener that does nothing unless overridden. */
public class SimplePlayListener implements PlayListener {
    @Override
    public void onComplete() {
    }

    @Override
    public void onError(Exception e) {
    }
}
