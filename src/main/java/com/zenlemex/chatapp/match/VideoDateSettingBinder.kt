/*
 * Binds the dating switch row, whose item is a plain Boolean: true shows video_date_on with the
 * text selected, false shows video_date_off. The row never flips itself. A tap only calls
 * onToggle, and the new value appears when the owner rebinds the item.
 */
package com.zenlemex.chatapp.match

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zhima.rrzb.R
import me.drakeet.multitype.ItemViewBinder

/** The dating switch row: shows whether video dating is on; a tap calls onToggle. */
class VideoDateSettingBinder(private val onToggle: () -> Unit) :
    ItemViewBinder<Boolean, VideoDateSettingBinder.Holder>() {

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvDatingState: TextView = itemView.findViewById(R.id.tvDatingState)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup) =
        Holder(inflater.inflate(R.layout.item_video_date_setting, parent, false))

    override fun onBindViewHolder(holder: Holder, item: Boolean) {
        holder.tvDatingState.setText(if (item) R.string.video_date_on else R.string.video_date_off)
        holder.tvDatingState.isSelected = item
        // Set on every bind, replacing the previous listener of a reused holder.
        holder.itemView.setOnClickListener { onToggle() }
    }
}
