/*
 * Parses each raw text frame from the call socket into a typed model and hands it on through the
 * inherited dispatch and dispatchError methods. The frame is first read as a generic Result to get
 * cmd and errno, and the disconnect code is handled. The three notification commands are then
 * rewritten so they count as successful and their empty arrays become objects. Failures and
 * successes are routed separately. For a successful frame the cmd picks the model class the whole
 * text is parsed into, while camera and heartbeat frames pass on as the plain Result.
 */
package com.calridex.audiochat.onevone.socket;

import com.calridex.audiochat.onevone.models.OVOAcceptCallModel;
import com.calridex.audiochat.onevone.models.OVOCancelCallModel;
import com.calridex.audiochat.onevone.models.OVOOnAcceptCallModel;
import com.calridex.audiochat.onevone.models.OVOOnCallResumeModel;
import com.calridex.audiochat.onevone.models.OVOOnCancelCallModel;
import com.calridex.audiochat.onevone.models.OVOOnRefuseCallModel;
import com.calridex.audiochat.onevone.models.OVOOnRequestCallModel;
import com.calridex.audiochat.onevone.models.OVOOnStopCallModel;
import com.calridex.audiochat.onevone.models.OVORefuseCallModel;
import com.calridex.audiochat.onevone.models.OVORequestCallModel;
import com.calridex.audiochat.onevone.models.OVOStopCallModel;
import com.calridex.audiochat.onevone.models.OnMissCoinResult;
import com.gj.basemodule.connection.ConnectionManager;
import com.gj.basemodule.model.Result;
import com.gj.basemodule.parser.BaseMessageParser;

import tv.zenlemex.core.util.JsonHelper;

public class CallMessageParser extends BaseMessageParser {

    @Override
    public void handleMessage(String raw) {
        com.orhanobut.logger.Logger.v(raw);
        Result result;
        // This first parse only supplies cmd and errno; each typed parse below reads the text
        // again.
        result = JsonHelper.getInstance().fromJson(raw, Result.class);
        // Checked before the notification rewrite, so here a -100 on any command, including the
        // three notifications, marks the connection lost.
        if ("-100".equals(result.errno)) {
            ConnectionManager.getInstance().setConnected(false);
            return;
        }

        // raw stays as received; only mRaw carries the edits that the parses below read.
        String mRaw = raw;
        // 这三个通知一律按成功处理，空数据[]统一替换为{}
        if ("onCancelCall".equals(result.cmd)
                || "onRefuseCall".equals(result.cmd)
                || "onStopCall".equals(result.cmd)) {
            result.errno = "0";
            // The replace is textual over the whole frame, so every "[]" anywhere becomes "{}",
            // e.g. {"cmd":"onStopCall","data":[]} becomes {"cmd":"onStopCall","data":{}}.
            mRaw = mRaw.replace("[]", "{}");
        }

        // applyStatusChange skips this branch even with a non-zero errno and, matching no command
        // below, is then dropped.
        if (!"0".equals(result.errno) && !"applyStatusChange".equals(result.cmd)) {

            if ("onConnectStatus".equals(result.cmd)) {
                dispatch(result, mRaw);
                return;
            }
            // A failing onRequestCall still goes out as its Result so that errno and msg, such as
            // the "101" case CallEventHandler turns into a RequestCallErrorEvent, reach the
            // handler.
            if ("onRequestCall".equals(result.cmd)) {
                dispatch(result, mRaw);
                return;
            }
            // Every other failing command goes to the error path with the possibly rewritten text.
            dispatchError(result, mRaw);

            return;
        }

        // Each success command parses the full mRaw into its own model class; a cmd not listed,
        // including onConnectStatus with errno "0", is ignored.
        if ("requestCall".equals(result.cmd)) {
            OVORequestCallModel requestCallModel = parseModel(OVORequestCallModel.class, mRaw);
            dispatch(requestCallModel, mRaw);

        } else if ("cancelCall".equals(result.cmd)) {
            OVOCancelCallModel cancelCallModel = parseModel(OVOCancelCallModel.class, mRaw);
            dispatch(cancelCallModel, mRaw);

        } else if ("refuseCall".equals(result.cmd)) {
            OVORefuseCallModel refuseCallModel = parseModel(OVORefuseCallModel.class, mRaw);
            dispatch(refuseCallModel, mRaw);

        } else if ("acceptCall".equals(result.cmd)) {
            OVOAcceptCallModel acceptCallModel = parseModel(OVOAcceptCallModel.class, mRaw);
            dispatch(acceptCallModel, mRaw);

        } else if ("onAcceptCall".equals(result.cmd)) {
            OVOOnAcceptCallModel onAcceptCallModel = parseModel(OVOOnAcceptCallModel.class, mRaw);
            dispatch(onAcceptCallModel, mRaw);

        } else if ("stopCall".equals(result.cmd)) {
            OVOStopCallModel stopCallModel = parseModel(OVOStopCallModel.class, mRaw);
            dispatch(stopCallModel, mRaw);

        } else if ("onCallResume".equals(result.cmd)) {
            OVOOnCallResumeModel onCallResumeModel = parseModel(OVOOnCallResumeModel.class, mRaw);
            dispatch(onCallResumeModel, mRaw);

        } else if ("onMissCoin".equals(result.cmd)) {
            OnMissCoinResult onMissCoinResult = parseModel(OnMissCoinResult.class, mRaw);
            dispatch(onMissCoinResult, mRaw);

        } else if ("onRequestCall".equals(result.cmd)) {
            OVOOnRequestCallModel onRequestCallModel = parseModel(OVOOnRequestCallModel.class, mRaw);
            dispatch(onRequestCallModel, mRaw);

        } else if ("onStopCall".equals(result.cmd)) {
            OVOOnStopCallModel onStopCallModel = parseModel(OVOOnStopCallModel.class, mRaw);
            dispatch(onStopCallModel, mRaw);

        } else if ("onCancelCall".equals(result.cmd)) {
            OVOOnCancelCallModel onCancelCallModel = parseModel(OVOOnCancelCallModel.class, mRaw);
            dispatch(onCancelCallModel, mRaw);

        } else if ("onRefuseCall".equals(result.cmd)) {
            OVOOnRefuseCallModel onRefuseCallModel = parseModel(OVOOnRefuseCallModel.class, mRaw);
            dispatch(onRefuseCallModel, mRaw);

        } else if ("cameraOpen".equals(result.cmd)) {
            // Camera and heartbeat frames carry no model of their own, so the generic Result is
            // dispatched.
            dispatch(result, mRaw);

        } else if ("cameraClose".equals(result.cmd)) {
            dispatch(result, mRaw);

        } else if ("onCallHeartbeat".equals(result.cmd)) {
            dispatch(result, mRaw);
        }
    }

}
