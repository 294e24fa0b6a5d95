/*
 * Stand-in for the RongCloud IM SDK (io.rong.message), whose native core cannot load here.
 * Written from this app's callers: only the members they use.
 */
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

@MessageTag(value = "RC:ImgMsg", flag = MessageTag.ISCOUNTED)
public class ImageMessage extends MessageContent {
    private Uri localUri;
    private Uri remoteUri;
    private Uri mediaUrl;
    private String extra;

    private ImageMessage() {
    }

    /**
     * Only imageUri and extra are decoded; the SDK also reads the base64 thumbnail under "content"
     * and the sender's "user" info.
     */
    public ImageMessage(byte[] data) {
        try {
            JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
            remoteUri = parse(json.optString("imageUri", null));
            mediaUrl = remoteUri;
            extra = json.optString("extra", null);
        } catch (JSONException ignored) {
            // an unreadable message keeps no image
        }
    }

    private static Uri parse(String value) {
        return value == null ? null : Uri.parse(value);
    }

    public static ImageMessage obtain() {
        return new ImageMessage();
    }

    public Uri getLocalUri() {
        return localUri;
    }

    public void setLocalUri(Uri localUri) {
        this.localUri = localUri;
    }

    public Uri getRemoteUri() {
        return remoteUri;
    }

    public void setRemoteUri(Uri remoteUri) {
        this.remoteUri = remoteUri;
    }

    public Uri getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(Uri mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public byte[] encode() {
        try {
            JSONObject json = new JSONObject();
            json.put("imageUri", remoteUri == null ? null : remoteUri.toString());
            json.put("extra", extra);
            return json.toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(localUri, flags);
        dest.writeParcelable(remoteUri, flags);
        dest.writeParcelable(mediaUrl, flags);
        dest.writeString(extra);
    }

    public static final Creator<ImageMessage> CREATOR = new Creator<ImageMessage>() {
        @Override
        public ImageMessage createFromParcel(Parcel source) {
            ImageMessage message = new ImageMessage();
            message.localUri = source.readParcelable(Uri.class.getClassLoader());
            message.remoteUri = source.readParcelable(Uri.class.getClassLoader());
            message.mediaUrl = source.readParcelable(Uri.class.getClassLoader());
            message.extra = source.readString();
            return message;
        }

        @Override
        public ImageMessage[] newArray(int size) {
            return new ImageMessage[size];
        }
    };
}
