/*
 * Hosts a FriendsFragmentBase in containerFriends, and first starts a config load when no business
 * tabs are known yet. initData does nothing.
 */
package com.zenlemex.chatapp.friends

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.gj.basemodule.base.BaseMFragmentActivity
import com.gj.basemodule.utils.FragmentUtils
import com.zenlemex.chatapp.friends.fragments.FriendsFragmentBase
import com.zenlemex.login.model.MFConfig
import com.zhima.rrzb.R

/** Test screen of the friends tab. */
class TestFriendsActivity : BaseMFragmentActivity() {

    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, TestFriendsActivity::class.java))
        }
    }

    /**
     * This layout must contain the containerFriends view the fragment goes into.
     */
    override fun getLayoutId(): Int = R.layout.activity_test_friends

    override fun initData(savedInstanceState: Bundle?) {
    }

    override fun setupFragment() {
        // The tabs come with the configuration; the fragment rebuilds them when it arrives.
        if (MFConfig.getInstance().businessTabs.isEmpty()) {
            MFConfig.getInstance().load()
        }
        // Reuses a FriendsFragmentBase already in containerFriends, such as one restored after
        // recreation.
        var fragment = supportFragmentManager.findFragmentById(R.id.containerFriends) as? FriendsFragmentBase
        // A new FriendsFragmentBase is made only when the container is empty or holds a fragment
        // of another type.
        if (fragment == null) {
            fragment = FriendsFragmentBase()
        }
        FragmentUtils.replaceFragment(supportFragmentManager, fragment, R.id.containerFriends)
    }
}
