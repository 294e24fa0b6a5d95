/*
 * Checks where ConversationPositionFinder puts a model in a list ordered newest first by sent
 * time, for both the RongModel list and the plain Conversation list.
 */
package com.gj.rong.conversations.helper;

import static org.junit.Assert.assertEquals;

import com.gj.rong.bean.RongModel;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import io.rong.imlib.model.Conversation;

public class ConversationPositionFinderTest {
    /**
     * Builds a private-conversation model whose target id and sent time both come from the given
     * time, so each time gives a distinct entry.
     */
    private static RongModel model(long time) {
        Conversation conversation = Conversation.obtain(Conversation.ConversationType.PRIVATE, "u" + time, null);
        conversation.setSentTime(time);
        return new RongModel(conversation, null);
    }

    @Test
    public void insertsByTimeNewestFirstAndTheOldestAtTheEnd() {
        ConversationPositionFinder finder = new ConversationPositionFinder(new ConversationExistChecker());
        List<RongModel> models = new ArrayList<>();
        List<Conversation> conversations = new ArrayList<>();
        assertEquals(0, finder.findInsertIndexInModels(model(5), models));
        for (long time : new long[]{50, 30, 10}) {
            models.add(model(time));
            conversations.add(model(time).conversation);
        }
        assertEquals(0, finder.findInsertIndexInModels(model(60), models));
        // A time equal to an existing entry lands before it: 50 is newer, so 30 goes at index 1,
        // ahead of the existing 30.
        assertEquals(1, finder.findInsertIndexInModels(model(30), models));
        assertEquals(3, finder.findInsertIndexInModels(model(5), models));
        assertEquals(3, finder.findInsertIndex(model(5), conversations));
    }
}
