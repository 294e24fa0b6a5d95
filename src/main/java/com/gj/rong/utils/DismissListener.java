/*
 * One callback with no arguments, run once a popup has closed.
 */
package com.gj.rong.utils;

/** Told when a popup closes. */
public interface DismissListener {
    void onDismiss();
}
