/*
 * Base for the custom message contents. For the IM library's encode and decode, the content string
 * and a typed extra are written as one JSON object in UTF-8. Parcelling instead writes the content
 * and the extra's JSON as two separate strings. Subclasses pass their extra class to the Parcel
 * constructor, because the generic type is erased at runtime.
 */
package com.gj.rong.message;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

import java.nio.charset.StandardCharsets;

import io.rong.imlib.model.MessageContent;
import tv.zenlemex.core.util.JsonHelper;

/** A chat message of text and an extra, encoded as Gson JSON in UTF-8 and parcelled the same way. */
public abstract class JsonMessageContent<E> extends MessageContent {
    @SerializedName("content")
    protected String content;
    @SerializedName("extra")
    protected E extra;

    protected JsonMessageContent() {
    }

    /** Decodes the JSON that {@link #encode()} wrote for this type. */
    protected JsonMessageContent(byte[] data) {
        // Parses into a new instance of the runtime subclass, so Gson resolves E from that
        // subclass's generic superclass. It then copies the two fields into this object.
        JsonMessageContent<E> decoded = JsonHelper.getInstance().fromJson(new String(data, StandardCharsets.UTF_8), getClass());
        this.content = decoded.content;
        this.extra = decoded.extra;
    }

    protected JsonMessageContent(Parcel in, Class<E> extraType) {
        this.content = in.readString();
        // Reads in the order writeToParcel wrote: the content first, then the extra's JSON.
        this.extra = JsonHelper.getInstance().fromJson(in.readString(), extraType);
    }

    public String getContent() {
        return content;
    }

    public E getExtra() {
        return extra;
    }

    @Override
    public byte[] encode() {
        // Serialises the whole object, so the JSON keys are content and extra, as the
        // SerializedName annotations give them.
        return JsonHelper.getInstance().toJson(this).getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        dest.writeString(JsonHelper.getInstance().toJson(extra));
    }
}
