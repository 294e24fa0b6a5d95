/*
 * Lists chat rooms in a RecyclerView fed by ChatSquarePresenter through the RefreshView callbacks.
 * Each time the fragment is shown, it starts a refresh with the spinner on. onDataLoaded replaces
 * or appends rows, and onLoadFailed only stops the spinner. The base fragment drives the setup
 * hooks; initViews reads the presenter, so initPresenterAndListener has to run first.
 */
package com.gj.rong.fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.calridex.audiochat.onevone.presenter.OVOBaseRefreshPresenter
import com.gj.basemodule.base.BaseKotlinFragment
import com.gj.rong.R
import com.gj.rong.model.ChatSquareModel
import com.gj.rong.presenter.ChatSquarePresenter
import com.gj.rong.room.ChatRoomActivity
import me.drakeet.multitype.ItemViewBinder
import me.drakeet.multitype.MultiTypeAdapter
import tv.zenlemex.core.util.CommonUtils

/** The chat square: the rooms one can enter, with pull to refresh; a tap enters the room. */
class ChatSquareFragment : BaseKotlinFragment(), OVOBaseRefreshPresenter.RefreshView<ChatSquareModel> {

    private lateinit var presenter: ChatSquarePresenter
    private lateinit var refreshLayout: SwipeRefreshLayout
    private val rooms = ArrayList<ChatSquareModel>()
    /**
     * The adapter wraps the rooms list itself, so rows change by editing rooms and then calling
     * notifyDataSetChanged.
     */
    private val adapter = MultiTypeAdapter(rooms)

    override fun getLayoutResId(): Int = R.layout.fragment_chat_square

    override fun initPresenterAndListener() {
        presenter = ChatSquarePresenter(this)
    }

    override fun initViews() {
        refreshLayout = mRootView.findViewById(R.id.refresh_layout)
        // The presenter decides whether pull to refresh is allowed; the lateinit presenter must
        // already be set here, or this line throws.
        refreshLayout.isEnabled = presenter.isRefreshEnabled
        adapter.register(ChatSquareModel::class.java, RoomBinder())
        mRootView.findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@ChatSquareFragment.adapter
        }
    }

    override fun bindListeners() {
        refreshLayout.setOnRefreshListener { presenter.refresh() }
    }

    override fun onFragmentShow(savedInstanceState: android.os.Bundle?) {
        // Every showing reloads from the first page with the spinner on.
        refreshLayout.isRefreshing = true
        presenter.refresh()
    }

    override fun onDataLoaded(data: List<ChatSquareModel>, refresh: Boolean) {
        refreshLayout.isRefreshing = false
        // A refresh replaces the rows; otherwise the page is appended, so 20 rooms plus a page of
        // 10 gives 30.
        if (refresh) {
            rooms.clear()
        }
        rooms.addAll(data)
        adapter.notifyDataSetChanged()
    }

    override fun onLoadFailed(refresh: Boolean) {
        // Rows already shown stay.
        refreshLayout.isRefreshing = false
    }

    private class RoomBinder : ItemViewBinder<ChatSquareModel, RecyclerView.ViewHolder>() {
        /**
         * A plain ViewHolder; its views are looked up again on each bind.
         */
        override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder =
                object : RecyclerView.ViewHolder(inflater.inflate(R.layout.item_chat_square, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: ChatSquareModel) {
            holder.itemView.findViewById<TextView>(R.id.tvName).text = item.name
            // The room_member_count string formats memberCount into the label.
            holder.itemView.findViewById<TextView>(R.id.tvCount).text =
                    CommonUtils.getString(R.string.room_member_count, item.memberCount)
            // The listener is set on every bind, so a recycled row opens the room it now shows.
            holder.itemView.setOnClickListener { v: View -> ChatRoomActivity.start(v.context, item.roomId) }
        }
    }
}
