/*
 * Checks that the room chat message types come back unchanged after their own encode and decode,
 * and after an Android Parcel round trip, and that each class carries the expected MessageTag. A
 * gift message built through obtainGiftMsg is read back field by field. An at-message's encoding
 * is then fed to the welcome and low message constructors, which shows they read the same payload.
 * Notices and hidden notices get the same pair of round trips, and a last test covers how
 * RoomMessageInfo turns raw text into display text.
 */
package com.gj.rong.room.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.gj.basemodule.model.UserInfoConfig;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@RunWith(RobolectricTestRunner.class)
public class RoomMessageTypesTest {

    /**
     * Builds a gift message with both a sender and a receiver and keeps only its extra, so a test
     * can reuse the filled-in RoomGiftInfo on its own.
     */
    private static RoomCustomExtra giftExtra() {
        RoomGiftInfo gift = new RoomGiftInfo();
        gift.giftId = 4193;
        gift.giftName = "rose";
        gift.giftNum = 3;
        gift.comboNum = 2;
        gift.price = 10;
        return RoomCustomerMessage.obtainGiftMsg("room1", gift,
                new SimpleUserInfo("u1", "me", "pic"), new SimpleUserInfo("u2", "he", null)).getExtra();
    }

    /**
     * The parcel must be rewound to position 0 after writing, otherwise the creator would start
     * reading past the written data. The parcel is recycled once the copy is made.
     */
    private static <T extends Parcelable> T parcelRoundTrip(T value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        T copy = creator.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    @Test
    public void roomChatMessagesSurviveEncodeAndParcel() {
        // The signed-in id is set to the same id as the sender, and the parcelled copy's
        // fromUserId is checked against it below.
        UserInfoConfig.getInstance().id = "u1";
        RoomCustomerMessage gift = RoomCustomerMessage.obtainGiftMsg("room1", giftExtra().gift,
                new SimpleUserInfo("u1", "me", "pic"), null);
        // The byte-array constructor decodes. The null receiver given to obtainGiftMsg must come
        // back as a null toUser, not an empty user.
        RoomCustomerMessage decoded = new RoomCustomerMessage(gift.encode());
        assertEquals("room1", decoded.toGroupId);
        assertEquals(true, decoded.isGiftMsg());
        assertEquals("rose", decoded.getGiftName());
        assertEquals(3, decoded.getExtra().gift.giftNum);
        assertNull(decoded.getExtra().toUser);

        RoomCustomerMessage parcelled = parcelRoundTrip(gift, RoomCustomerMessage.CREATOR);
        assertEquals("u1", parcelled.fromUserId);
        assertEquals("me", parcelled.getExtra().user.nickname);
        assertEquals(2, parcelled.getExtra().gift.comboNum);

        // The bracketed code in the text is replaced by the emoji pair by the time the decoded
        // content is read. The messageType of 2 and contentType of TxtMsg are what obtain puts
        // into msgInfo.
        RoomCustomerAtMessage at = RoomCustomerAtMessage.obtain("hi [/u1F604]", true, "room1");
        RoomCustomerAtMessage atDecoded = new RoomCustomerAtMessage(at.encode());
        assertEquals("hi \uD83D\uDE04", atDecoded.getContent());
        assertEquals(2, atDecoded.getExtra().msgInfo.messageType);
        assertEquals("TxtMsg", parcelRoundTrip(at, RoomCustomerAtMessage.CREATOR).getExtra().msgInfo.contentType);

        // The welcome and low messages are built from the at-message's bytes, so their group and
        // content fields must match it.
        RoomCustomerWelComeMessage welcome = new RoomCustomerWelComeMessage(at.encode());
        assertEquals("room1", welcome.toGroupId);
        assertEquals("hi \uD83D\uDE04", parcelRoundTrip(welcome, RoomCustomerWelComeMessage.CREATOR).getContent());
        RoomCustomerLowMessage low = new RoomCustomerLowMessage(at.encode());
        assertEquals("hi \uD83D\uDE04", parcelRoundTrip(low, RoomCustomerLowMessage.CREATOR).getContent());

        assertEquals("MF:ChatMsg", tag(RoomCustomerMessage.class).value());
        assertEquals("MF:ChatMentionMsg", tag(RoomCustomerAtMessage.class).value());
        assertEquals("MF:ChatCommonMsg", tag(RoomCustomerLowMessage.class).value());
        assertEquals("MF:ChatWelMsg", tag(RoomCustomerWelComeMessage.class).value());
    }

    @Test
    public void roomNoticesSurviveEncodeAndParcel() {
        RoomNotifyMessage notice = RoomNotifyMessage.obtain("welcome");
        assertEquals("welcome", new RoomNotifyMessage(notice.encode()).extra.content);
        // After the content is changed and encoded again, only content gets the emoji conversion,
        // while extra.content keeps the text that obtain stored.
        notice.content = "[/u263A] joined";
        RoomNotifyMessage decoded = new RoomNotifyMessage(notice.encode());
        assertEquals("\u263A joined", decoded.content);
        assertEquals("welcome", decoded.extra.content);
        assertEquals("welcome", parcelRoundTrip(decoded, RoomNotifyMessage.CREATOR).extra.content);

        RoomHideMessage hidden = new RoomHideMessage(notice.encode());
        assertEquals("\u263A joined", parcelRoundTrip(hidden, RoomHideMessage.CREATOR).content);
        // Notices are persisted, while hidden messages carry only the status flag.
        assertEquals(MessageTag.ISPERSISTED, tag(RoomNotifyMessage.class).flag());
        assertEquals(MessageTag.STATUS, tag(RoomHideMessage.class).flag());
    }

    @Test
    public void displayContentStripsAtTagsAndParsesEmoji() {
        RoomMessageInfo info = new RoomMessageInfo();
        // The at tags are removed but the name between them is kept, and the bracketed code
        // becomes the emoji.
        info.content = "<at>Amy</at> look [/u1f604]";
        assertEquals("Amy look \uD83D\uDE04", info.getDisplayContent().toString());
    }

    /**
     * Returns null when the class has no MessageTag, which would make the calling assertion throw
     * instead of fail.
     */
    private static MessageTag tag(Class<? extends MessageContent> type) {
        return type.getAnnotation(MessageTag.class);
    }
}
