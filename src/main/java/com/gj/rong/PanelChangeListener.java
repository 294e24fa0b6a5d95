/*
 * The single callback through which the chat input reports panel switches, with the panel's view.
 */
package com.gj.rong;

import android.view.View;

/** The chat screen's input panels: 1 emoji, 2 quick reply, 3 keyboard; opened or closed. */
public interface PanelChangeListener {
    void onPanelChange(int type, boolean switchToPanel, View view);
}
