/*
 * Asks the chat repository whether the current user may chat with the given user, runs the
 * caller's block only when the result grants that privilege, and otherwise shows the result's
 * message as a toast. Each request's subscription goes into one CompositeDisposable, so dispose()
 * cancels pending checks, and any check started afterwards is disposed as soon as it subscribes.
 */
package com.gj.rong.conversations.im

import com.gj.basemodule.db.model.IMUserInfo
import com.gj.rong.bean.ChatPermissionResult
import com.gj.rong.repository.ChatRepository
import com.gj.rong.observer.BaseObserver
import io.reactivex.disposables.CompositeDisposable
import tv.zenlemex.core.log.Logger
import tv.zenlemex.core.util.CommonUtils

/**
 * 聊天权限检测入口
 */
internal class ChatPermissionChecker {

    companion object {
        private const val TAG = "ChatPermissionChecker"
    }

    private val compositeDisposable: CompositeDisposable = CompositeDisposable()

    fun checkChatPermission(userInfo: IMUserInfo, block: () -> Unit) {
        ChatRepository.getInstance()
                .checkChatPermission(userInfo.uid)
                .doOnSubscribe { t -> compositeDisposable.add(t) }
                .subscribe(ChatPermissionObserver(userInfo, block))
    }

    fun dispose() {
        compositeDisposable.dispose()
    }

    private class ChatPermissionObserver(
            private val info: IMUserInfo,
            private val block: () -> Unit)
        : BaseObserver<ChatPermissionResult>() {

        override fun onNext(t: ChatPermissionResult) {
            Logger.debug(TAG, "对直播用户 ${info.uid} 是否具备聊天权限：${t.isHaveChatPrivilege}", true)
            // A denied result stops here, so block never runs for it.
            if (!t.isHaveChatPrivilege) {
                CommonUtils.showToast(t.message)
                return
            }
            block()
        }
    }

}
