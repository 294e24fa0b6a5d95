/*
 * Binds ConversationListViewModel to the list screen. Its Rx streams feed the rows, the refresh
 * spinner and the empty view, and end when the view is destroyed. Its LiveData streams drive the
 * connection banner, the read-all count, opening a chat and opening a room. User gestures go back
 * as view model calls: refresh, read all, load more at the end, the long-press actions, and taps
 * on rows or avatars. Loading is switched on only between onResume and onPause.
 */
package com.gj.rong.conversations

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.gj.basemodule.base.BaseKotlinFragment
import com.gj.basemodule.image.ImageLoader
import com.gj.rong.R
import com.gj.rong.bean.RongModel
import com.gj.rong.conversation.ConversationActivity
import com.gj.rong.room.ChatRoomActivity
import com.gj.rong.conversation.MessageConvertor
import com.gj.rong.conversations.viewmodel.ConversationListViewModel
import com.gj.rong.utils.isValidPreview
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import me.drakeet.multitype.ItemViewBinder
import me.drakeet.multitype.MultiTypeAdapter
import tv.zenlemex.core.util.CommonUtils

/**
 * The conversation list: a row per conversation (partner, preview, unread count), the IM
 * connection banner, "read all" with the total unread count, pull to refresh and loading of older
 * rows at the end. A tap opens the chat, a long press offers the row's actions, a tap on the avatar
 * asks for the partner's room.
 */
class ConversationListFragment : BaseKotlinFragment() {

    private lateinit var viewModel: ConversationListViewModel
    private val adapter = MultiTypeAdapter()

    override fun getLayoutResId(): Int = R.layout.fragment_conversation_list

    override fun initPresenterAndListener() {
        // Scoped to this fragment, so the view model and its state outlive a recreated view but
        // not the fragment.
        viewModel = ViewModelProvider(this).get(ConversationListViewModel::class.java)
    }

    override fun initViews() {
        // RongModel is the only registered type, so every item in ConversationsData must be a
        // RongModel for MultiType to find a binder.
        adapter.register(RongModel::class.java, ConversationBinder())
        val list = mRootView.findViewById<RecyclerView>(R.id.rvConversations)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
    }

    override fun bindListeners() {
        val refreshLayout = mRootView.findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
        refreshLayout.setOnRefreshListener { viewModel.refreshConversations() }
        mRootView.findViewById<View>(R.id.tvReadAll).setOnClickListener { viewModel.clearUnread() }
        mRootView.findViewById<RecyclerView>(R.id.rvConversations).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val manager = recyclerView.layoutManager as LinearLayoutManager
                // Checked on each downward scroll step while the last row is in view, so one swipe
                // can call loadMore several times. dy > 0 skips upward scrolls and the zero-dy
                // call after layout. Example: with 20 rows, last visible index 19 equals 20 - 1,
                // so it loads.
                if (dy > 0 && manager.findLastVisibleItemPosition() == adapter.itemCount - 1) viewModel.loadMore()
            }
        })
    }

    override fun onFragmentShow(savedInstanceState: android.os.Bundle?) {
        // Tied to the view's lifecycle, so these subscriptions stop when the view is destroyed
        // even while the fragment lives on.
        val scope = AndroidLifecycleScopeProvider.from(viewLifecycleOwner, Lifecycle.Event.ON_DESTROY)
        viewModel.conversationsStream.`as`(AutoDispose.autoDisposable(scope)).subscribe { data ->
            adapter.items = data.items
            adapter.notifyDataSetChanged()
        }
        viewModel.adapterUiStream.`as`(AutoDispose.autoDisposable(scope)).subscribe { state ->
            mRootView.findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = state.refreshing
            mRootView.findViewById<View>(R.id.tvEmpty).visibility = if (state.empty) View.VISIBLE else View.GONE
        }
        viewModel.conversationUpdateStream.observe(viewLifecycleOwner, Observer { update ->
            val banner = mRootView.findViewById<TextView>(R.id.tvConnection)
            // Hidden while connected, otherwise showing the update's message; a null message shows
            // as empty text.
            banner.visibility = if (update.connected) View.GONE else View.VISIBLE
            banner.text = update.message
        })
        viewModel.unreadCountStream.observe(viewLifecycleOwner, Observer { count ->
            mRootView.findViewById<TextView>(R.id.tvReadAll).text = getString(R.string.conv_read_all, count)
        })
        viewModel.rongModelStream.observe(viewLifecycleOwner, Observer { model ->
            ConversationActivity.start(requireContext(), model)
        })
        viewModel.conversationResultStream.observe(viewLifecycleOwner, Observer { result ->
            if (result.success) ChatRoomActivity.start(requireContext(), result.roomData?.rid)
            else CommonUtils.showToast(result.message)
        })
        viewModel.observeUnreadCount()
    }

    override fun onResume() {
        super.onResume()
        // The view model hears of every resume and pause, so it knows whether the list is in the
        // foreground.
        viewModel.setLoadingEnabled(true)
    }

    override fun onPause() {
        super.onPause()
        viewModel.setLoadingEnabled(false)
    }

    private fun showActions(model: RongModel) {
        // The first action follows the pin state: a pinned row offers unpin and calls
        // setTop(model, false), an unpinned one the opposite.
        val top = model.conversation.isTop
        val actions = arrayOf(
            getString(if (top) R.string.conv_cancel_top else R.string.conv_set_top),
            getString(R.string.conv_delete),
            getString(R.string.conv_clear_messages),
            getString(R.string.conv_hide)
        )
        AlertDialog.Builder(requireContext()).setItems(actions) { _, which ->
            when (which) {
                0 -> viewModel.setTop(model, !top)
                1 -> viewModel.deleteRongModel(model)
                2 -> viewModel.clearConversation(model.conversation)
                3 -> viewModel.hideRongModel(model)
            }
        }.show()
    }

    private inner class ConversationBinder : ItemViewBinder<RongModel, ConversationBinder.Holder>() {
        inner class Holder(view: View) : RecyclerView.ViewHolder(view) {
            val avatar: ImageView = view.findViewById(R.id.ivAvatar)
            val name: TextView = view.findViewById(R.id.tvName)
            val content: TextView = view.findViewById(R.id.tvContent)
            val unread: TextView = view.findViewById(R.id.tvUnread)
        }

        override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder =
            Holder(inflater.inflate(R.layout.item_conversation, parent, false))

        override fun onBindViewHolder(holder: Holder, item: RongModel) {
            val conversation = item.conversation
            val userInfo = item.userInfo
            // Without user info the name falls back to the target id, and the loader gets a null
            // URL with the default drawable as placeholder and error image.
            holder.name.text = userInfo?.nickname ?: conversation.targetId
            ImageLoader.getInstance().loadImage(holder.itemView.context, holder.avatar, userInfo?.headPic,
                R.drawable.bg_user_default, R.drawable.bg_user_default)
            val latest = conversation.latestMessage
            // A latest message that fails isValidPreview shows an empty preview and never reaches
            // MessageConvertor.
            holder.content.text = if (latest.isValidPreview) MessageConvertor.buildConversationText(holder.content, latest).content else ""
            val count = conversation.unreadMessageCount
            holder.unread.visibility = if (count > 0) View.VISIBLE else View.GONE
            holder.unread.text = count.toString()
            // Listeners are set again on every bind because holders are recycled. A row without
            // user info ignores taps, since selectRongModel takes the partner as non-null.
            holder.itemView.setOnClickListener { userInfo?.let { viewModel.selectRongModel(item, it) } }
            holder.itemView.setOnLongClickListener {
                showActions(item)
                true
            }
            // The avatar's own listener takes the tap, so it does not also reach the row's
            // open-chat listener.
            holder.avatar.setOnClickListener { viewModel.loadRoom(item) }
        }
    }
}
