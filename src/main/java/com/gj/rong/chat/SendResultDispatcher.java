/*
 * A process-wide bus for send results: dispatch reaches only the subscribers present at that
 * moment, and nothing is kept for later ones.
 */
package com.gj.rong.chat;

import com.jakewharton.rxrelay2.PublishRelay;
import com.jakewharton.rxrelay2.Relay;

import io.reactivex.Observable;

/**
 * The one relay of send results: ChatHttpHelper dispatches each server answer to a sent message,
 * the conversation screen observes them.
 */
public class SendResultDispatcher {
    private static final SendResultDispatcher INSTANCE = new SendResultDispatcher();
    /**
     * toSerialized lets dispatch be called from several threads at once without breaking the
     * stream's ordering.
     */
    private final Relay<SendResult> relay = PublishRelay.<SendResult>create().toSerialized();

    public static SendResultDispatcher getInstance() {
        return INSTANCE;
    }

    public void dispatch(SendResult result) {
        relay.accept(result);
    }

    public Observable<SendResult> observeResults() {
        return relay;
    }
}
