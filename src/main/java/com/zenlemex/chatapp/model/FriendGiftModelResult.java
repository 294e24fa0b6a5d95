/*
 * Gson wrapper of the gift frame; the gift itself sits under data.
 */
package com.zenlemex.chatapp.model;

/** The socket's "onReceivedGift" frame. */
public class FriendGiftModelResult {
    public FriendGiftModel data;
}
