/*
 * An immutable EventBus message pairing a reward bean with a flag telling whether to show it.
 */
package com.lormedex.calridex.event;

import com.zenlemex.chatapp.model.RewardShowBean;

/** EventBus event: show the reward of a finished task. */
public class RewardShowEvent {
    public final RewardShowBean bean;
    public final boolean show;

    public RewardShowEvent(RewardShowBean bean, boolean show) {
        this.bean = bean;
        this.show = show;
    }
}
