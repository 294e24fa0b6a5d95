/*
 * Gson fills the greetings and the delay; sayHello passes both, with the greeted ids, to
 * onPickupSuccess.
 */
package com.zenlemex.chatapp.friends.model;

import java.util.List;

/** The answer to saying hello: the greeting sent to each user (Gson model). */
public class PickupResult {
    public List<MessageBean> messages;
    /** How long after the greetings the answers may come, in ms. */
    public long delay;

    public static class MessageBean {
        public String uid;
        public String content;
    }
}
