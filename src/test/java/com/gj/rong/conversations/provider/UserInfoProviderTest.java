/*
 * Checks that UserInfoProvider serves fresh entries from UserInfoStore and fetches expired and
 * missing ids from the ServerRule server in one request. It also checks that the fetched data is
 * written back to the store.
 */
package com.gj.rong.conversations.provider;

import static org.junit.Assert.assertEquals;

import com.gj.basemodule.db.model.IMUserInfo;
import com.zhima.rrzb.server.ConversationListArea;
import com.zhima.rrzb.server.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class UserInfoProviderTest {
    @Rule
    public final ServerRule server = new ServerRule();

    /**
     * Builds a cached user entry with the given expiry flag.
     */
    private static IMUserInfo user(String uid, String nickname, boolean expired) {
        IMUserInfo info = new IMUserInfo();
        info.uid = uid;
        info.nickname = nickname;
        info.expired = expired;
        return info;
    }

    @Test
    public void freshEntriesComeFromTheStoreFirstExpiredAndMissingOnesFromTheServer() throws Exception {
        UserInfoStore store = new UserInfoStore();
        // the database is not for the main thread
        Executors.newSingleThreadExecutor().submit(() -> store.save(user("2001", "本地小雨", false), user("2002", "旧阿杰", true))).get();

        List<String> names = new ArrayList<>();
        // Results are delivered asynchronously, so names fills in later, and its order follows the
        // requested ids.
        new UserInfoProvider().provide(new ArrayList<>(Arrays.asList("2001", "2002", "2003"))).subscribe(infos -> {
            for (IMUserInfo info : infos) {
                names.add(info.nickname);
            }
        });
        ServerRule.await(() -> names.size() == 3);
        assertEquals(Arrays.asList("本地小雨", "阿杰", "Mia"), names);
        // One request carries only 2002 and 2003, because 2001 was fresh and is never asked for.
        assertEquals(Arrays.asList(Arrays.asList("2002", "2003")), server.area(ConversationListArea.class).userRequests);
        // Store reads also run off the main thread. The server's nickname and a cleared expiry
        // flag show that the fetched entry was saved.
        assertEquals("阿杰", Executors.newSingleThreadExecutor().submit(() -> store.load("2002").nickname).get());
        assertEquals(false, Executors.newSingleThreadExecutor().submit(() -> store.load("2002").expired).get());
    }
}
