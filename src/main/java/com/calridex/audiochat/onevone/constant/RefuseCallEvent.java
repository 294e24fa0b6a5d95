/*
 * An immutable EventBus message. ChatCallActivity.onRefused shows a toast and closes without
 * reading the model.
 */
package com.calridex.audiochat.onevone.constant;

import com.calridex.audiochat.onevone.models.OVORefuseCallModel;

/** The user I called refused. */
public class RefuseCallEvent {
    public final OVORefuseCallModel model;

    public RefuseCallEvent(OVORefuseCallModel model) {
        this.model = model;
    }
}
