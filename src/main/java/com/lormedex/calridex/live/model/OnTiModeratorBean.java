/*
 * Data of an onTiModerator frame; its only field, msg, holds the reason as text.
 */
package com.lormedex.calridex.live.model;

/** The anchor was put out of the room, with the reason (Gson model). */
public class OnTiModeratorBean {
    public String msg;
}
