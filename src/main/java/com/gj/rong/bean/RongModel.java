/*
 * Wraps a Conversation and its partner's optional user record so that both travel in one Intent
 * extra as a Parcelable.
 */
package com.gj.rong.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.gj.basemodule.db.model.IMUserInfo;

import io.rong.imlib.model.Conversation;

/** One conversation with its partner, as the list shows it and the chat screen opens it. */
public class RongModel implements Parcelable {
    public Conversation conversation;
    @Nullable
    public IMUserInfo userInfo;

    public RongModel(Conversation conversation, @Nullable IMUserInfo userInfo) {
        this.conversation = conversation;
        this.userInfo = userInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written and read in the same order, conversation first; changing one side alone misreads
        // the parcel. A null userInfo is written as null and read back as null.
        dest.writeParcelable(conversation, flags);
        dest.writeParcelable(userInfo, flags);
    }

    protected RongModel(Parcel in) {
        // Each class's own loader is passed so the concrete Parcelable types can be found when
        // unparceling.
        conversation = in.readParcelable(Conversation.class.getClassLoader());
        userInfo = in.readParcelable(IMUserInfo.class.getClassLoader());
    }

    public static final Creator<RongModel> CREATOR = new Creator<RongModel>() {
        @Override
        public RongModel createFromParcel(Parcel source) {
            return new RongModel(source);
        }

        @Override
        public RongModel[] newArray(int size) {
            return new RongModel[size];
        }
    };
}
