/*
 * Carries a target page index as an event payload; page is set only through the constructor.
 */
package com.zenlemex.chatapp.model;

/**
 * 跳转到哪一页事件类
 */
public class GoPageEvent {
    private int page;

    public GoPageEvent(int page) {
        this.page = page;
    }

    public int getPage() {
        return page;
    }
}
