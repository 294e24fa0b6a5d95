/*
 * Holds only the message id from the server's reply to a room send.
 */
package com.gj.rong.room.model;

/** The server's answer to a chat room message: the id it gave the message. */
public class RoomSendResult {
    public String msgId;
}
