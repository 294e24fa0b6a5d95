/*
 * Subclasses implement handleMessage to turn a raw frame into a model with parseModel, then pass
 * that model to dispatch or dispatchError. dispatch always delivers the same Result object to the
 * type listeners before it posts the raw text on MessageBus.
 */
package com.gj.basemodule.parser;

import com.gj.basemodule.model.Result;
import com.gj.basemodule.model.ResultBean;
import com.google.gson.JsonObject;

import tv.zenlemex.core.message.Message;
import tv.zenlemex.core.message.MessageBus;
import tv.zenlemex.core.message.MessageManagerProvider;
import tv.zenlemex.core.util.JsonHelper;

/**
 * Base of a socket's frame parser: a frame {"cmd", "errno", "msg", "data"} goes out on both message
 * buses under its cmd. The type listeners (MessageManagerProvider) get a Result: a payload model is
 * wrapped in a ResultBean with the frame's cmd, errno and msg; the owner subscriptions (MessageBus)
 * get the raw frame. An error goes to the type listeners only.
 */
public abstract class BaseMessageParser {

    public abstract void handleMessage(String raw);

    /** A model that is a Result (a whole frame) goes on as it is; any other is the frame's payload. */
    protected void dispatch(Object model, String raw) {
        Result result;
        // A payload that is not a Result is wrapped; the frame is parsed a second time just for
        // its cmd, errno and msg, so every listener sees the envelope.
        if (model instanceof Result) {
            result = (Result) model;
        } else {
            Result head = JsonHelper.getInstance().fromJson(raw, Result.class);
            ResultBean<Object> bean = new ResultBean<>();
            bean.cmd = head.cmd;
            bean.errno = head.errno;
            bean.msg = head.msg;
            bean.data = model;
            result = bean;
        }
        MessageManagerProvider.get().dispatch(new Message(result.cmd, raw, result));
        MessageBus.getInstance().post(result.cmd, raw);
    }

    protected void dispatchError(Result result, String raw) {
        MessageManagerProvider.get().dispatch(new Message(result.cmd, raw, result));
    }

    /** A Result type is read from the whole frame, any other type from its data. */
    protected <T> T parseModel(Class<T> type, String raw) {
        // isAssignableFrom lets subtypes such as ResultBean and ResultListBean match as well, so
        // they are read from the whole frame.
        if (Result.class.isAssignableFrom(type)) {
            return JsonHelper.getInstance().fromJson(raw, type);
        }
        JsonObject frame = JsonHelper.getInstance().fromJson(raw, JsonObject.class);
        // The data element is turned back into JSON text and parsed again as the requested type; a
        // frame without data yields the text "null".
        return JsonHelper.getInstance().fromJson(String.valueOf(frame.get("data")), type);
    }
}
