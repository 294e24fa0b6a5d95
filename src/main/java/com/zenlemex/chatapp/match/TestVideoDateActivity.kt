/*
 * Test screen that hosts a VideoDateFragment in containerVideoDate. getLayoutId supplies the
 * layout and setupFragment fills its container. start opens the screen from any Context.
 */
package com.zenlemex.chatapp.match

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.gj.basemodule.base.BaseMFragmentActivity
import com.gj.basemodule.utils.FragmentUtils
import com.zenlemex.chatapp.match.fragment.VideoDateFragment
import com.zhima.rrzb.R

/** Test screen of the video-date grid. */
class TestVideoDateActivity : BaseMFragmentActivity() {

    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, TestVideoDateActivity::class.java))
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_test_video_date

    override fun initData(savedInstanceState: Bundle?) {
    }

    override fun setupFragment() {
        // Reuses a VideoDateFragment already in containerVideoDate, such as one restored after
        // recreation.
        var fragment = supportFragmentManager.findFragmentById(R.id.containerVideoDate) as? VideoDateFragment
        if (fragment == null) {
            // No fragment in the container yet, so a new one is made.
            fragment = VideoDateFragment()
        }
        // Runs for a reused and a new fragment alike.
        FragmentUtils.replaceFragment(supportFragmentManager, fragment, R.id.containerVideoDate)
    }
}
