/*
 * The answer that ChatManager.checkChat passes on through its Observable.
 */
package com.lormedex.calridex.social.model;

/** Whether the user may chat in a room, and why not (Gson model). */
public class ChatResult {
    public boolean canChat;
    public String msg;
}
