/*
 * Plain mutable holder. GifItemBinder loads the url and hands the whole model to the listener on a
 * tap.
 */
package com.gj.rong.model;

/** A GIF found by the search: its url, the extra sent with it, and whether it is picked. */
public class GifModel {
    public String url;
    public String extra;
    public boolean selected;
}
