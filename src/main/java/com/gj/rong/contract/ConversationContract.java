/*
 * Splits the private chat screen into a view and a presenter that call each other. The presenter
 * loads history, partner details, gifts, balance and activities, and sends messages and gifts. Its
 * results return as calls on the view rather than return values. The view supplies what the
 * presenter needs from the screen: its lifecycle owner, context, host activity and the RongModel
 * it was opened with. setPresenter joins the two halves.
 */
package com.gj.rong.contract;

import android.app.Activity;
import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import com.gj.basemodule.db.model.IMUserInfo;
import com.gj.rong.bean.RongModel;
import com.gj.rong.message.CustomerMessage;
import com.gj.rong.model.GifModel;
import com.gj.rong.model.LinkModel;
import com.gj.rong.model.MsgExtraInfo;
import com.gj.rong.model.ReplyMsgInfo;
import com.lormedex.calridex.live.model.LiveGift;
import com.lormedex.calridex.live.model.LiveRoomGifts;

import java.util.HashMap;
import java.util.List;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

/** The private conversation screen: its view (RongConversationFragment) and its presenter. */
public interface ConversationContract {
    /**
     * Apart from setPresenter, every void method here is a push of display data or a prompt from
     * the presenter, and the getters supply the screen's context and the opened chat.
     */
    interface RongConversationView {
        void setPresenter(ConversationPresenter presenter);

        LifecycleOwner getLifecycleOwner();

        Context getContext();

        Activity getHostActivity();

        RongModel getConversationModel();

        void showMessages(List<Message> messages);

        void scrollToBottom();

        void scrollToBottomIfNeeded();

        void scrollToTop();

        void showRefreshing();

        void hideRefreshing();

        void setInputEnabled(boolean enable);

        void onUnreadCleared(boolean cleared);

        void showIntimacy(int intimacy, boolean intimacyState, boolean showInitAnim);

        void showBalance(String balance);

        void onChatInfoLoaded(MsgExtraInfo chatInfo);

        void onUserInfoUpdated(MsgExtraInfo extra, boolean intimacyState);

        void handleGiftPanelIntent();

        void showGifs(List<GifModel> data, String text);

        void showChatActivities(List<LinkModel> list);

        void showNoBalanceDialog(String rechargeUrl, boolean audioMode);

        void showFirstRechargeDialog(String img);

        void showUploadAvatarDialog(String msg);

        void showAuditAvatarDialog();

        void onVideoCallRequest();

        void onAudioCallRequest();

        void reload();

        void refresh();
    }

    /**
     * Only the getters return data; every other method starts work whose outcome can reach the
     * screen only through RongConversationView, since none returns a value.
     */
    interface ConversationPresenter {
        void setConversation(Conversation conversation);

        void setSystemId(int id);

        void markRead();

        void loadHistory(boolean pullToRefresh);

        List<Message> getMessages();

        void saveCustomerMessage(CustomerMessage customerMessage);

        void sendText(String text, boolean noCheck);

        void sendImagePath(String path);

        void searchGif(String anchor, boolean noCache);

        void sendGif(GifModel model);

        void sendGift(LiveGift gift, String content);

        void resendMessage(Message message);

        void deleteMessage(Message message);

        void saveDraft(String draft);

        MsgExtraInfo getPartnerInfo();

        void loadPartnerInfo();

        void loadGifts();

        void loadAccountInfo();

        LiveRoomGifts getRoomGifts();

        /**
         * Declared as HashMap rather than Map, so an implementation must return that concrete
         * type, keyed by String.
         */
        HashMap<String, ReplyMsgInfo> getPendingReplies();

        void sendRechargeTask(String text);

        void loadActivities();

        void onUserInfoUpdated(IMUserInfo userInfo);
    }
}
