/*
 * Binds one VideoDateBean to a cell of the video-date grid for the MultiType adapter.
 * onCreateViewHolder inflates item_video_date and Holder caches its three views; onBindViewHolder
 * then fills them from the bean. The price is formatted through the video_date_price string.
 */
package com.zenlemex.chatapp.match

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gj.basemodule.image.ImageLoader
import com.zenlemex.chatapp.friends.model.VideoDateBean
import com.zhima.rrzb.R
import me.drakeet.multitype.ItemViewBinder

/** One user of the video-date grid: avatar, nickname and price. */
class VideoDateBinder : ItemViewBinder<VideoDateBean, VideoDateBinder.Holder>() {

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivAvatar: ImageView = itemView.findViewById(R.id.ivAvatar)
        val tvNickName: TextView = itemView.findViewById(R.id.tvNickName)
        val tvPrice: TextView = itemView.findViewById(R.id.tvPrice)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup) =
        Holder(inflater.inflate(R.layout.item_video_date, parent, false))

    override fun onBindViewHolder(holder: Holder, item: VideoDateBean) {
        ImageLoader.getInstance().loadImage(holder.itemView.context, holder.ivAvatar, item.headPic,
            R.drawable.bg_user_default, R.drawable.bg_user_default)
        holder.tvNickName.text = item.nickname
        // The int price is passed as a format argument, so video_date_price must hold one integer
        // placeholder; e.g. price 30 puts 30 in its place.
        holder.tvPrice.text = holder.itemView.context.getString(R.string.video_date_price, item.price)
    }
}
