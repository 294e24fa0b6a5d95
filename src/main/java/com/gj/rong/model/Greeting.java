/*
 * Single-field holder whose content is the text the quick-reply sheet shows and hands on.
 */
package com.gj.rong.model;

/** One quick-reply phrase. */
public class Greeting {
    public String content;

    public Greeting(String content) {
        this.content = content;
    }
}
