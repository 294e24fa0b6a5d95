/*
 * Shows room members in a list row. Each row holds nickname, gender and age, avatar, a patriarch
 * marker and signature. The binder inflates the row and fills it from a RoomMember. It also wires
 * a row tap to an AdapterView.OnItemClickListener, so the caller finds out which position was
 * tapped.
 */
package com.gj.rong.room.itembinder

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gj.basemodule.ui.widget.CornerImageView
import com.gj.rong.R
import com.gj.rong.room.model.RoomMember
import com.gj.rong.widget.GenderAgeTextView
import kotlinx.android.extensions.LayoutContainer
import me.drakeet.multitype.ItemViewBinder
import com.gj.basemodule.image.ImageLoader

class RoomOnlineBinder(val itemClickListener: AdapterView.OnItemClickListener): ItemViewBinder<RoomMember, RoomOnlineBinder.OnlineHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): OnlineHolder {
        return createHolder(inflater, parent)
    }

    override fun onBindViewHolder(holder: OnlineHolder, item: RoomMember) {
        fillMember(holder, item)
    }

    protected fun createHolder(inflater: LayoutInflater, parent: ViewGroup): OnlineHolder {
        val itemView = inflater.inflate(R.layout.item_room_online_member, parent, false)
        return OnlineHolder(itemView)
    }

    /**
     * The click listener is set again on each bind, and it reads the position only when tapped, so
     * it reports the row's current adapter position. The parent passed is null and the id is 0L,
     * so receivers must rely on the position and view alone.
     */
    protected fun fillMember(holder: OnlineHolder, member: RoomMember) {
        holder.bindMember(member)
        holder.itemView.setOnClickListener {
            itemClickListener?.onItemClick(null, holder.itemView, getPosition(holder), 0L)
        }
    }

    class OnlineHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer{

        /**
         * Every field is written on each bind, so nothing from a recycled row's earlier member
         * stays on screen.
         */
        fun bindMember(member: RoomMember) {
            containerView.findViewById<TextView>(R.id.tvNickname).apply {
                setText(member.nickname)
            }
            containerView.findViewById<GenderAgeTextView>(R.id.tvAge).apply {
                setAge(member.gender, member.age)
            }
            // A null or empty avatar skips the loader and sets the default drawable directly. The
            // loader uses that same drawable as placeholder and on error, so a failed load looks
            // the same as no avatar.
            if (TextUtils.isEmpty(member.avatar)) {
                containerView.findViewById<CornerImageView>(R.id.ivAvatar)
                        .setImageResource(R.drawable.bg_user_default)
            } else {
                ImageLoader.getInstance().builder().placeholder(R.drawable.bg_user_default)
                        .error(R.drawable.bg_user_default)
                        .load(member.avatar)
                        .into(itemView.context, containerView.findViewById<CornerImageView>(R.id.ivAvatar))
            }
            // Only a patriarch value of 1 shows the marker. Any other value hides it.
            containerView.findViewById<ImageView>(R.id.ivIsPatriarch).apply {
                visibility = if (member.patriarch == 1) View.VISIBLE else View.GONE
            }
            containerView.findViewById<TextView>(R.id.tvSign).apply {
                setText(member.signature)
            }
        }
    }
}
