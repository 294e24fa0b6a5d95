package com.gj.rong.bean;

/** A tap inside a message row, handed on through ClickMessageBus: what was tapped and its data. */
public class ClickMessage {
    public String type;
    public String data;
    public String time;
    public String content;

    public ClickMessage(String type) {
        this.type = type;
    }

    public ClickMessage(String type, String data, String time, String content) {
        this.type = type;
        this.data = data;
        this.time = time;
        this.content = content;
    }

    public static ClickMessage createDynamicMessage(long noticeId, long sendTime, String content) {
        return new ClickMessage("dynamic", String.valueOf(noticeId), String.valueOf(sendTime), content);
    }
}
