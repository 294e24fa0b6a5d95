/*
 * Binds a FamiliarRankBean to one row of a ranked list: the row's rank, nickname, value text,
 * angel icon and avatar. The rank comes from the holder's position in the adapter, not from the
 * bean. Positions 0 to 2 show a medal image and later positions show a number. Tapping a row opens
 * OtherInfoActivity for the bean's uid. Taps are throttled through one lastClickTime field that
 * every row's listener shares.
 */
package com.zenlemex.chatapp.friends.otheruser.itembinder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.gj.basemodule.image.ImageLoader
import com.gj.basemodule.ui.widget.CornerImageView
import com.zenlemex.chatapp.friends.model.FamiliarRankBean
import com.zenlemex.chatapp.friends.otheruser.activity.OtherInfoActivity
import com.zhima.rrzb.R

import me.drakeet.multitype.ItemViewBinder

import tv.zenlemex.core.util.CommonUtils

class FamiliarRankBinder(private val context: Context) : ItemViewBinder<FamiliarRankBean, FamiliarRankBinder.FamiliarHolder>() {


    /**
     * Shared by all rows, so the 800 ms window also covers taps on different rows. It is updated
     * on every tap, even an ignored one.
     */
    var lastClickTime: Long = 0

    class FamiliarHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            // Replaces the layout params made by inflation, so the row fills the parent's width
            // and wraps its own height.
            itemView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    protected override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup) = FamiliarHolder(inflater.inflate(R.layout.item_familiar_rank, parent, false))


    protected override fun onBindViewHolder(holder: FamiliarHolder, bean: FamiliarRankBean) {
        // The position is zero-based, so the shown rank is position + 1. For example, position 4
        // shows "5".
        val position: Int =  getPosition(holder)
        // The top three ranks show a medal icon instead of the rank number
        if (position < 3) {
            holder.itemView.findViewById<ImageView>(R.id.ivRank).setVisibility(View.VISIBLE)
            holder.itemView.findViewById<TextView>(R.id.tvRank).setVisibility(View.GONE)
            when (position) {
                0 ->
                    holder.itemView.findViewById<ImageView>(R.id.ivRank).setImageResource(R.drawable.icon_others_list_1)
                1 ->
                    holder.itemView.findViewById<ImageView>(R.id.ivRank).setImageResource(R.drawable.icon_others_list_2)
                else ->
                    holder.itemView.findViewById<ImageView>(R.id.ivRank).setImageResource(R.drawable.icon_others_list_3)
            }
        } else {
            // Both rank views are set on every bind because holders are recycled. A row that
            // showed a medal before must hide it here.
            holder.itemView.findViewById<ImageView>(R.id.ivRank).setVisibility(View.GONE)
            holder.itemView.findViewById<TextView>(R.id.tvRank).setVisibility(View.VISIBLE)
            holder.itemView.findViewById<TextView>(R.id.tvRank).setText((position + 1).toString())
        }
        holder.itemView.findViewById<TextView>(R.id.tvNickName).setText(bean.nickname)
        // Angel users get the exclusive_days text, built from the value cut to an Int, the
        // have_exclusive string and days. Other users get familier_rank_value filled with the full
        // value as a string.
        if (bean.isUserIsAngel) {
            holder.itemView.findViewById<ImageView>(R.id.ivAngel).setVisibility(View.VISIBLE)
            holder.itemView.findViewById<TextView>(R.id.tvValue).setText(CommonUtils.getString(R.string.exclusive_days,
                    bean.value.toInt(), CommonUtils.getString(R.string.have_exclusive), bean.days))
        } else {
            holder.itemView.findViewById<ImageView>(R.id.ivAngel).setVisibility(View.GONE)
            holder.itemView.findViewById<TextView>(R.id.tvValue).setText(String.format(CommonUtils.getString(R.string.familier_rank_value), bean.value.toString()))
        }
        // The listener is set again on every bind, so a recycled row opens the user it now shows.
        holder.itemView.setOnClickListener { view ->
            // Ignore clicks that follow the previous one within 800 ms
            if (System.currentTimeMillis() - lastClickTime > 800) {
                OtherInfoActivity.start(context, bean.uid)
            }
            lastClickTime = System.currentTimeMillis()
        }
        ImageLoader.getInstance().loadImage(context, holder.itemView.findViewById<CornerImageView>(R.id.ivAvatar), bean.headPic,
                R.drawable.bg_user_default, R.drawable.bg_user_default)
    }
}
