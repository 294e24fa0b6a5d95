/*
 * Fetches system messages from the repository, saves each bundle's sender in the local user store,
 * and inserts the bundle's items into the RongIM client as incoming messages, emitting every
 * stored Message. Each RongIM callback is bridged into Rx by a ReplayProcessor that the callback
 * fills and the caller receives as an Observable. The deprecated load methods instead look up one
 * conversation of the DISCUSSION type by the fixed systemTargetId and emit it as a list of zero or
 * one entries.
 */
package com.gj.rong.conversations.provider

import android.net.Uri
import com.gj.basemodule.db.model.IMUserInfo
import com.gj.rong.bean.SystemMessageBundle
import com.gj.rong.message.CustomerMessage
import com.gj.rong.model.CustomExtra
import com.gj.rong.repository.IMRepository
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.processors.ReplayProcessor
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.imlib.model.UserInfo
import tv.zenlemex.core.log.Logger

class SystemConversationProvider : ConversationProvider {

    private val userInfoStore = UserInfoStore()

    @Deprecated("invalid load method, conversation was loaded in RongNormalConversationProvider#provide")
    override fun load(): Observable<MutableList<Conversation>> = load(0)

    @Deprecated("invalid load method, conversation was loaded in RongNormalConversationProvider#provide")
    override fun load(latestTime: Long): Observable<MutableList<Conversation>> {
        // The ReplayProcessor buffers the callback's emission and completion, so a subscriber that
        // attaches after the callback has fired still receives them.
        val publisher = ReplayProcessor.create<MutableList<Conversation>>()
        RongIMClient.getInstance().getConversation(
            conversationType,
            systemTargetId,
            ConversationsCallback(publisher)
        )
        return publisher.toObservable()
    }

    fun loadAndSaveSystemMessages(): Observable<Message> {
        // Each bundle becomes an inner stream of inserted messages, and flatMap merges these
        // streams, so messages from different bundles may interleave.
        return IMRepository.getInstance().getSystemMessages().flatMap { saveSystemMessage(it) }
    }

    private fun insertSystemMessage(userInfo: UserInfo, item: SystemMessageBundle.Item): Observable<Message> {
        val publisher = ReplayProcessor.create<Message>()
        // The item content is wrapped in a CustomerMessage; link and linkText are copied only when
        // the item has extra data, otherwise an empty CustomExtra is attached.
        val message = CustomerMessage.obtain(item.content)
        message.userInfo = userInfo
        val extra = CustomExtra()
        val customerItem = item.extra
        if (customerItem != null) {
            extra.link = customerItem.link
            extra.linkText = customerItem.linkText
        }
        message.setExtra(extra)
        // The sender id and the target id are both the system user's uid, so the message lands in
        // that user's conversation of conversationType.
        RongIMClient.getInstance().insertIncomingMessage(
            conversationType, userInfo.userId, userInfo.userId,
            Message.ReceivedStatus(0), message, InsertMessageCallback(item, publisher)
        )
        return publisher.toObservable()
    }

    /**
     * Returns null when the bundle carries no user, which makes saveSystemMessage emit nothing;
     * otherwise the same sender is also written to userInfoStore as an IMUserInfo.
     */
    private fun saveUserInfo(bundle: SystemMessageBundle): UserInfo? {
        var userInfo: UserInfo? = null
        val user = bundle.userInfo
        if (user != null) {
            userInfo = UserInfo(user.uid, user.nickname, Uri.parse(user.avatar))
            userInfoStore.save(*arrayOf(IMUserInfo().apply {
                uid = user.uid
                nickname = user.nickname
                headPic = user.avatar
            }))
        }
        return userInfo
    }

    private fun logConversationLoadSuccess(bundle: SystemMessageBundle) {
        Logger.info(TAG, "系统消息加载成功，一共有：${bundle.messages?.size} 条，如果有则会存到数据库中", true)
    }

    private fun saveSystemMessage(bundle: SystemMessageBundle): Observable<Message> {
        logConversationLoadSuccess(bundle)
        val messages = bundle.messages
        // Logging and saving the user happen before the null check, so a bundle with a user but no
        // messages still stores the user. A bundle without a user yields nothing, even if it has
        // messages.
        val userInfo = saveUserInfo(bundle) ?: return Observable.empty()
        return if (messages == null) {
            Observable.empty()
        } else {
            // Reverses the bundle's own list in place; e.g. [a, b, c] becomes [c, b, a], and
            // insertIncomingMessage is then called in that order.
            messages.reverse()
            // the reversed list is emitted item by item
            Observable.just(Unit).flatMap(SystemMessagesFlattener(messages)).flatMap { item ->
                insertSystemMessage(userInfo, item)
            }.doOnNext(SystemMessageCounter)
        }
    }

    /**
     * A null conversation is mapped to an empty list, so a success always yields exactly one list
     * followed by completion; a failure becomes an IllegalStateException that carries the error
     * code.
     */
    private class ConversationsCallback(
        private val publisher: ReplayProcessor<MutableList<Conversation>>
    ) : RongIMClient.ResultCallback<Conversation>() {
        override fun onSuccess(conversation: Conversation?) {
            publisher.onNext(if (conversation == null) mutableListOf() else mutableListOf(conversation))
            publisher.onComplete()
        }

        override fun onError(errorCode: RongIMClient.ErrorCode?) {
            publisher.onError(IllegalStateException("getConversation failed: $errorCode"))
        }
    }

    /**
     * Emits the stored message and completes on success; on failure it errors the stream, which
     * fails the whole merged stream from saveSystemMessage.
     */
    private class InsertMessageCallback(
        private val item: SystemMessageBundle.Item,
        private val publisher: ReplayProcessor<Message>
    ) : RongIMClient.ResultCallback<Message>() {
        override fun onSuccess(message: Message) {
            publisher.onNext(message)
            publisher.onComplete()
        }

        override fun onError(errorCode: RongIMClient.ErrorCode?) {
            publisher.onError(IllegalStateException("insertIncomingMessage failed: $errorCode"))
        }
    }

    private class SystemMessagesFlattener(
        private val messages: List<SystemMessageBundle.Item>
    ) : Function<Unit, Observable<SystemMessageBundle.Item>> {
        /**
         * Ignores its Unit input; because it is used after Observable.just(Unit), the list is
         * walked exactly once.
         */
        override fun apply(t: Unit): Observable<SystemMessageBundle.Item> = Observable.fromIterable(messages)
    }

    private object SystemMessageCounter : Consumer<Message> {
        override fun accept(message: Message) {
            Logger.debug(TAG, "system message saved: ${message.messageId}")
        }
    }

    companion object {
        private const val TAG = "SystemConversationProvider"

        @JvmStatic
        val conversationType: Conversation.ConversationType = Conversation.ConversationType.DISCUSSION

        val systemTargetId: String = "3034310"
    }
}
