/*
 * Keeps one list of conversation rows and feeds it to three observers. A load zips one page from
 * the normal provider and one from the group provider, sorts the result, and lets the message
 * finder and UserInfosUpdater fill it in off the main thread. It then adds only the rows whose
 * targetId the exist checker has not seen; a refresh first pulls system messages into the IM
 * store. IM callbacks and user actions edit the same list and end in publish(). The flags
 * refreshing, loadingMore and hasMore gate paging, and nothing loads until setLoadingEnabled(true)
 * is called.
 */
package com.gj.rong.conversations.provider

import com.gj.rong.bean.RongModel
import com.gj.rong.conversations.AdapterUiState
import com.gj.rong.conversations.ConversationListData
import com.gj.rong.conversations.ConversationsData
import com.gj.rong.conversations.helper.ConversationExistChecker
import com.gj.rong.conversations.helper.ConversationPositionFinder
import com.gj.rong.conversations.helper.ValidLatestMessageFinder
import com.gj.rong.conversations.im.ConversationHandler
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import tv.zenlemex.core.log.Logger

/**
 * The conversation list's rows: the IM store's conversations, topped ones first, then the newest
 * first, each with its partner's user info. Loads a page at a time while loading is enabled, keeps
 * the rows up to date with new messages and the user's actions, and reports every change to its
 * observers on the main thread.
 */
class ConversationStore : ConversationHandler {

    /**
     * Every element ever added is a RongModel, so an index among filterIsInstance<RongModel>()
     * equals the index here; observers only get copies made in publish().
     */
    private val items = ArrayList<Any>()
    /**
     * Holds the targetIds of the listed rows; showPage, placeConversation and dropRow keep it in
     * step with items, and a refresh clears both together.
     */
    private val existChecker = ConversationExistChecker()
    private val positionFinder = ConversationPositionFinder(existChecker)
    private val latestMessageFinder = ValidLatestMessageFinder()
    /**
     * Gets this store as its ConversationHandler; onUnread only logs.
     */
    private val userInfosUpdater = UserInfosUpdater(this)
    private val normalProvider = RongNormalConversationProvider()
    private val groupProvider = GroupConversationProvider()
    /**
     * Used only by refresh(), to pull system messages into the IM store before the first page is
     * read.
     */
    private val systemProvider = SystemConversationProvider()
    /**
     * Tracks only the Rx work; RongIMClient callbacks are not tracked here and may still edit
     * items after release().
     */
    private val disposables = CompositeDisposable()

    /**
     * One observer of each kind: a second call replaces the first.
     */
    private var conversationsObserver: ((ConversationsData) -> Unit)? = null
    private var adapterUiObserver: ((AdapterUiState) -> Unit)? = null
    private var unreadCountObserver: ((Int) -> Unit)? = null

    /**
     * Starts false, so no page loads until setLoadingEnabled(true); refresh() and loadMore() check
     * it first.
     */
    private var loadingEnabled = false
    /** Nothing is loaded yet, or a refresh came while loading was off. */
    private var pendingRefresh = true
    private var refreshing = false
    private var loadingMore = false
    /**
     * Starts false, so loadMore() does nothing until a first page has been shown.
     */
    private var hasMore = false

    fun observeConversations(observer: (ConversationsData) -> Unit) {
        conversationsObserver = observer
    }

    fun observeAdapterUi(observer: (AdapterUiState) -> Unit) {
        adapterUiObserver = observer
    }

    fun observeUnreadCount(observer: (Int) -> Unit) {
        unreadCountObserver = observer
        // Unlike the other observers, this one gets the current total at once, for example 0
        // before any load.
        observer(unreadCount())
    }

    /** While off (the list is not shown) refresh waits for it to come on again. */
    fun setLoadingEnabled(enabled: Boolean) {
        loadingEnabled = enabled
        // pendingRefresh starts true, so the first enable loads the first page; later enables
        // reload only if a refresh came while loading was off.
        if (enabled && pendingRefresh) refresh()
    }

    fun isEmpty(): Boolean = items.isEmpty()

    /** Fetches the new system messages into the IM store, then loads the first page anew. */
    fun refresh() {
        if (!loadingEnabled) {
            pendingRefresh = true
            return
        }
        pendingRefresh = false
        refreshing = true
        // Shows the refresh spinner before any loading starts.
        publishUi()
        // onErrorResumeNext turns a failed system fetch into an empty one. toList emits one list,
        // empty or not, on completion. So the first page is read exactly once after the fetch
        // ends, whether or not the fetch succeeded.
        disposables.add(systemProvider.loadAndSaveSystemMessages()
            .subscribeOn(Schedulers.io())
            .onErrorResumeNext(Observable.empty())
            .toList()
            .toObservable()
            .flatMap { loadPage(0) }
            .subscribe({ showPage(it, true) }, { onLoadFailed(it) }))
    }

    fun loadMore(showLoading: Boolean) {
        // The refreshing check keeps an older page from being mixed into rows that a refresh is
        // about to replace.
        if (!loadingEnabled || !hasMore || loadingMore || refreshing) return
        loadingMore = true
        // With showLoading false the page loads without a spinner, but loadingMore still blocks a
        // second call.
        if (showLoading) publishUi()
        // The oldest row's last activity is the cursor. A row sent at 1000 and received at 1200
        // asks for conversations older than 1200; an empty list gives 0, the newest page.
        val oldest = items.lastOrNull() as? RongModel
        disposables.add(loadPage(oldest?.let { lastActivity(it.conversation) } ?: 0)
            .subscribe({ showPage(it, false) }, { onLoadFailed(it) }))
    }

    /** A message came in: its conversation moves to its place, or joins the list. */
    fun onNewMessage(message: Message) {
        // Messages of kinds the providers do not read are ignored.
        if (message.conversationType !in LIST_TYPES) return
        // The conversation is read back from the IM store so its unread count and latest message
        // are current; a null result changes nothing.
        RongIMClient.getInstance().getConversation(message.conversationType, message.targetId,
            conversationCallback { it?.let { conversation -> placeConversation(conversation) } })
    }

    /** The conversation changed elsewhere: it is read from the IM store again. */
    fun refreshRongModel(rongModel: RongModel) {
        val conversation = rongModel.conversation
        RongIMClient.getInstance().getConversation(conversation.conversationType, conversation.targetId,
            conversationCallback {
                // A null from the store means the conversation is gone, so its row is dropped.
                if (it == null) dropRow(rongModel) else placeConversation(it)
            })
    }

    fun updateRongModel(rongModel: RongModel) {
        val index = positionFinder.indexOfModel(items, rongModel)
        // A row that is not listed is ignored, and a listed row keeps its place: nothing is sorted
        // here.
        if (index < 0) return
        items[index] = rongModel
        publish()
        // The user info is saved on an io thread after the row has already been republished.
        disposables.add(userInfosUpdater.saveUserInfo(rongModel).subscribeOn(Schedulers.io()).subscribe())
    }

    fun markAsRead(rongModel: RongModel) {
        val conversation = rongModel.conversation
        RongIMClient.getInstance().clearMessagesUnreadStatus(conversation.conversationType, conversation.targetId,
            done {
                // The argument and the listed row may be different objects, so the unread count is
                // zeroed on both before the new total is published.
                conversation.unreadMessageCount = 0
                positionFinder.findMatchingModel(items, rongModel)?.conversation?.unreadMessageCount = 0
                publish()
            })
    }

    fun clearAllUnread() {
        // Makes one IM call per unread row, and each success publishes on its own, so three unread
        // rows give three updates.
        items.filterIsInstance<RongModel>().filter { it.conversation.unreadMessageCount > 0 }.forEach { markAsRead(it) }
    }

    fun removeRongModel(rongModel: RongModel) {
        val conversation = rongModel.conversation
        RongIMClient.getInstance().removeConversation(conversation.conversationType, conversation.targetId,
            done { dropRow(rongModel) })
    }

    fun setTop(rongModel: RongModel) = changeTop(rongModel, true)

    fun cancelTop(rongModel: RongModel) = changeTop(rongModel, false)

    /** Deletes the conversation's messages; its row stays, empty and read. */
    fun clearConversation(conversation: Conversation) {
        RongIMClient.getInstance().clearMessages(conversation.conversationType, conversation.targetId,
            done {
                // The RongModel built here only carries the conversation for the lookup; its
                // second argument is null.
                val model = positionFinder.findMatchingModel(items, RongModel(conversation, null))
                model?.conversation?.latestMessage = null
                model?.conversation?.unreadMessageCount = 0
                publish()
            })
    }

    override fun onUnread(targetId: String) {
        Logger.debug(TAG, "$targetId has unread messages")
    }

    fun release() {
        // Observers are cleared too, so IM callbacks that arrive later still edit items but reach
        // no one.
        disposables.dispose()
        conversationsObserver = null
        adapterUiObserver = null
        unreadCountObserver = null
    }

    private fun changeTop(rongModel: RongModel, top: Boolean) {
        val conversation = rongModel.conversation
        RongIMClient.getInstance().setConversationToTop(conversation.conversationType, conversation.targetId, top,
            done {
                // Nothing to move if the row left the list while the IM call ran.
                val model = positionFinder.findMatchingModel(items, rongModel) ?: return@done
                model.conversation.isTop = top
                // Removed before insertIndex so the row does not count itself among the topped
                // rows.
                items.remove(model)
                items.add(insertIndex(model), model)
                publish()
            })
    }

    /** A page of both providers, newest first, with its latest valid messages and user info read. */
    private fun loadPage(latestTime: Long): Observable<ConversationListData> =
        Observable.zip(normalProvider.load(latestTime), groupProvider.load(latestTime),
            BiFunction<MutableList<Conversation>, MutableList<Conversation>, List<Conversation>> { normal, group ->
                (normal + group).sortedWith(NEWEST_FIRST)
            })
            .flatMap { page -> latestMessageFinder.findLatestValidMessages(page).map { page } }
            .observeOn(Schedulers.io())
            .map { userInfosUpdater.buildConversationResult(it, null) }
            .observeOn(AndroidSchedulers.mainThread())

    private fun showPage(data: ConversationListData, refresh: Boolean) {
        // A refresh replaces the list; a page from loadMore is appended.
        if (refresh) {
            items.clear()
            existChecker.clear()
        }
        // A topped conversation comes with every page: it is listed once.
        for (model in data.rongModels) {
            // Skips duplicates both within the page and against rows already listed.
            if (existChecker.isTargetIdAbsent(model.conversation.targetId)) {
                existChecker.addTargetId(model.conversation.targetId)
                items.add(model)
            }
        }
        // Counts the rows received, duplicates included, against one provider's page size. For
        // example, 12 private and 9 group rows make 21, so more pages are asked for; 19 rows end
        // paging.
        hasMore = data.rongModels.size >= RongNormalConversationProvider.PAGE_SIZE
        refreshing = false
        loadingMore = false
        publish()
        // Rows show first with the user info at hand; missing partners are fetched afterwards.
        loadUserInfos(data.uninjectUserInfos)
    }

    private fun onLoadFailed(error: Throwable) {
        // Reached when either provider's page or a later step fails. The listed rows and hasMore
        // stay as they were, so loadMore() can try again.
        Logger.error(TAG, "loading the conversations failed: $error")
        refreshing = false
        loadingMore = false
        // Only the spinners change; the rows are not republished.
        publishUi()
    }

    /** Partners whose user info is missing or expired: from the server, then the rows are redrawn. */
    private fun loadUserInfos(models: List<RongModel>) {
        // No request when every partner's info is present.
        if (models.isEmpty()) return
        disposables.add(userInfosUpdater.updateUserInfos(models)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ publish() }, { Logger.warn(TAG, "loading user infos failed: $it") }))
    }

    private fun placeConversation(conversation: Conversation) {
        // Runs one conversation through the same finder and builder as a page.
        disposables.add(latestMessageFinder.findLatestValidMessage(conversation)
            .observeOn(Schedulers.io())
            .map { userInfosUpdater.buildConversationResult(listOf(it), null) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ data ->
                val model = data.rongModels[0]
                val index = positionFinder.indexOfModel(items, model)
                // A listed row is moved; a new one is registered with the exist checker.
                if (index >= 0) items.removeAt(index) else existChecker.addTargetId(conversation.targetId)
                // The index is taken after the removal, so the row does not count itself.
                items.add(insertIndex(model), model)
                publish()
                loadUserInfos(data.uninjectUserInfos)
            }, { Logger.warn(TAG, "showing ${conversation.targetId} failed: $it") }))
    }

    private fun dropRow(rongModel: RongModel) {
        val index = positionFinder.indexOfModel(items, rongModel)
        if (index < 0) return
        items.removeAt(index)
        existChecker.removeTargetId(rongModel.conversation.targetId)
        publish()
    }

    /** Topped rows first, each part newest first. */
    private fun insertIndex(model: RongModel): Int {
        // Relies on all topped rows coming before the rest.
        val models = items.filterIsInstance<RongModel>()
        val tops = models.count { it.conversation.isTop }
        return if (model.conversation.isTop) {
            positionFinder.findInsertIndexInModels(model, models.subList(0, tops))
        } else {
            // With 3 topped rows and 10 others, an untopped row that belongs at 4 among the others
            // goes to index 7.
            tops + positionFinder.findInsertIndexInModels(model, models.subList(tops, models.size))
        }
    }

    private fun unreadCount(): Int = items.filterIsInstance<RongModel>().sumOf { it.conversation.unreadMessageCount }

    private fun publish() {
        // A copy, so later edits of items do not change what the observer holds.
        conversationsObserver?.invoke(ConversationsData(ArrayList(items), hasMore))
        publishUi()
        unreadCountObserver?.invoke(unreadCount())
    }

    private fun publishUi() {
        // The empty view shows only when no rows are listed and no refresh is running.
        adapterUiObserver?.invoke(AdapterUiState(refreshing, loadingMore, items.isEmpty() && !refreshing))
    }

    private fun conversationCallback(block: (Conversation?) -> Unit) =
        object : RongIMClient.ResultCallback<Conversation>() {
            override fun onSuccess(conversation: Conversation?) = block(conversation)

            // Errors are only logged: the block never runs and the list stays as it was.
            override fun onError(errorCode: RongIMClient.ErrorCode?) {
                Logger.warn(TAG, "getConversation failed: $errorCode")
            }
        }

    private fun done(block: () -> Unit) = object : RongIMClient.ResultCallback<Boolean>() {
        // The block runs on any success, whatever the Boolean result holds.
        override fun onSuccess(result: Boolean?) = block()

        override fun onError(errorCode: RongIMClient.ErrorCode?) {
            Logger.warn(TAG, "IM call failed: $errorCode")
        }
    }

    companion object {
        private const val TAG = "ConversationStore"

        /**
         * The same types the two providers read.
         */
        private val LIST_TYPES = listOf(
            Conversation.ConversationType.PRIVATE,
            SystemConversationProvider.conversationType,
            GroupConversationProvider.conversationType
        )

        /**
         * For example, sent at 1000 and received at 1500 gives 1500.
         */
        private fun lastActivity(conversation: Conversation) = maxOf(conversation.sentTime, conversation.receivedTime)

        /**
         * Sorting descending on isTop puts true before false, so topped rows lead; ties go newest
         * first.
         */
        private val NEWEST_FIRST = compareByDescending<Conversation> { it.isTop }.thenByDescending { lastActivity(it) }
    }
}
