/*
 * Pairs each friends-list fragment with a tab label for the indicator. The page count comes from
 * the fragments list, while each label is the name of the business tab at the same index. Both
 * lists must have the same length and order, or a tab shows the wrong name or indexing fails.
 */
package com.zenlemex.chatapp.friends

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.shizhefei.view.indicator.IndicatorViewPager
import com.zenlemex.chatapp.friends.fragments.FriendInternalFragment
import com.zenlemex.login.model.MFConfig
import tv.zenlemex.core.util.CommonUtils

/** One page per friends list; its tab is a TextView with the business tab's name. */
class FriendPagerAdapter(
    private val context: Context,
    fragmentManager: FragmentManager,
    private val fragments: MutableList<FriendInternalFragment>
) : IndicatorViewPager.IndicatorFragmentPagerAdapter(fragmentManager) {

    override fun getCount(): Int = fragments.size

    override fun getViewForTab(position: Int, convertView: View?, container: ViewGroup?): View {
        // Reuses the recycled view when it is a TextView; otherwise it makes a new one.
        val tab = convertView as? TextView ?: TextView(context)
        tab.text = MFConfig.getInstance().businessTabs[position].name
        tab.gravity = Gravity.CENTER
        val padding = CommonUtils.dp2px(12f)
        tab.setPadding(padding, 0, padding, 0)
        tab.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return tab
    }

    override fun getFragmentForPage(position: Int): Fragment = fragments[position]
}
