/*
 * Opens the live room's WebSocket for one anchor and turns every incoming text frame into a typed
 * Message for the app. The constructor builds the URL and a listener. connect opens the socket,
 * and the listener's open, close and failure callbacks set ConnectionManager's connected flag.
 * Each text frame goes through parse and is then dispatched. parse reads the TYPES table, which
 * the static block fills once when the class loads, so adding a frame type takes one bean call
 * there.
 */
package com.lormedex.calridex.live.messaging;

import com.gj.basemodule.api.ApiUrls;
import com.gj.basemodule.connection.ConnectionManager;
import com.gj.basemodule.model.Result;
import com.gj.basemodule.model.ResultBean;
import com.gj.basemodule.model.ResultListBean;
import com.gj.basemodule.websocket.client.BaseSocketClient;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.lormedex.calridex.danmu.DanmuBase;
import com.lormedex.calridex.live.model.*;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import tv.zenlemex.core.message.Message;
import tv.zenlemex.core.message.MessageManagerProvider;
import tv.zenlemex.core.util.JsonHelper;

/**
 * The live room's WebSocket. Each text frame {cmd, errno, msg, data} becomes a Message of type cmd
 * whose result is a ResultBean (ResultListBean for list types) with data of the type's bean, and is
 * dispatched on MessageManagerProvider. A dropped socket connects again while ConnectionManager
 * allows reconnecting (BaseSocketClient).
 */
public class LiveSocket extends BaseSocketClient {
    /** The result type of each message type; a type not listed gets a ResultBean of raw data. */
    private static final Map<String, Type> TYPES = new HashMap<>();

    static {
        bean("onInitRoom", OnInitRoomBean.class);
        bean("onSendMsg", OnSendMsgBean.class);
        bean("onSendGift", OnSendGifBean.class);
        // This type shares the gift bean, so its data is read with OnSendGifBean's fields.
        bean("onChangeRoomIconPairsInfo", OnSendGifBean.class);
        bean("onUserAttention", OnUserAttentionBean.class);
        bean("onUserShare", OnUserShareBean.class);
        bean("onLogin", OnLoginBean.class);
        bean("onLogout", OnLogoutBean.class);
        bean("onBan", OnBanBean.class);
        bean("onUnBan", OnUnBanBean.class);
        bean("onSetAdmin", OnSetAdminBean.class);
        bean("onUnsetAdmin", OnUnSetAdminBean.class);
        bean("onTi", OnTiBean.class);
        bean("onTiModerator", OnTiModeratorBean.class);
        bean("onBatchLogin", OnBatchLoginBean.class);
        bean("onBatchLogout", OnBatchLogoutBean.class);
        bean("onUserLevelUp", UserLevelUpBean.class);
        bean("onBeFans", OnBeFansBean.class);
        bean("onSysMessage", OnSysMessageBean.class);
        bean("onBroadCast", OnBroadcastMessageBean.class);
        bean("onRefusePK", OnRefusePK.class);
        // The team battle refusal shares OnRefusePK with onRefusePK.
        bean("onRefusePKRegiment", OnRefusePK.class);
        bean("onPKStart", OnPKStart.class);
        bean("onPKResult", OnPKResult.class);
        bean("onPKEnd", OnPKEnd.class);
        bean("onPKGift", OnPKGift.class);
        bean("onPKFail", OnPKFail.class);
        bean("onPKClose", OnPKClose.class);
        bean("onPKPublish", OnPKPublish.class);
        bean("onPkPunish", OnPKPunish.class);
        bean("onPlayAnimation", OnPlayAnimationBean.class);
        bean("onAccountChange", OnAccountChange.class);
        bean("onCIconInfo", OnActivityPairInfo.class);
        bean("onActBulletBarrage", DanmuBase.ActBulletBarrage.class);
        bean("onHoldScreen", OnHoldScreen.class);
        bean("onMaterialAward", GoldMaterial.class);
        // bean() only builds ResultBean types, so the two box types put a ResultListBean of
        // untyped Object data directly.
        TYPES.put("onNewBox", TypeToken.getParameterized(ResultListBean.class, Object.class).getType());
        TYPES.put("onBoxExpire", TypeToken.getParameterized(ResultListBean.class, Object.class).getType());
    }

    private final String url;

    /**
     * Builds the parameterized type ResultBean<data>; for example, bean("onBan", OnBanBean.class)
     * maps onBan to ResultBean<OnBanBean>. A second put for the same type replaces the first.
     */
    private static void bean(String type, Class<?> data) {
        TYPES.put(type, TypeToken.getParameterized(ResultBean.class, data).getType());
    }

    /** The socket of the anchor's room. */
    public LiveSocket(String anchorId) {
        super(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                ConnectionManager.getInstance().setConnected(true);
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                // Every frame is dispatched, including unknown commands, which parse reads as a
                // plain ResultBean.
                MessageManagerProvider.get().dispatch(parse(text));
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                // A normal close and a failure both clear the flag, so ConnectionManager sees the
                // socket down either way.
                ConnectionManager.getInstance().setConnected(false);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                ConnectionManager.getInstance().setConnected(false);
            }
        });
        url = ApiUrls.buildUrl(ApiUrls.URL_LIVE_SOCKET, "anchorId", anchorId);
    }

    public void connect() {
        // Each call makes a new OkHttpClient and reuses the URL built once in the constructor.
        connect(new OkHttpClient(), url);
    }

    @Override
    public void close() {
        // super.close() runs first, and then the flag is cleared here as well, so
        // ConnectionManager reads disconnected as soon as close returns.
        super.close();
        ConnectionManager.getInstance().setConnected(false);
    }

    /** The frame as a Message; a frame whose data does not fit its bean keeps only {cmd, errno, msg}. */
    static Message parse(String json) {
        // The frame is read twice: first only as Result to learn cmd, then as the full typed
        // result.
        Result head = JsonHelper.getInstance().fromJson(json, Result.class);
        // A cmd missing from TYPES falls back to the raw ResultBean class, and so does a null cmd,
        // since no null key is ever put.
        Type type = TYPES.containsKey(head.cmd) ? TYPES.get(head.cmd) : ResultBean.class;
        Object result;
        try {
            result = JsonHelper.getInstance().fromJson(json, type);
        } catch (JsonParseException e) {
            result = head;
        }
        // The raw JSON travels with the result, so a receiver can read it again in another shape.
        return new Message(head.cmd, json, result);
    }
}
