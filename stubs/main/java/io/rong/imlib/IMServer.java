/*
 * Stand-in for the RongCloud IM server, which cannot be reached here. It issues and checks the
 * tokens that clients connect with, and pushes other users' messages to this device's client
 * encoded on the wire, as the server does.
 */
package io.rong.imlib;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class IMServer {
    private static final IMServer INSTANCE = new IMServer();

    private final Map<String, String> usersByToken = new HashMap<>();
    private boolean reachable = true;

    public static IMServer getInstance() {
        return INSTANCE;
    }

    /** A token for userId, as the app's server gets one for a signed-in user. */
    public synchronized String issueToken(String userId) {
        String token = UUID.randomUUID().toString();
        usersByToken.put(token, userId);
        return token;
    }

    /** Whether clients reach the server at all (the network or the server can be down). */
    public synchronized void setReachable(boolean reachable) {
        this.reachable = reachable;
    }

    synchronized boolean isReachable() {
        return reachable;
    }

    /** The user the token was issued for, or null when the server does not know it. */
    synchronized String login(String token) {
        return token == null ? null : usersByToken.get(token);
    }

    /** Another user sends content: it reaches this device's client as the SDK receives it. */
    public void push(Conversation.ConversationType type, String targetId, String senderId, MessageContent content) {
        MessageTag tag = content.getClass().getAnnotation(MessageTag.class);
        RongIMClient.getInstance().receive(type, targetId, senderId, tag.value(), content.encode(),
                System.currentTimeMillis());
    }

    /** The connection changes on the server's side (the user is kicked off, the server fails ...). */
    public void changeStatus(RongIMClient.ConnectionStatusListener.ConnectionStatus status) {
        RongIMClient.getInstance().changeStatus(status);
    }

    /** Forgets every token, and the client its store: a fresh start. */
    public synchronized void reset() {
        usersByToken.clear();
        reachable = true;
        RongIMClient.getInstance().clearStore();
    }
}
