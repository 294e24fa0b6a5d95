/*
 * Carries the outcome of one sendMessage call to SendResultDispatcher listeners: the original
 * message, its target and text, and either the server's extra or an API error.
 */
package com.gj.rong.chat;

import com.gj.rong.model.CustomExtra;

import io.rong.imlib.model.Message;

import tv.zenlemex.core.network.exception.ApiException;

/**
 * 发送结果事件
 */
public class SendResult {
    /**
     * Non-null only when the server accepted the message.
     */
    private CustomExtra extra;

    /**
     * Non-null only for an API error. A network failure or a locally rejected GIF leaves both this
     * and extra null.
     */
    private ApiException error;

    private String targetId;

    private String content;

    private Message message;

    public CustomExtra getExtra() {
        return extra;
    }

    public void setExtra(CustomExtra extra) {
        this.extra = extra;
    }

    public ApiException getError() {
        return error;
    }

    public void setError(ApiException error) {
        this.error = error;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Message getMessage() {
        return message;
    }

    public void setMessage(Message message) {
        this.message = message;
    }

    public SendResult(CustomExtra extra, ApiException error, String targetId, String content, Message message) {
        this.extra = extra;
        this.error = error;
        this.targetId = targetId;
        this.content = content;
        this.message = message;
    }
}
