/*
 * Builds the JSON call-control commands and sends each as text over the shared WebSocketManager
 * connection. Every command is an object with a "cmd" name; most also carry a nested "data" object
 * holding the peer uid, call type, call log id or an optional extra string. The methods are static
 * and hold no state. Failures while building or sending are caught and only printed, so callers
 * get no signal that a command was not sent.
 */
package com.calridex.audiochat.onevone.socket;

import android.util.Log;

import androidx.annotation.Nullable;

import com.gj.basemodule.websocket.service.WebSocketManager;

import org.json.JSONObject;

public class CallCommands {

    private static final String tag = "CallCommands";

    /**
     * 发起通话
     */
    public static void sendRequestCall(String uid, int type) {
        // For uid "42" and type 1 the data object is {"uid":"42","type":1}; type goes in as a JSON
        // number, not a string.
        JSONObject object = new JSONObject();
        try {
            object.put("cmd", "requestCall");

            JSONObject data = new JSONObject();
            data.put("uid", uid);
            data.put("type", type);
            object.put("data", data);
            Log.d(tag, "requestCall" + object.toString());

            // Sent only after the whole object is built, so a JSONException from any put skips the
            // send entirely.
            WebSocketManager.getInstance().send(object.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消通话
     *
     * @param extra 附加字段，为 null 时不发送
     */
    public static void sendCancelCall(String extra) {
        JSONObject object = new JSONObject();
        try {
            object.put("cmd", "cancelCall");
            // With extra null the message has no data key at all and is just {"cmd":"cancelCall"}.
            if (extra != null) {
                JSONObject data = new JSONObject();
                data.put("extra", extra);
                object.put("data", data);
            }

            Log.d(tag, "cancelCall" + object.toString());

            WebSocketManager.getInstance().send(object.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 拒绝通话
     *
     * @param uid 主叫用户Id
     */
    public static void sendRefuseCall(String uid, @Nullable String extra) {
        JSONObject object = new JSONObject();
        try {
            object.put("cmd", "refuseCall");

            JSONObject data = new JSONObject();
            data.put("uid", uid);
            // data is attached before extra is added; this still works because the outer object
            // holds the same JSONObject, so the later put appears in the sent text.
            object.put("data", data);
            if (extra != null) {
                data.put("extra", extra);
            }

            Log.d(tag, "refuseCall" + object.toString());

            WebSocketManager.getInstance().send(object.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 接听通话
     *
     * @param uid 主叫用户Id
     */
    public static void sendAcceptCall(String uid) {
        JSONObject object = new JSONObject();
        try {
            object.put("cmd", "acceptCall");

            JSONObject data = new JSONObject();
            data.put("uid", uid);
            object.put("data", data);

            Log.d(tag, "acceptCall" + object.toString());

            WebSocketManager.getInstance().send(object.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 挂断通话
     *
     * @param logId 通话Id
     */
    public static void sendStopCall(int logId, String extra) {
        JSONObject object = new JSONObject();
        try {
            object.put("cmd", "stopCall");

            JSONObject data = new JSONObject();
            // logId goes in as a JSON number, e.g. logId 7 gives {"logId":7}.
            data.put("logId", logId);
            object.put("data", data);

            // Same late insertion as in sendRefuseCall: extra lands inside the already attached
            // data object, and a null extra leaves only logId.
            if (extra != null)
                data.put("extra", extra);

            Log.d(tag, "stopCall" + object.toString());

            WebSocketManager.getInstance().send(object.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 心跳帧
     */
    public static void sendCallHeartbeat() {
        JSONObject object = new JSONObject();
        try {
            // The heartbeat has no data object and, unlike the other commands, writes no log line.
            object.put("cmd", "callHeartbeat");
            WebSocketManager.getInstance().send(object.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
