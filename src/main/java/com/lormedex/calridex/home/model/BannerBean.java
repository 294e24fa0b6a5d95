/*
 * Filled by field name from JSON; a missing field stays null.
 */
package com.lormedex.calridex.home.model;

/** One banner of a carousel: its picture and the page it opens (Gson model). */
public class BannerBean {
    public String imageUrl;
    public String url;
}
