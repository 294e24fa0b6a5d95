/*
 * Gson model of a reward to display, carrying only taskIds as one string.
 */
package com.zenlemex.chatapp.model;

/** A reward to show: the ids of the tasks (or red packet) it comes from. */
public class RewardShowBean {
    public String taskIds;
}
