/*
 * Data of an onSendMsg frame. toString joins nickName and content with a colon, and a missing
 * field shows as the text null.
 */
package com.lormedex.calridex.live.model;

/** A chat message sent in the room (Gson model). */
public class OnSendMsgBean {
    public String uId;
    public String nickName;
    public String content;

    @Override
    public String toString() {
        return nickName + ": " + content;
    }
}
