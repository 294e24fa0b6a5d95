/*
 * Holds a single picture URL per album entry, filled by Gson from the server's JSON.
 */
package com.zenlemex.chatapp.friends.model;

/** One picture of a user's album (Gson model). */
public class AlbumBean {
    public String url;
}
