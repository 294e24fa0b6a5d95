/*
 * Plain holder for one listed room: id, name, cover url and member count.
 */
package com.gj.rong.model;

/** One room of the chat square. */
public class ChatSquareModel {
    public String roomId;
    public String name;
    public String cover;
    public int memberCount;
}
