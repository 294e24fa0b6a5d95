/*
 * A ViewPager whose built-in adapter makes one ImageView per banner and leaves the picture to the
 * FitItemAdapter. setData replaces the list and returns to the first page. Auto play runs through
 * the next Runnable on the view's own message queue: setAutoPlayable and attaching post it,
 * detaching removes it, and each run posts itself again. The autoPlayable field survives
 * detaching, so play resumes on the next attach.
 */
package com.lormedex.calridex.ui.widget.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lormedex.calridex.home.model.BannerBean;

import java.util.ArrayList;
import java.util.List;

/**
 * A carousel of banner pictures: the FitItemAdapter fills each picture, a tap reports its
 * position, and when auto-playable it moves on every 3 s, from the last back to the first.
 */
public class BannerView extends ViewPager {
    private static final long INTERVAL = 3000;

    public interface FitItemAdapter {
        void fitItemImage(ImageView item_pic_iv, int position);
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * The adapter's count and the auto play's wraparound both use this list, and only setData
     * changes it.
     */
    private final List<BannerBean> banners = new ArrayList<>();
    private FitItemAdapter fitItemAdapter;
    private OnItemClickListener itemClickListener;
    private boolean autoPlayable;
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            // With one banner or none there is no page to move to, and the check also keeps the
            // modulo away from zero. For example, with 4 banners, page 3 goes to (3 + 1) % 4 = 0.
            if (banners.size() > 1) {
                setCurrentItem((getCurrentItem() + 1) % banners.size());
            }
            // The run posts itself again even when it did not move, so play picks up once more
            // banners arrive.
            postDelayed(this, INTERVAL);
        }
    };

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return banners.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // Each page's object is its ImageView, so the view and the object are compared
                // directly.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ImageView image = new ImageView(container.getContext());
                // Without a FitItemAdapter, the page stays an empty ImageView.
                if (fitItemAdapter != null) {
                    fitItemAdapter.fitItemImage(image, position);
                }
                // The click reports the position this page was made for.
                image.setOnClickListener(v -> {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position);
                    }
                });
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(@NonNull Object object) {
                // POSITION_NONE makes the pager drop and rebuild every page on
                // notifyDataSetChanged, so the new pictures from setData show.
                return POSITION_NONE;
            }
        });
    }

    public void setFitItemAdapter(FitItemAdapter adapter) {
        fitItemAdapter = adapter;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setAutoPlayable(boolean autoPlayable) {
        this.autoPlayable = autoPlayable;
        // Removing first keeps at most one pending run, even when this is called twice in a row.
        removeCallbacks(next);
        // While detached, nothing is posted; onAttachedToWindow calls this again with the stored
        // flag.
        if (autoPlayable && isAttachedToWindow()) {
            postDelayed(next, INTERVAL);
        }
    }

    public void setData(List<BannerBean> data) {
        banners.clear();
        // data must not be null, and its items are copied, so later changes to the caller's list
        // do not reach the pager.
        banners.addAll(data);
        getAdapter().notifyDataSetChanged();
        // Jumps back to the first page, so the current index stays in range when the new list is
        // shorter.
        setCurrentItem(0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts play if it was on, since detaching removed the pending run.
        setAutoPlayable(autoPlayable);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the run stops paging while the view is off screen and leaves no posted callback
        // behind.
        removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}
