/*
 * Sends the requestCall, cancelCall, refuseCall, acceptCall and stopCall commands through the send
 * inherited from BaseSocketClient rather than through WebSocketManager. Each method builds a JSON
 * object with "cmd" and, where needed, a "data" object. It logs the object with the inherited tag
 * and passes its text to send. JSON or send failures are caught and only printed. Instances come
 * from the nested Factory, which hands its one WebSocketListener to every sender it creates.
 */
package com.calridex.audiochat.onevone.socket;

import android.util.Log;

import com.gj.basemodule.websocket.client.BaseSocketClient;

import okhttp3.WebSocketListener;

import org.json.JSONObject;

public class CallSocketSender extends BaseSocketClient {

    /**
     * Protected, so code outside this package and its subclasses gets a sender through Factory.
     */
    protected CallSocketSender(WebSocketListener listener) {
        super(listener);
    }

    public void sendRequestCall(String uid, int type) {
        JSONObject object = new JSONObject();
        try {
            object.put("cmd", "requestCall");

            JSONObject data = new JSONObject();
            data.put("uid", uid);
            data.put("type", type);
            object.put("data", data);
            Log.d(this.tag, "requestCall" + object.toString());

            send(object.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * There is no extra argument here, so the frame is always just {"cmd":"cancelCall"}.
     */
    public void sendCancelCall() {
        JSONObject object = new JSONObject();
        try {
            object.put("cmd", "cancelCall");
            Log.d(this.tag, "cancelCall" + object.toString());

            send(object.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends only the uid; unlike CallCommands.sendRefuseCall there is no extra field.
     */
    public void sendRefuseCall(String uid) {
        JSONObject object = new JSONObject();
        try {
            object.put("cmd", "refuseCall");

            JSONObject data = new JSONObject();
            data.put("uid", uid);
            object.put("data", data);
            Log.d(this.tag, "refuseCall" + object.toString());

            send(object.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendAcceptCall(String uid) {
        JSONObject object = new JSONObject();
        try {
            object.put("cmd", "acceptCall");

            JSONObject data = new JSONObject();
            data.put("uid", uid);
            object.put("data", data);
            Log.d(this.tag, "acceptCall" + object.toString());

            send(object.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * logId is sent as a JSON number with no extra field, e.g.
     * {"cmd":"stopCall","data":{"logId":7}}.
     */
    public void sendStopCall(int logId) {
        JSONObject object = new JSONObject();
        try {
            object.put("cmd", "stopCall");

            JSONObject data = new JSONObject();
            data.put("logId", logId);
            object.put("data", data);
            Log.d(this.tag, "stopCall" + object.toString());

            send(object.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * All senders made by one factory share the listener it was built with.
     */
    public static class Factory {
        private WebSocketListener listener;

        public Factory(WebSocketListener listener) {
            this.listener = listener;
        }

        public CallSocketSender create() {
            return new CallSocketSender(listener);
        }
    }
}
