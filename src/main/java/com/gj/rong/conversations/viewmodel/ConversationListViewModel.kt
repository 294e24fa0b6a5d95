/*
 * Backs a conversation list screen by forwarding UI calls to a ConversationStore and republishing
 * what it produces. Conversation data and adapter state go out through replaying Rx relays. The
 * selected model, room lookup results, connection updates and unread counts go out through
 * LiveData. EventBus events for updated models and new messages are routed into the same store on
 * the main thread. EventBus registration, the connection handler and the store subscriptions all
 * start in init, and onCleared undoes them.
 */
package com.gj.rong.conversations.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.orhanobut.logger.Logger
import com.gj.basemodule.db.model.IMUserInfo
import com.gj.rong.bean.RongModel
import com.gj.rong.conversations.AdapterUiState
import com.gj.rong.conversations.ConversationResult
import com.gj.rong.conversations.ConversationUpdate
import com.gj.rong.conversations.ConversationsData
import com.gj.rong.conversations.im.ChatPermissionChecker
import com.gj.rong.conversations.im.ConnectionStatusHandler
import com.gj.rong.conversations.im.ConversationRepository
import com.gj.rong.conversations.provider.ConversationStore
import com.gj.rong.event.NewConversationEvent
import com.gj.rong.event.RongModelEvent
import com.gj.rong.observer.BaseObserver
import com.gj.rong.room.model.SimpleRoomData
import com.jakewharton.rxrelay2.ReplayRelay
import io.reactivex.Observable
import io.rong.imlib.model.Conversation
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import tv.zenlemex.core.network.exception.ApiException

class ConversationListViewModel : ViewModel() {

    private val chatPermissionChecker = ChatPermissionChecker()
    private val roomRepository = ConversationRepository()
    private val conversationStore = ConversationStore()

    // 对外暴露的流
    private val _conversationsRelay = ReplayRelay.create<ConversationsData>()!!
    /**
     * Exposed as a plain Observable so only this class can push into it; as a ReplayRelay, a late
     * subscriber receives every ConversationsData emitted so far in order, not only the latest
     * one.
     */
    val conversationsStream: Observable<ConversationsData> = _conversationsRelay

    private val _adapterUiRelay = ReplayRelay.create<AdapterUiState>()!!
    val adapterUiStream: Observable<AdapterUiState> = _adapterUiRelay

    private val _rongModelData = MutableLiveData<RongModel>()
    val rongModelStream: LiveData<RongModel> = _rongModelData

    private val _conversationResultData = MutableLiveData<ConversationResult>()
    val conversationResultStream: LiveData<ConversationResult> = _conversationResultData

    private val _conversationUpdateData = MutableLiveData<ConversationUpdate>()
    val conversationUpdateStream: LiveData<ConversationUpdate> = _conversationUpdateData

    private val _unreadCountData = MutableLiveData<Int>()
    val unreadCountStream: LiveData<Int> = _unreadCountData

    /**
     * Must stay declared above init, which calls start() on it; Kotlin initializes properties and
     * runs init blocks in source order.
     */
    private val connectionStatusHandler = ConnectionStatusHandler { update ->
        _conversationUpdateData.value = update
    }

    init {
        // 注册 EventBus
        EventBus.getDefault().register(this)

        connectionStatusHandler.start()

        // 订阅 ConversationStore 的输出流
        conversationStore.observeConversations { data ->
            _conversationsRelay.accept(data)
        }
        conversationStore.observeAdapterUi { state ->
            _adapterUiRelay.accept(state)
        }
    }

    /**
     * EventBus: RongModel 更新事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: RongModelEvent) {
        // A RongModelEvent carrying no model is ignored rather than forwarded to the store.
        val model = event.rongModel
        if (model != null) {
            conversationStore.refreshRongModel(model)
        }
    }

    /**
     * EventBus: 新会话事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: NewConversationEvent) {
        Logger.d("收到与 ${event.message?.targetId} 的新会话了")
        // An event without a message is only logged; the null-safe call keeps anything from
        // reaching the store.
        event.message?.let { conversationStore.onNewMessage(it) }
    }

    fun setLoadingEnabled(enabled: Boolean) {
        conversationStore.setLoadingEnabled(enabled)
    }

    fun selectRongModel(rongModel: RongModel, imUserInfo: IMUserInfo) {
        // Nothing happens unless the checker invokes this callback; when it does, the conversation
        // is marked read before observers of rongModelStream receive the model.
        chatPermissionChecker.checkChatPermission(imUserInfo) {
            conversationStore.markAsRead(rongModel)
            _rongModelData.value = rongModel
        }
    }

    fun loadRoom(rongModel: RongModel) {
        val conversation = rongModel.conversation
        // Looks up room data by the conversation's targetId; a successful response is published as
        // a success ConversationResult that keeps the original conversation.
        roomRepository.getSimpleRoomData(conversation.targetId).subscribe(object : BaseObserver<SimpleRoomData>() {
            override fun onNext(t: SimpleRoomData) {
                _conversationResultData.value = ConversationResult(true, conversation, t, null)
            }

            // Codes 102 and 103 remove the model from the store and then return true. Code 106
            // keeps the model, publishes a failed ConversationResult carrying the error message
            // and returns false. Any other code, or a null exception, returns true with nothing
            // published. For example, code 103 drops the conversation from the list without any
            // result being posted.
            override fun onApiError(exception: ApiException?): Boolean {
                exception?.let {
                    when (it.code) {
                        103, 102 -> conversationStore.removeRongModel(rongModel)
                    }
                    if (it.code == 106) {
                        _conversationResultData.value = ConversationResult(false, conversation, null, it.message)
                        return false
                    }
                }
                return true
            }
        })
    }

    fun deleteRongModel(rongModel: RongModel) {
        conversationStore.removeRongModel(rongModel)
    }

    fun isConversationsEmpty(): Boolean = conversationStore.isEmpty()

    fun refreshConversations() {
        conversationStore.refresh()
    }

    fun setTop(rongModel: RongModel, isTop: Boolean) {
        if (isTop) conversationStore.setTop(rongModel)
        else conversationStore.cancelTop(rongModel)
    }

    fun hideRongModel(rongModel: RongModel) {
        // Only marks the conversation as read in the store; no other store call is made for
        // hiding.
        conversationStore.markAsRead(rongModel)
    }

    fun updateRongModel(rongModel: RongModel) {
        conversationStore.updateRongModel(rongModel)
    }

    fun clearUnread() {
        conversationStore.clearAllUnread()
    }

    fun loadMore() {
        conversationStore.loadMore(true)
    }

    /**
     * unreadCountStream receives values only after this has been called, since this callback is
     * the sole writer of _unreadCountData.
     */
    fun observeUnreadCount() {
        conversationStore.observeUnreadCount { unread ->
            _unreadCountData.value = unread
        }
    }

    fun clearConversation(conversation: Conversation) {
        conversationStore.clearConversation(conversation)
    }

    /**
     * Unregistering stops EventBus delivering to a cleared ViewModel; the store, checker,
     * repository and connection handler are then released.
     */
    override fun onCleared() {
        // 反注册 EventBus
        EventBus.getDefault().unregister(this)
        conversationStore.release()
        chatPermissionChecker.dispose()
        roomRepository.dispose()
        connectionStatusHandler.stop()
    }
}
