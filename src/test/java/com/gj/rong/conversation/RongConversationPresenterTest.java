/*
 * Checks the chat presenter's rules by running the same screen as ConversationActivityTest through
 * one instance of that class. This class's rule is that instance's ServerRule, and setUp and
 * tearDown delegate to it. presenter() reads the fragment's presenter by reflection, so tests call
 * loadHistory and deleteMessage directly and check the rows the screen shows.
 */
package com.gj.rong.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.TextView;

import com.gj.rong.R;
import com.gj.rong.contract.ConversationContract;
import com.zhima.rrzb.server.ChatArea;
import com.zhima.rrzb.server.ServerRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import io.rong.imlib.IMServer;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

/** The presenter's rules as the chat screen runs them (ConversationActivityTest's screen). */
@RunWith(RobolectricTestRunner.class)
public class RongConversationPresenterTest {
    /**
     * Built first so the server field initializer below can read its rule.
     */
    private final ConversationActivityTest screen = new ConversationActivityTest();
    @Rule
    public final ServerRule server = screen.server;

    @Before
    public void setUp() {
        screen.setUp();
    }

    @After
    public void tearDown() {
        screen.tearDown();
    }

    private ConversationContract.ConversationPresenter presenter() {
        // Reads the fragment's private "presenter" field, the same instance the screen uses.
        return ReflectionHelpers.getField(screen.frag(), "presenter");
    }

    @Test
    public void historyMergesLiveMessagesInIdOrderAndPagesOnFromTheOldest() {
        screen.open(25, null);
        IMServer.getInstance().push(Conversation.ConversationType.PRIVATE, "10002", "10002", TextMessage.obtain("live"));
        // 22 = the page of 20, the moment row and the live message.
        ServerRule.await(() -> screen.rows() == 22);
        // Pages back from the oldest shown message; the 5 older stored ones bring 27 rows.
        presenter().loadHistory(false);
        ServerRule.await(() -> screen.rows() == 27);
        List<Message> shown = presenter().getMessages();
        for (int i = 0; i < shown.size(); i++) {
            // Ids are consecutive from the first shown, so the live message sits in id order and
            // nothing is repeated or skipped.
            assertEquals(shown.get(0).getMessageId() + i, shown.get(i).getMessageId());
        }
        presenter().loadHistory(false);
        ConversationActivityTest.idle();
        // A further page with nothing older gives the toast and leaves all 27 rows.
        assertEquals(screen.activity.getString(R.string.rong_no_more_messages), ShadowToast.getTextOfLatestToast());
        assertEquals(27, screen.rows());
    }

    @Test
    public void deleteLeavesTheLastRemainingMessageAsTheLatest() {
        // Two messages plus the moment row give three shown entries.
        screen.open(2, null);
        Conversation conversation = screen.frag().getConversationModel().conversation;
        List<Message> shown = new ArrayList<>(presenter().getMessages());
        presenter().deleteMessage(shown.get(1));
        ServerRule.await(() -> screen.rows() == 2);
        assertSame(shown.get(2).getContent(), conversation.getLatestMessage());
        // a deleted moment leaves the latest content; its id follows the last message
        presenter().deleteMessage(shown.get(2));
        ServerRule.await(() -> screen.rows() == 1);
        assertSame(shown.get(2).getContent(), conversation.getLatestMessage());
        assertEquals(shown.get(0).getMessageId(), conversation.getLatestMessageId());
        presenter().deleteMessage(shown.get(0));
        ServerRule.await(() -> screen.rows() == 0);
        // With every message gone the conversation has no latest message and the store is empty.
        assertNull(conversation.getLatestMessage());
        assertEquals(0, ConversationActivityTest.stored().size());
    }

    @Test
    public void intimacyAnimatesOncePerPartner() {
        server.area(ChatArea.class).intimacy.put("10001:10002", 5);
        screen.open(0, null);
        // The first open for this partner plays the intimacy animation.
        assertEquals(View.VISIBLE, screen.activity.findViewById(R.id.svgaIntimacy).getVisibility());
        screen.open(0, null);
        screen.send("hi");
        ServerRule.await(() -> "7".equals(((TextView) screen.activity.findViewById(R.id.tvIntimacyValue)).getText().toString()));
        // The second open of the same partner doesn't play it again, even after the value changes.
        assertEquals(View.GONE, screen.activity.findViewById(R.id.svgaIntimacy).getVisibility());
        assertEquals(View.VISIBLE, screen.activity.findViewById(R.id.ivHeart).getVisibility());
    }
}
