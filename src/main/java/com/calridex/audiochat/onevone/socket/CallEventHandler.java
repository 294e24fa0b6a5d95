/*
 * Turns parsed call messages into EventBus events and keeps the CallSession call model in step
 * with them. register subscribes this handler to the commands array through the MessageManager,
 * and onMessage handles each delivered message. onMessage first normalises and checks the result's
 * error code and reports most failures to the WebSocketCallback given to setListener. It then maps
 * the message type to an index whose case casts the payload to its model and posts the matching
 * event. Accept, accept-notification and resume messages store a call model in CallSession, while
 * stop and stop-notification clear it.
 */
package com.calridex.audiochat.onevone.socket;

import android.app.Activity;

import com.calridex.audiochat.onevone.api.CallSession;
import com.calridex.audiochat.onevone.constant.AcceptCallEvent;
import com.calridex.audiochat.onevone.constant.CameraCloseEvent;
import com.calridex.audiochat.onevone.constant.CameraOpenEvent;
import com.calridex.audiochat.onevone.constant.CancelCallEvent;
import com.calridex.audiochat.onevone.constant.MissCoinEvent;
import com.calridex.audiochat.onevone.constant.OnAcceptCallEvent;
import com.calridex.audiochat.onevone.constant.OnCallResumeEvent;
import com.calridex.audiochat.onevone.constant.OnCancelCallEvent;
import com.calridex.audiochat.onevone.constant.OnRefuseCallEvent;
import com.calridex.audiochat.onevone.constant.OnRequestCallEvent;
import com.calridex.audiochat.onevone.constant.OnStopCallEvent;
import com.calridex.audiochat.onevone.constant.RefuseCallEvent;
import com.calridex.audiochat.onevone.constant.RequestCallErrorEvent;
import com.calridex.audiochat.onevone.constant.RequestCallEvent;
import com.calridex.audiochat.onevone.constant.StopCallEvent;
import com.calridex.audiochat.onevone.models.OVOAcceptCallModel;
import com.calridex.audiochat.onevone.models.OVOOnAcceptCallModel;
import com.calridex.audiochat.onevone.models.OVOOnCallResumeModel;
import com.calridex.audiochat.onevone.models.OVOOnCancelCallModel;
import com.calridex.audiochat.onevone.models.OVOOnRefuseCallModel;
import com.calridex.audiochat.onevone.models.OVOOnRequestCallModel;
import com.calridex.audiochat.onevone.models.OVOOnStopCallModel;
import com.calridex.audiochat.onevone.models.OVORefuseCallModel;
import com.calridex.audiochat.onevone.models.OVORequestCallModel;
import com.calridex.audiochat.onevone.models.OVOStopCallModel;
import com.gj.basemodule.connection.ConnectionManager;
import com.gj.basemodule.model.Result;
import com.gj.basemodule.model.ResultBean;
import com.gj.basemodule.websocket.callback.WebSocketCallback;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;

import tv.zenlemex.core.message.Message;
import tv.zenlemex.core.message.MessageListener;
import tv.zenlemex.core.message.MessageManager;
import tv.zenlemex.core.message.MessageManagerProvider;

public class CallEventHandler implements MessageListener {

    /**
     * Held weakly so the handler does not by itself keep the activity alive.
     */
    private WeakReference<Activity> activityRef;
    /**
     * The same array goes to register and unregister, so both cover exactly this set;
     * "applyStatusChange" can pass the error check but has no case in the switches, so it posts
     * nothing.
     */
    private final String[] commands = new String[]{
            "requestCall", "cancelCall", "onCancelCall",
            "refuseCall", "onRefuseCall", "acceptCall", "onAcceptCall", "onRequestCall",
            "onStopCall", "stopCall", "onCallResume", "onMissCoin", "cameraOpen", "cameraClose",
            "onCallHeartbeat", "applyStatusChange"
    };
    private MessageManager messageCenter;
    /**
     * Not null-checked before use, so setListener must be called before any failing message
     * arrives or onMessage throws NullPointerException.
     */
    private WebSocketCallback listener;

    public CallEventHandler(Activity activity) {
        activityRef = new WeakReference<>(activity);
        messageCenter = MessageManagerProvider.get();
    }

    public void setListener(WebSocketCallback listener) {
        this.listener = listener;
    }

    public void register() {
        messageCenter.register(commands, this);
    }

    public void unregister() {
        messageCenter.unregister(commands, this);

    }

    @Override
    public void onMessage(Message message) {
        // message.result must be a Result. For the commands that read a payload below, it must also
        // be a ResultBean.
        if (message == null || message.result == null)
            return;

        Result result = (Result) message.result;

        // 这三个通知一律按成功处理
        if ("onCancelCall".equals(result.cmd)
                || "onRefuseCall".equals(result.cmd)
                || "onStopCall".equals(result.cmd)) {
            // This runs before the -100 check, so a disconnect code on one of these three
            // notifications is overwritten and never marks the connection as lost.
            result.errno = "0";
        }

        // -100 marks the connection as down and stops here, without notifying the listener or
        // posting any event.
        if ("-100".equals(result.errno)) {
            ConnectionManager.getInstance().setConnected(false);
            return;
        }

        // Only onRequestCall with errno "101" qualifies: it posts a RequestCallErrorEvent with the
        // server message and is then swallowed below instead of reaching the listener.
        boolean isToast = "onRequestCall".equals(result.cmd) && result.errno.equals("101");
        if (isToast) {
            EventBus.getDefault().post(new RequestCallErrorEvent(result.msg));
        }

        // Any errno other than "0" is a failure unless the cmd is applyStatusChange. Example: cmd
        // "acceptCall" with errno "3" goes to listener.onError with the raw json and posts no
        // event.
        if (!"0".equals(result.errno) && !"applyStatusChange".equals(result.cmd)) {
            if (isToast)
                return;

            listener.onError(result.errno, result.msg, result.cmd, message.json);
            return;
        }

        if (activityRef == null)
            return;

        // The checks above read result.cmd, but the event chosen here depends on message.type
        // alone.
        String cmd = message.type;
        int commandId;

        // First maps each type to an index; a type not listed gets -1 and matches no case in the
        // second switch, so nothing is posted.
        switch (cmd) {

            case "requestCall":
                commandId = 0;
                break;

            case "onRequestCall":
                commandId = 1;
                break;

            case "cancelCall":
                commandId = 2;
                break;

            case "refuseCall":
                commandId = 3;
                break;

            case "acceptCall":
                commandId = 4;
                break;

            case "stopCall":
                commandId = 5;
                break;

            case "onCallResume":
                commandId = 6;
                break;

            case "onMissCoin":
                commandId = 7;
                break;

            case "onStopCall":
                commandId = 8;
                break;

            case "onCancelCall":
                commandId = 9;
                break;

            case "onRefuseCall":
                commandId = 10;
                break;

            case "onAcceptCall":
                commandId = 11;
                break;

            case "cameraOpen":
                commandId = 12;
                break;

            case "cameraClose":
                commandId = 13;
                break;
            // onCallHeartbeat gets index 14, but the second switch has no case 14, so heartbeats
            // post no event.
            case "onCallHeartbeat":
                commandId = 14;
                break;
            default:
                commandId = -1;
                break;
        }

        ResultBean resultBean;
        // Where a case changes CallSession (indexes 4, 5, 6, 8 and 11), it does so before posting,
        // so subscribers already see the updated session when the event arrives.
        switch (commandId) {
            case 0:
                resultBean = (ResultBean) message.result;
                EventBus.getDefault().post(new RequestCallEvent((OVORequestCallModel) resultBean.data));
                break;
            case 1:
                resultBean = (ResultBean) message.result;
                EventBus.getDefault().post(new OnRequestCallEvent((OVOOnRequestCallModel) resultBean.data));
                break;

            case 2:
                EventBus.getDefault().post(new CancelCallEvent());
                break;
            case 3:
                resultBean = (ResultBean) message.result;
                EventBus.getDefault().post(new RefuseCallEvent((OVORefuseCallModel) resultBean.data));
                break;
            case 4:
                resultBean = (ResultBean) message.result;
                // The same payload object is both stored in the session and carried by
                // AcceptCallEvent.
                CallSession.getInstance().setCallModel((OVOAcceptCallModel) resultBean.data);
                EventBus.getDefault().post(new AcceptCallEvent((OVOAcceptCallModel) resultBean.data));
                break;
            case 5:
                resultBean = (ResultBean) message.result;
                // Clearing first means StopCallEvent subscribers find no current call in
                // CallSession.
                CallSession.getInstance().setCallModel(null);
                EventBus.getDefault().post(new StopCallEvent((OVOStopCallModel) resultBean.data));
                break;
            case 6:
                resultBean = (ResultBean) message.result;
                // 恢复通话时按已接听的通话记录下来
                OVOAcceptCallModel acceptCallModel = new OVOAcceptCallModel();
                // Only logId, uid and type are copied from the resume payload; every other
                // OVOAcceptCallModel field keeps its default.
                acceptCallModel.logId = ((OVOOnCallResumeModel) resultBean.data).logId;
                acceptCallModel.uid = ((OVOOnCallResumeModel) resultBean.data).uid;
                acceptCallModel.type = ((OVOOnCallResumeModel) resultBean.data).type;
                CallSession.getInstance().setCallModel(acceptCallModel);
                EventBus.getDefault().post(new OnCallResumeEvent((OVOOnCallResumeModel) resultBean.data));
                break;
            case 7:
                EventBus.getDefault().post(new MissCoinEvent());
                break;
            case 8:
                resultBean = (ResultBean) message.result;
                CallSession.getInstance().setCallModel(null);
                EventBus.getDefault().post(new OnStopCallEvent((OVOOnStopCallModel) resultBean.data));
                break;
            case 9:
                resultBean = (ResultBean) message.result;
                EventBus.getDefault().post(new OnCancelCallEvent((OVOOnCancelCallModel) resultBean.data));
                break;
            case 10:
                resultBean = (ResultBean) message.result;
                EventBus.getDefault().post(new OnRefuseCallEvent((OVOOnRefuseCallModel) resultBean.data));
                break;
            case 11:
                resultBean = (ResultBean) message.result;
                // The same data object is cast to OVOAcceptCallModel here and to
                // OVOOnAcceptCallModel for the event, so it must be an instance of both, or one
                // cast throws ClassCastException.
                CallSession.getInstance().setCallModel((OVOAcceptCallModel) resultBean.data);
                EventBus.getDefault().post(new OnAcceptCallEvent((OVOOnAcceptCallModel) resultBean.data));
                break;

            case 12:
                EventBus.getDefault().post(new CameraOpenEvent());
                break;

            case 13:
                EventBus.getDefault().post(new CameraCloseEvent());
                break;
        }
    }
}
