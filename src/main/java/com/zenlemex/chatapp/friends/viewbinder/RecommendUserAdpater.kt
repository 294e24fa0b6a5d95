/*
 * Fills the recommend popup's grid from a fixed list of users, one avatar and nickname per cell.
 * The list is used as given and is never copied or changed here. Item ids are simply positions.
 */
package com.zenlemex.chatapp.friends.viewbinder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.gj.basemodule.image.ImageLoader
import com.zenlemex.chatapp.friends.model.RecommendUserBean
import com.zhima.rrzb.R

/** The users of the recommend popup's grid: avatar and nickname. */
class RecommendUserAdpater(private val context: Context, private val users: List<RecommendUserBean>) : BaseAdapter() {

    override fun getCount(): Int = users.size

    override fun getItem(position: Int): RecommendUserBean = users[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Reuses the recycled cell when the grid hands one back, so the layout is inflated only
        // for new cells; both fields are rebound every time.
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.item_recommend_user, parent, false)
        val user = users[position]
        ImageLoader.getInstance().loadImage(context, view.findViewById<ImageView>(R.id.ivAvatar), user.headPic,
            R.drawable.bg_user_default, R.drawable.bg_user_default)
        view.findViewById<TextView>(R.id.tvNickName).text = user.nickname
        return view
    }
}
