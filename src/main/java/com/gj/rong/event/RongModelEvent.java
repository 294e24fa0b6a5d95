/*
 * Carries one RongModel in a public, mutable field for the subscriber to read.
 */
package com.gj.rong.event;

import com.gj.rong.bean.RongModel;

/** A conversation changed elsewhere (the chat screen): the list shows it anew. */
public class RongModelEvent {
    public RongModel rongModel;

    public RongModelEvent(RongModel rongModel) {
        this.rongModel = rongModel;
    }
}
