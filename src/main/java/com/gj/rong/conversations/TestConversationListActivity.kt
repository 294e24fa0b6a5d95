/*
 * Screen that hosts a ConversationListFragment in its containerList view. setupFragment reuses any
 * instance already attached there. initData and initListeners are left empty.
 */
package com.gj.rong.conversations

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.gj.basemodule.base.BaseMFragmentActivity
import com.gj.basemodule.utils.FragmentUtils
import com.gj.rong.R

class TestConversationListActivity : BaseMFragmentActivity() {

    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, TestConversationListActivity::class.java))
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_test_conversation_list

    override fun initData(savedInstanceState: Bundle?) {
    }


    override fun initListeners() {
    }

    override fun setupFragment() {
        // The safe cast yields null when the container is empty or holds another fragment type, so
        // a fresh fragment is created in those cases.
        var fragment = supportFragmentManager.findFragmentById(R.id.containerList) as? ConversationListFragment
        if (fragment == null) {
            fragment = ConversationListFragment()
        }
        FragmentUtils.replaceFragment(supportFragmentManager, fragment, R.id.containerList)
    }
}
