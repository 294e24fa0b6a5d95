/*
 * Turns RongIM conversations into RongModel entries for the conversation list and keeps their user
 * info current through UserInfoProvider. buildConversationResult attaches the locally stored user
 * info synchronously, marks expired non-group entries for refresh, records a group listener and
 * reports unread conversations. updateUserInfos then loads info for a batch of models and writes
 * it onto the same RongModel instances in place, re-emitting that list. The remaining methods wrap
 * single-model loading, forced refresh, saving and removal.
 */
package com.gj.rong.conversations.provider

import com.gj.basemodule.db.model.IMUserInfo
import com.gj.rong.bean.RongModel
import com.gj.rong.conversations.ConversationListData
import com.gj.rong.conversations.ConversationListListener
import com.gj.rong.conversations.im.ConversationHandler
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.rong.imlib.model.Conversation
import java.util.ArrayList
import java.util.concurrent.Callable
import tv.zenlemex.core.log.Logger

class UserInfosUpdater(private val conversationHandler: ConversationHandler) {

    private val userInfoProvider = UserInfoProvider()

    fun buildConversationResult(
        conversations: List<Conversation>,
        userInfo: IMUserInfo?
    ): ConversationListData {
        val rongModels = ArrayList<RongModel>()
        val uninjectUserInfos = ArrayList<RongModel>()
        var groupListener: ConversationListListener? = null
        // Each conversation's user info is read synchronously from the local store by its targetId
        // before any network work.
        for (index in conversations.indices) {
            val conversation = conversations[index]

            val imUserInfo = userInfoProvider.getUserInfo(conversation.targetId)
            val rongModel = RongModel(conversation, imUserInfo).apply {
                this.userInfo = imUserInfo
                this.conversation = conversation
            }
            rongModels.add(rongModel)

            val isGroup = conversation.conversationType == Conversation.ConversationType.GROUP
            // Only non-group conversations with expired info are queued for refresh; group models
            // have their user info replaced by the userInfo argument instead.
            if (imUserInfo.expired && !isGroup)
                uninjectUserInfos.add(rongModel)
            // 更新为群组信息
            if (isGroup) {
                rongModel.userInfo = userInfo
                // Only the last group conversation is kept; with groups at indices 2 and 5, the
                // listener points at index 5.
                groupListener = ConversationListListener(rongModel, index)
            }

            val count = conversation.unreadMessageCount
            if (count > 0) {
                // onUnread is called once for each conversation whose unread count is above zero.
                conversationHandler.onUnread(conversation.targetId)
            }
        }
        return ConversationListData(rongModels, uninjectUserInfos, groupListener)
    }

    /**
     * Load user info for rong models.
     * @return an [Observable] of the given rong models with their user infos assigned
     */
    fun updateUserInfos(rongModels: List<RongModel>): Observable<List<RongModel>> {
        // provide can emit a cached batch and then a network batch, and each batch is mapped,
        // assigned and followed by the same model list, so subscribers may receive that list
        // twice.
        return Observable.fromCallable(TargetIdsCallable(rongModels))
            .flatMap { userInfoProvider.provide(it) }
            .map(UserInfoMapper)
            .doOnNext(UserInfoAssigner(rongModels))
            .map(RongModelListSupplier(rongModels))
    }

    fun loadUserInfo(rongModel: RongModel): Observable<IMUserInfo> {
        return userInfoProvider.provide(rongModel.conversation.targetId)
    }

    fun forceUpdateUserInfo(rongModel: RongModel): Observable<RongModel> {
        return userInfoProvider.forceUpdateUserInfo(rongModel.conversation.targetId)
            .doOnNext(SaveUserInfoConsumer(rongModel))
            .map(ReturnRongModelMapper(rongModel))
    }

    /**
     * Saving happens on subscription; a model without user info passes through without being
     * saved.
     */
    fun saveUserInfo(rongModel: RongModel): Observable<RongModel> = Observable.just(rongModel)
        .doOnNext {
            val userInfo = it.userInfo
            if (userInfo != null)
                userInfoProvider.save(userInfo)
        }

    fun removeUserInfo(uid: String) {
        userInfoProvider.remove(uid)
    }

    private class TargetIdsCallable(private val rongModels: List<RongModel>) :
        Callable<ArrayList<String>> {
        override fun call(): ArrayList<String> = collectTargetIds()

        /**
         * Ids keep the order of the models, and duplicates are kept.
         */
        private fun collectTargetIds(): ArrayList<String> {
            val targetIds = ArrayList<String>()
            rongModels.forEach {
                targetIds.add(it.conversation.targetId)
            }
            return targetIds
        }
    }

    private object UserInfoMapper : Function<List<IMUserInfo>, HashMap<String, IMUserInfo>> {
        override fun apply(userInfos: List<IMUserInfo>): HashMap<String, IMUserInfo> =
            toUserInfoMap(userInfos)

        /**
         * If two infos share a uid, the later one overwrites the earlier one in the map.
         */
        private fun toUserInfoMap(userInfos: List<IMUserInfo>): HashMap<String, IMUserInfo> {
            val userInfoMap = HashMap<String, IMUserInfo>()
            for (userInfo in userInfos) {
                val uid = userInfo.uid
                userInfoMap[uid] = userInfo
            }
            return userInfoMap
        }
    }

    private class UserInfoAssigner(private val rongModels: List<RongModel>) :
        Consumer<HashMap<String, IMUserInfo>> {
        override fun accept(t: HashMap<String, IMUserInfo>?) {
            assignUserInfos(t)
        }

        /**
         * A uid missing from this batch keeps its earlier info and logs a warning. In the
         * cached-then-network flow, the first batch therefore logs warnings for uids that arrive
         * later. The !! throws if the map is null.
         */
        private fun assignUserInfos(userInfoMap: HashMap<String, IMUserInfo>?) {
            for (rongModel in rongModels) {
                val userInfo = userInfoMap!![rongModel.conversation.targetId]
                if (userInfo != null)
                    rongModel.userInfo = userInfo
                else
                    Logger.warn(
                        TAG,
                        "从服务器未加载到：${rongModel.conversation.targetId} 的信息",
                        true
                    )
            }
        }
    }

    private class RongModelListSupplier(private val rongModels: List<RongModel>) :
        Function<HashMap<String, IMUserInfo>, List<RongModel>> {
        /**
         * Returns the caller's own list, whose elements have just been changed in place.
         */
        override fun apply(ignored: HashMap<String, IMUserInfo>): List<RongModel> = rongModels
    }

    private class SaveUserInfoConsumer(private val rongModel: RongModel) : Consumer<IMUserInfo> {
        override fun accept(userInfo: IMUserInfo) {
            // Writes the freshly fetched info onto the model; the save to the store already
            // happened inside forceUpdateUserInfo.
            rongModel.userInfo = userInfo
        }
    }

    private class ReturnRongModelMapper(private val rongModel: RongModel) :
        Function<IMUserInfo, RongModel> {
        override fun apply(ignored: IMUserInfo): RongModel = rongModel
    }

    companion object {
        private const val TAG = "UserInfosUpdater"
    }
}
