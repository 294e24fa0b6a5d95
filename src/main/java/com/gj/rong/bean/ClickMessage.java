/*
 * A plain holder that message rows fill and the chat screen reads; only type is required.
 */
package com.gj.rong.bean;

/** A tap in a message row that the chat screen acts on (type "audio", "video", "user", "dynamic"). */
public class ClickMessage {
    public String type;
    public String data;
    public String extra;
    public String extra2;

    public ClickMessage(String type) {
        this.type = type;
    }

    public ClickMessage(String type, String data, String extra, String extra2) {
        this.type = type;
        this.data = data;
        this.extra = extra;
        this.extra2 = extra2;
    }

    public static ClickMessage createDynamicMessage(long noticeId, long sendTime, String content) {
        // Ids and times become decimal strings: notice 42 sent at 1000 gives data "42" and extra
        // "1000", with the content in extra2.
        return new ClickMessage("dynamic", String.valueOf(noticeId), String.valueOf(sendTime), content);
    }
}
