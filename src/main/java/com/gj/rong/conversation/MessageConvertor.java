/*
 * Turns a CustomerMessage into the preview text shown in the conversation list.
 * buildConversationText picks a string based on the message type (hello gift, gift, voice call,
 * video call, or plain text or picture) and on whether the current user sent it. It parses that
 * string as HTML into a SpannableStringBuilder. The TextView's text colour is set along the way,
 * and a pending hello gift adds a leading image and marks the result as focusable.
 */
package com.gj.rong.conversation;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.widget.TextView;

import com.gj.basemodule.model.UserInfoConfig;
import com.gj.basemodule.utils.TimeUtils;
import com.gj.rong.R;
import com.gj.rong.message.CustomerMessage;
import com.gj.rong.message.MessageTypeUtils;
import com.gj.rong.model.CustomExtra;
import com.gj.rong.utils.HtmlImageGetter;
import com.gj.rong.utils.HtmlUtils;
import com.gj.rong.utils.SpanUtils;

import io.rong.imlib.model.MessageContent;

import tv.zenlemex.core.log.Logger;
import tv.zenlemex.core.util.CommonUtils;

public class MessageConvertor {

    public static FocusableText buildConversationText(TextView tv, MessageContent content) {
        // This cast sits outside the try block, so content that is not a CustomerMessage throws to
        // the caller.
        CustomerMessage customerMessage = (CustomerMessage) content;
        CustomExtra extra = customerMessage.getExtra();
        Context context = CommonUtils.getContext();
        boolean isFocusable = false;
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String mText = "";
        // Grey is the default colour; only appendGiftHint overrides it. The same TextView is
        // reused for every row, so resetting the colour here keeps it from keeping an earlier
        // row's highlight.
        tv.setTextColor(CommonUtils.getColor(R.color.a_text_color_999999));
        try {
            if (MessageTypeUtils.isHelloGift(extra)) {
                // A hello gift from someone else shows its own text. For the current user's own
                // gift, status 1 shows the received-gift line, while status 0 or any other value
                // shows the highlighted hint and makes the text focusable.
                if (!extra.body.senderId.equals(UserInfoConfig.getInstance().id)) {
                    mText = extra.body.text;
                } else {
                    if (extra.body.status == 0) {
                        isFocusable = true;
                        mText = appendGiftHint(tv, builder, context);
                    } else if (extra.body.status == 1) {
                        mText = CommonUtils.getString(R.string.im_recv_gift, customerMessage.getExtra().gift.name);
                    } else {
                        isFocusable = true;
                        mText = appendGiftHint(tv, builder, context);
                    }
                }
            } else if (MessageTypeUtils.isGift(extra)) {
                // The received-gift string is chosen when the current user is the sender, and the
                // sent-gift string otherwise.
                if (extra.body.senderId.equals(UserInfoConfig.getInstance().id)) {
                    mText = CommonUtils.getString(R.string.im_recv_gift, customerMessage.getExtra().gift.name);
                } else {
                    mText = CommonUtils.getString(R.string.im_send_gift, customerMessage.getExtra().gift.name);
                }
            } else if (MessageTypeUtils.isVoiceCall(extra)) {
                // If the call text contains any of the cancelled or refused phrases, a single
                // generic call label is shown. Otherwise the text is inserted into the
                // call-duration template.
                if (extra.body.text.contains(CommonUtils.getString(R.string.call_msg_cancle)) ||
                        extra.body.text.contains(CommonUtils.getString(R.string.call_msg_cancle_by_other)) ||
                        extra.body.text.contains(CommonUtils.getString(R.string.call_msg_refuse)) ||
                        extra.body.text.contains(CommonUtils.getString(R.string.call_msg_refuse_by_other))
                ) {
                    mText = CommonUtils.getString(R.string.call_msg_common);
                } else {
                    mText = CommonUtils.getString(R.string.call_msg_list_time, extra.body.text);
                }
            } else if (MessageTypeUtils.isVideoCall(extra)) {
                if (extra.body.text.contains(CommonUtils.getString(R.string.video_call_msg_cancle)) ||
                        extra.body.text.contains(CommonUtils.getString(R.string.video_call_msg_cancle_by_other)) ||
                        extra.body.text.contains(CommonUtils.getString(R.string.video_call_msg_refuse)) ||
                        extra.body.text.contains(CommonUtils.getString(R.string.video_call_msg_refuse_by_other))
                ) {
                    mText = CommonUtils.getString(R.string.video_call_msg_common);
                } else {
                    mText = CommonUtils.getString(R.string.call_msg_list_time, extra.body.text);
                }
            } else {
                // 设置图片
                if (customerMessage.getExtra().body != null &&
                        (!TextUtils.isEmpty(customerMessage.getExtra().body.picUrl) ||
                                !TextUtils.isEmpty(customerMessage.getExtra().body.gifUrl))
                ) {
                    // A picture or GIF URL in the body takes priority over the message content.
                    mText = "[图片]";
                } else {
                    mText = customerMessage.getContent();
                }
                // If the content is empty, the body's text is used instead, so messages that carry
                // only extra data still show something.
                if (TextUtils.isEmpty(mText) && extra != null && extra.body != null) {
                    mText = extra.body.text;
                }
            }
        } catch (Exception e) {
            // Any exception, such as a null extra or body in the type checks above, falls back to
            // the content and then to the body text. The colour already set is kept.
            e.printStackTrace();
            mText = customerMessage.getContent();
            if (TextUtils.isEmpty(mText) && extra != null && extra.body != null) {
                mText = extra.body.text;
            }
        }
        // The HTML image getter loads inline images at 80dp. Any gift-hint image span is already
        // in the builder, so it appears before the parsed text.
        builder.append(HtmlUtils.fromHtml(context, mText, new HtmlImageGetter(tv, CommonUtils.dp2px(80)), null));
        Logger.debug("MessageConvertor", "conversation show text is " + builder.toString());
        return new FocusableText(builder, isFocusable);
    }

    private static String getAudioWithoutTimeText() {
        return CommonUtils.getString(R.string.im_audio_without_time);
    }

    private static String appendAudioTime(SpannableStringBuilder builder, int time) {
        // The formatted duration is appended to the builder; the returned string is always empty.
        String sTime = TimeUtils.formatDuration(time);

        String audioText = "";
        builder.append(CommonUtils.getString(R.string.im_audio_time, sTime));
        return audioText;
    }

    private static String appendGiftHint(TextView tv, SpannableStringBuilder builder, Context
            context) {
        // The gift icon is drawn at 15dp and followed by a space, so it sits before the hint text
        // appended later in buildConversationText.
        int smallGiftHW = CommonUtils.dp2px(15);

        builder.append(SpanUtils.createImageSpan(R.drawable.icon_news_hb, smallGiftHW)).append(" ");

        tv.setTextColor(CommonUtils.getColor(R.color.a_text_color_ff506d));
        return context.getString(R.string.im_hello_gift);
    }
}
