/*
 * Watches the IM connection status, turns it into ConversationUpdate callbacks and retries the
 * connection after failures. start() reports the current status and then registers the listener;
 * stop() unregisters it and cancels both timers. Two one-shot timers drive recovery: a 60-second
 * timeout that reports failure unless CONNECTED cancels it first, and a reconnect timer that calls
 * connect(). Each timer's disposable also marks it as pending, so repeated status events never
 * stack timers.
 */
package com.gj.rong.conversations.im

import com.lormedex.calridex.common.RxSchedulers
import com.gj.rong.observer.BaseObserver
import com.gj.basemodule.model.UserInfoConfig
import com.gj.rong.IMManager
import com.gj.rong.R
import com.gj.rong.conversations.ConversationUpdate
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.rong.imlib.RongIMClient
import io.rong.imlib.RongIMClient.ConnectCallback
import io.rong.imlib.RongIMClient.ConnectionStatusListener
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus
import io.rong.imlib.RongIMClient.ErrorCode
import java.util.concurrent.TimeUnit
import tv.zenlemex.core.log.Logger
import tv.zenlemex.core.util.CommonUtils

/**
 * 服务器连接的监听与处理
 */
internal class ConnectionStatusHandler(private val statusCallback: (update: ConversationUpdate) -> Unit) {

    companion object {
        private const val TAG = "ConnectionStatusHandler"
    }

    /**
     * Non-null while a reconnect timer is pending; scheduleReconnect returns early in that case.
     */
    private var reconnectDisposable: Disposable? = null
    /**
     * Non-null while the connect timeout is pending; the timeout is cancelled only by CONNECTED or
     * stop().
     */
    private var connectTimeoutDisposable: Disposable? = null

    /**
     * Null statuses are dropped; only non-null ones reach onConnectionStatusChanged.
     */
    private val statusListener = ConnectionStatusListener {
        it?.let { status -> this.onConnectionStatusChanged(status) }
    }

    fun start() {
        val currentConnectionStatus = RongIMClient.getInstance().currentConnectionStatus
        onConnectionStatusChanged(currentConnectionStatus)
        IMManager.getInstance().addConnectionStatusListener(statusListener)
    }

    fun stop() {
        IMManager.getInstance().removeConnectionStatusListener(statusListener)
        disposeReconnect()
        disposeConnectTimeout()
    }

    /**
     * Example: DISCONNECTED at 0 s starts the timeout and a reconnect at 10 s; if that attempt
     * errors, another follows at about 15 s; without CONNECTED by 60 s, the failure update is
     * sent. Statuses in the else branch change nothing and leave any running timers as they are.
     */
    fun onConnectionStatusChanged(status: ConnectionStatus) {
        Logger.info(TAG, "IM 服务器的状态: ${status.message}")
        when (status) {
            ConnectionStatus.CONNECTED -> {
                disposeReconnect()
                disposeConnectTimeout()
                statusCallback(ConversationUpdate(true, null))
            }
            ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT -> {
                statusCallback(ConversationUpdate(false, CommonUtils.getString(R.string.im_kicked_offline)))
            }
            ConnectionStatus.DISCONNECTED,
            ConnectionStatus.TOKEN_INCORRECT,
            ConnectionStatus.SERVER_INVALID,
            ConnectionStatus.CONN_USER_BLOCKED -> {
                scheduleConnectTimeout(60)
                scheduleReconnect(10)
            }
            // Only the timeout starts here; no reconnect timer is scheduled for this status.
            ConnectionStatus.NETWORK_UNAVAILABLE -> {
                scheduleConnectTimeout(60)
            }
            else -> {
            }
        }
    }

    private fun scheduleReconnect(delay: Long) {
        if (null != reconnectDisposable) {
            return
        }

        Observable.timer(delay, TimeUnit.SECONDS)
                .compose(RxSchedulers.applySchedulers())
                .doOnSubscribe { disposable -> reconnectDisposable = disposable }
                .subscribe(object : BaseObserver<Long>() {
                    override fun onError(e: Throwable) {
                        disposeReconnect()
                    }

                    // The field is cleared before connect(), so a failed attempt's
                    // scheduleReconnect(5) passes the pending guard.
                    override fun onComplete() {
                        disposeReconnect()
                        connect()
                    }
                })
    }

    private fun scheduleConnectTimeout(delay: Long) {
        if (null != connectTimeoutDisposable) {
            return
        }
        Observable
                .timer(delay, TimeUnit.SECONDS)
                .doOnSubscribe { disposable -> connectTimeoutDisposable = disposable }
                .compose(RxSchedulers.applySchedulers())
                .subscribe(object : BaseObserver<Long>() {
                    override fun onError(e: Throwable) {
                        disposeConnectTimeout()
                    }

                    // Clearing the field lets a later failure status start a fresh timeout.
                    override fun onComplete() {
                        disposeConnectTimeout()
                        statusCallback(ConversationUpdate(false, CommonUtils.getString(R.string.im_server_connect_failed)))
                    }
                })
    }

    private fun connect() {
        // onSuccess and onTokenIncorrect do nothing, so only onError leads to another attempt.
        IMManager.getInstance().connect(UserInfoConfig.getInstance().ryToken,
                object : ConnectCallback() {
                    override fun onSuccess(t: String?) {
                    }

                    override fun onError(errorCode: ErrorCode?) {
                        //连接失败，尝试重连
                        scheduleReconnect(5)
                    }

                    override fun onTokenIncorrect() {

                    }
                })
    }

    /**
     * Disposing and then nulling keeps the pending guard in step with the timer's real state.
     */
    private fun disposeConnectTimeout() {
        connectTimeoutDisposable?.dispose()
        connectTimeoutDisposable = null
    }

    private fun disposeReconnect() {
        reconnectDisposable?.dispose()
        reconnectDisposable = null
    }
}
