/*
 * Binds one friends tab's users to RecyclerView rows and forwards taps to two optional listeners.
 * OnUserClickListener handles opening a user and saying hello; OnVoiceClickListener handles voice
 * intros and rows coming into and out of view. Greeting is a two-step change: markGreeted updates
 * the beans and updateGreetState redraws their rows. The voice animation is split the same way: a
 * voice tap only records the row, then the owner calls startVoiceAnimation once playback begins
 * and stopVoiceAnimation when it ends.
 */
package com.zenlemex.chatapp.friends.viewbinder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.gj.basemodule.image.ImageLoader
import com.zenlemex.chatapp.friends.model.FriendsUserBean
import com.zhima.rrzb.R

/**
 * The users of one friends list: a row opens the user, its button says hello (then shows the user
 * as greeted) and its voice icon plays the voice intro (animated while it plays).
 */
class FriendsListAdapter(private val activity: FragmentActivity, private val tabId: Int) :
    RecyclerView.Adapter<FriendsListAdapter.Holder>() {

    interface OnUserClickListener {
        fun onItemClick(userBean: FriendsUserBean)

        fun onSayHelloClick(userBean: FriendsUserBean)
    }

    /**
     * onItemShown and onItemHidden follow rows attaching to and leaving the window; on a row tap,
     * onItemSelected comes before onItemClick.
     */
    interface OnVoiceClickListener {
        fun onVoiceClick(bean: FriendsUserBean, position: Int)

        fun onItemSelected(position: Int)

        fun onItemShown(bean: FriendsUserBean)

        fun onItemHidden(bean: FriendsUserBean)
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivAvatar: ImageView = itemView.findViewById(R.id.ivAvatar)
        val tvNickName: TextView = itemView.findViewById(R.id.tvNickName)
        val tvAge: TextView = itemView.findViewById(R.id.tvAge)
        val ivVoice: ImageView = itemView.findViewById(R.id.ivVoice)
        val btnSayHello: Button = itemView.findViewById(R.id.btnSayHello)
    }

    /**
     * The adapter's own copy: setData and addData copy the given items, so later changes to the
     * caller's list do not reach the rows.
     */
    private val users = ArrayList<FriendsUserBean>()
    private var userClickListener: OnUserClickListener? = null
    private var voiceClickListener: OnVoiceClickListener? = null
    /**
     * Row of the last voice tap; it stays set after playback so startVoiceAnimation can pick it
     * up.
     */
    private var voicePosition = RecyclerView.NO_POSITION
    /**
     * Row whose voice icon is drawn selected (animated); NO_POSITION when nothing plays.
     */
    private var playingPosition = RecyclerView.NO_POSITION

    fun setOnUserClickListener(listener: OnUserClickListener) {
        userClickListener = listener
    }

    fun setOnVoiceClickListener(listener: OnVoiceClickListener) {
        voiceClickListener = listener
    }

    fun setData(data: MutableList<FriendsUserBean>) {
        users.clear()
        users.addAll(data)
        // A new list drops the playing mark, since the old index may now point at another user.
        playingPosition = RecyclerView.NO_POSITION
        notifyDataSetChanged()
    }

    fun addData(data: MutableList<FriendsUserBean>) {
        val start = users.size
        users.addAll(data)
        // Only the appended range is redrawn; e.g. 20 users plus 10 more inserts rows 20 to 29.
        notifyItemRangeInserted(start, data.size)
    }

    override fun getItemCount(): Int = users.size

    /** Marks the users with these ids as greeted. */
    fun markGreeted(ids: Array<String>) {
        // Only changes the beans; no row is redrawn until updateGreetState is called with the same
        // ids.
        users.filter { it.uid in ids }.forEach { it.greeted = true }
    }

    /** Redraws the greet button of the users with these ids. */
    fun updateGreetState(ids: Array<String>) {
        // Redraws each row whose uid is among ids; an id not in the list changes nothing.
        users.forEachIndexed { index, user -> if (user.uid in ids) notifyItemChanged(index) }
    }

    /** Animates the voice icon of the row whose voice was tapped last. */
    fun startVoiceAnimation() {
        playingPosition = voicePosition
        // Redraws that row so onBindViewHolder sets its icon selected.
        notifyItemChanged(playingPosition)
    }

    fun stopVoiceAnimation() {
        val old = playingPosition
        playingPosition = RecyclerView.NO_POSITION
        // Nothing was playing, so no row needs redrawing.
        if (old != RecyclerView.NO_POSITION) {
            notifyItemChanged(old)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(activity).inflate(R.layout.item_friend_user, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val user = users[position]
        ImageLoader.getInstance().loadImage(activity, holder.ivAvatar, user.headPic,
            R.drawable.bg_user_default, R.drawable.bg_user_default)
        holder.tvNickName.text = user.nickname
        holder.tvAge.text = user.age.toString()
        holder.ivVoice.visibility = if (user.audioUrl.isNullOrEmpty()) View.GONE else View.VISIBLE
        // The selected state drives the icon's animation; every other row is reset here, which
        // matters because holders are reused.
        holder.ivVoice.isSelected = position == playingPosition
        // A greeted user's button is disabled, so hello can be said only once per bean.
        holder.btnSayHello.isEnabled = !user.greeted
        holder.btnSayHello.setText(if (user.greeted) R.string.greeted else R.string.say_hello)
        // The listeners read adapterPosition at tap time rather than the bound position, so a row
        // that moved since binding reports its current index.
        holder.itemView.setOnClickListener {
            voiceClickListener?.onItemSelected(holder.adapterPosition)
            userClickListener?.onItemClick(user)
        }
        holder.btnSayHello.setOnClickListener { userClickListener?.onSayHelloClick(user) }
        holder.ivVoice.setOnClickListener {
            voicePosition = holder.adapterPosition
            voiceClickListener?.onVoiceClick(user, voicePosition)
        }
    }

    /**
     * A holder whose item is gone (NO_POSITION) reports nothing, which keeps users[position] in
     * range.
     */
    override fun onViewAttachedToWindow(holder: Holder) {
        val position = holder.adapterPosition
        if (position != RecyclerView.NO_POSITION) {
            voiceClickListener?.onItemShown(users[position])
        }
    }

    override fun onViewDetachedFromWindow(holder: Holder) {
        val position = holder.adapterPosition
        if (position != RecyclerView.NO_POSITION) {
            voiceClickListener?.onItemHidden(users[position])
        }
    }
}
