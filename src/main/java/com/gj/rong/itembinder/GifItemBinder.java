/*
 * Binds GIF search results in the multitype adapter. Each item is a bare 72dp square ImageView
 * made in code. It loads the model's url, and a tap reports the model to the listener given at
 * construction.
 */
package com.gj.rong.itembinder;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.gj.basemodule.image.ImageLoader;
import com.gj.rong.model.GifModel;

import me.drakeet.multitype.ItemViewBinder;
import tv.zenlemex.core.util.CommonUtils;

/** A GIF found by the search; a tap sends it. */
public class GifItemBinder extends ItemViewBinder<GifModel, GifItemBinder.Holder> {
    public interface OnGifClickListener {
        void onGifClick(GifModel model);
    }

    /**
     * Fixed for the binder's life and called on every tap, so it must not be null.
     */
    private final OnGifClickListener listener;

    public GifItemBinder(OnGifClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    protected Holder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        ImageView view = new ImageView(parent.getContext());
        // RecyclerView.LayoutParams are used because the ImageView is the row itself and goes
        // straight into the RecyclerView.
        view.setLayoutParams(new RecyclerView.LayoutParams(CommonUtils.dp2px(72), CommonUtils.dp2px(72)));
        return new Holder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull Holder holder, @NonNull GifModel model) {
        ImageLoader.getInstance().builder().load(model.url).into(holder.itemView.getContext(), (ImageView) holder.itemView);
        // The click listener is set again on each bind so that a recycled view reports the model
        // it now shows, not the one it first showed.
        holder.itemView.setOnClickListener(v -> listener.onGifClick(model));
    }

    /**
     * Adds nothing to ViewHolder; the ImageView is reached through itemView with a cast.
     */
    static class Holder extends RecyclerView.ViewHolder {
        Holder(ImageView view) {
            super(view);
        }
    }
}
