/*
 * Binds AlbumBean items to image cells and loads each url into ivAvatar. A tap on a cell passes
 * that cell's adapter position to the block callback. The binder gives its context and block to
 * each holder when it creates it.
 */
package com.zenlemex.chatapp.friends.otheruser.itembinder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.gj.basemodule.image.ImageLoader
import com.zenlemex.chatapp.friends.model.AlbumBean
import com.zhima.rrzb.R

import kotlinx.android.extensions.LayoutContainer

import me.drakeet.multitype.ItemViewBinder

class OthersAlbumItemBinder(val context: Context, val block: (position: Int) -> Unit) : ItemViewBinder<AlbumBean, OthersAlbumItemBinder.ViewHolder>() {

    protected override fun onBindViewHolder(holder: ViewHolder, item: AlbumBean) {
        holder.bindAlbum(item)
    }

    protected override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup) = ViewHolder(inflater.inflate(R.layout.item_other_user_album, parent, false),context,block)

    class ViewHolder(override val containerView: View,val context: Context,val block: (position: Int) -> Unit) : RecyclerView.ViewHolder(containerView),LayoutContainer {
        fun bindAlbum(data: AlbumBean) {
            containerView.setOnClickListener {
                // adapterPosition is read when the tap happens, not at bind time, so it follows
                // later moves of the item. It can be RecyclerView.NO_POSITION if the item is no
                // longer in the adapter.
                block.invoke(adapterPosition)
            }
            ImageLoader.getInstance().loadImage(context, containerView.findViewById<ImageView>(R.id.ivAvatar), data.url)
        }
    }
}
