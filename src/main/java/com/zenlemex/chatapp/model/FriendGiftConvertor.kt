/*
 * Turns a gift event into the ticker's bubble text by filling friend_gift_text with the sender,
 * the receiver and the gift name.
 */
package com.zenlemex.chatapp.model

import android.text.SpannableStringBuilder
import com.zhima.rrzb.R
import tv.zenlemex.core.util.CommonUtils

/** The text of a gift bubble in the friends tab's ticker. */
object FriendGiftConvertor {
    /**
     * "A sent B a gift", or null when the gift names no sender. The text holds no picture, so
     * onChanged (called when a picture in the text has come) is never needed.
     */
    @JvmStatic
    fun convert(gift: FriendGiftModel, onChanged: () -> Unit): SpannableStringBuilder? {
        if (gift.nickname.isNullOrEmpty()) {
            return null
        }
        // A missing receiver or gift name becomes an empty string, so only the sender is required.
        return SpannableStringBuilder(CommonUtils.getString(R.string.friend_gift_text,
            gift.nickname, gift.toNickname ?: "", gift.giftName ?: ""))
    }
}
