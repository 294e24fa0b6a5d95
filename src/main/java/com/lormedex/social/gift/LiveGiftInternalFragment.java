/*
 * Builds its grid in code, reading the gift list from the arguments each time the view is made. An
 * inline adapter binds each cell's name, price and preview image. A tap on a cell passes its gift
 * and that cell's multiplier TextView to the listener that GiftPickController sets.
 */
package com.lormedex.social.gift;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gj.basemodule.image.ImageLoader;
import com.gj.rong.R;
import com.lormedex.calridex.live.model.LiveGift;

import java.util.List;

/** One page of the gift panel: a grid of the gifts of its argument "extra_gift_list". */
public class LiveGiftInternalFragment extends Fragment {
    public interface OnGiftClickListener {
        void onGiftClick(LiveGift gift, TextView multiplier);
    }

    /**
     * Read at tap time, not at bind time, so setting it after the view exists still works; while
     * it is null, taps are ignored.
     */
    private OnGiftClickListener listener;

    void setOnGiftClickListener(OnGiftClickListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // requireArguments throws if the fragment was made without arguments, so every page must
        // be given the "extra_gift_list" bundle when it is built.
        List<LiveGift> gifts = requireArguments().getParcelableArrayList("extra_gift_list");
        RecyclerView grid = new RecyclerView(inflater.getContext());
        // Four columns: 10 gifts fill rows of 4, 4 and 2.
        grid.setLayoutManager(new GridLayoutManager(inflater.getContext(), 4));
        grid.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // ViewHolder is abstract, hence the empty anonymous subclass.
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_live_gift, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                LiveGift gift = gifts.get(position);
                View item = holder.itemView;
                ((TextView) item.findViewById(R.id.tvGiftName)).setText(gift.name);
                ((TextView) item.findViewById(R.id.tvGiftPrice)).setText(String.valueOf(gift.price));
                ImageLoader.getInstance().builder().load(gift.imgPreview)
                        .into(item.getContext(), item.findViewById(R.id.ivGift));
                // Set again on every bind, so a recycled cell always reports the gift now at its
                // position.
                item.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onGiftClick(gift, item.findViewById(R.id.tvGiftMultiplier));
                    }
                });
            }

            @Override
            public int getItemCount() {
                return gifts.size();
            }
        });
        return grid;
    }
}
