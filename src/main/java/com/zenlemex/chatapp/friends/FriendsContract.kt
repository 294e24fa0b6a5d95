/*
 * Declares the calls between FriendsPresenter and its two views. BaseView holds the dialogs and
 * results both views share, and FriendsView and IView add their own. Each view receives its
 * presenter through setPresenter when the presenter is constructed. The presenter casts its view
 * per request, so a view must implement the interface of the requests it triggers.
 */
package com.zenlemex.chatapp.friends

import androidx.lifecycle.LifecycleOwner
import com.gj.basemodule.base.BaseMFragmentActivity
import com.zenlemex.chatapp.friends.model.FriendsUserBean
import com.zenlemex.chatapp.friends.model.PickupResult
import com.zenlemex.chatapp.friends.model.RecommendUserBean
import com.zenlemex.chatapp.model.FriendGiftModel

/**
 * The friends screen's two view/presenter pairs, both served by one FriendsPresenter: the tab
 * around the lists (FriendsView) and one list (IView).
 */
interface FriendsContract {

    /** What both views show for the presenter. */
    interface BaseView {
        fun getLifecycleOwner(): LifecycleOwner

        fun getBaseActivity(): BaseMFragmentActivity

        fun showFirstRechargeDialog(img: String)

        fun showNoBalanceDialog(url: String)

        fun showEditProfileDialog(msg: String)

        fun showAvatarAuditDialog()

        fun showRequestError(code: Int, msg: String?)

        fun showTaskReward(id: String)

        /**
         * ids are the greeted users, messages the greetings that were sent, and delay is in ms, as
         * PickupResult gives it.
         */
        fun onPickupSuccess(ids: Array<String>, messages: List<PickupResult.MessageBean>, delay: Long)
    }

    interface FriendsView : BaseView {
        fun setPresenter(presenter: FriendsPresenterContract?)

        fun refreshBanners()

        fun enqueueGift(gift: FriendGiftModel)

        fun onRecommendUsers(user: MutableList<RecommendUserBean>)
    }

    interface FriendsPresenterContract {
        fun loadData()

        fun refreshData()

        fun requestRecommendUsers()

        fun getBanners(): List<com.lormedex.calridex.home.model.BannerBean>?
    }

    interface IView : BaseView {
        fun setPresenter(presenter: IPresenter?)

        /**
         * A false success comes with an empty list, and msg holds the error text.
         */
        fun showFriends(page: Int, success: Boolean, data: MutableList<FriendsUserBean>, msg: String?)
    }

    interface IPresenter {
        fun loadFriends(page: Int, tabId: Int)

        fun sayHello(uids: Array<String>)
    }
}
