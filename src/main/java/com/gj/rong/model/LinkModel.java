/*
 * Plain holder. cacheSeconds is a count of seconds; for example 300 allows the list to be cached
 * for five minutes.
 */
package com.gj.rong.model;

/** An activity link shown above the chat; the list may be cached for cacheSeconds. */
public class LinkModel {
    public String url;
    public int cacheSeconds;
}
