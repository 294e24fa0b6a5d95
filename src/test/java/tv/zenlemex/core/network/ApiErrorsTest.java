/*
 * Runs ChatRequest.getLinkList against the ServerRule backend and checks which BaseObserver hook
 * each failure reaches: a business error code goes to onApiError, a dead connection to
 * onNetworkError. Each observer stores the exception it is handed in a one-slot array, and the
 * test waits on that slot with ServerRule.await.
 */
package tv.zenlemex.core.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.gj.basemodule.api.ApiUrls;
import com.gj.rong.model.LinkModel;
import com.gj.rong.observer.BaseObserver;
import com.gj.rong.request.ChatRequest;
import com.zhima.rrzb.server.ServerRule;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

import tv.zenlemex.core.network.exception.ApiException;
import tv.zenlemex.core.network.exception.NetworkException;

/** The error branches that the callers' observers rest on. */
@RunWith(RobolectricTestRunner.class)
public class ApiErrorsTest {
    @Rule
    public final ServerRule server = new ServerRule();

    @Test
    public void anErrorCodeReachesOnApiErrorWithCodeMessageAndData() throws Exception {
        // The next call to the link-list URL answers with code 50203, that message and a data
        // object holding rechargeUrl.
        server.server().failNext(ApiUrls.URL_CHAT_LINK_LIST, 50203, "余额不足",
                Collections.singletonMap("rechargeUrl", "/pay"));
        ApiException[] error = new ApiException[1];
        ChatRequest.getInstance().getLinkList().subscribe(new BaseObserver<List<LinkModel>>() {
            @Override
            protected boolean onApiError(ApiException e) {
                error[0] = e;
                return true;
            }
        });
        ServerRule.await(() -> error[0] != null);

        assertEquals(50203, error[0].getCode());
        assertEquals("余额不足", error[0].getMessage());
        // The data arrives as a JSONObject, so the rechargeUrl field is read by key.
        assertEquals("/pay", ((JSONObject) error[0].getData()).getString("rechargeUrl"));
        // not handled by the caller: the server's msg is shown
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnreachableServerReachesOnNetworkError() throws Exception {
        // With the server shut down first, the request fails at the connection, so it lands in
        // onNetworkError instead of onApiError.
        server.server().shutdown();
        NetworkException[] error = new NetworkException[1];
        ChatRequest.getInstance().getLinkList().subscribe(new BaseObserver<List<LinkModel>>() {
            @Override
            protected boolean onNetworkError(NetworkException e) {
                error[0] = e;
                return false;
            }
        });
        ServerRule.await(() -> error[0] != null);
        // On this path, with onNetworkError returning false, no toast is shown at all.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
