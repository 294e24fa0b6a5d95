/*
 * Checks that ListCache serves chat links from memory while its cache time lasts and asks the
 * server again once it lapses. The clock is advanced by idling Robolectric's main looper.
 */
package com.gj.rong.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.gj.rong.model.LinkModel;
import com.zhima.rrzb.server.ChatLinksArea;
import com.zhima.rrzb.server.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListCacheTest {
    @Rule
    public final ServerRule server = new ServerRule();

    /**
     * Joins the loaded urls with spaces and waits for the callback, since a load may go to the
     * server.
     */
    private static String load(FragmentActivity owner) {
        StringBuilder urls = new StringBuilder();
        boolean[] done = new boolean[1];
        ListCache.getInstance().loadList(owner, list -> {
            for (LinkModel link : list) {
                urls.append(link.url).append(' ');
            }
            done[0] = true;
        });
        ServerRule.await(() -> done[0]);
        return urls.toString().trim();
    }

    @Test
    public void servesTheCacheForTheShortestCacheSecondsThenAsksAgain() {
        FragmentActivity owner = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<LinkModel> links = server.area(ChatLinksArea.class).links;
        String first = load(owner);
        assertEquals(links.get(0).url + " " + links.get(1).url, first);

        // Removing the first link on the server shows whether a load is cached: after 59 s the old
        // two urls come back, and after one more second, 60 s in all, only the remaining link
        // does.
        links.remove(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals(first, load(owner));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(links.get(0).url, load(owner));
    }
}
