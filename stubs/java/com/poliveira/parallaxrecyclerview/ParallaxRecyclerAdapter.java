/*
 * Stand-in for the parallax-recyclerview library's ParallaxRecyclerAdapter, which no registry
 * serves. Written from this app's callers, with only the members they use.
 */
package com.poliveira.parallaxrecyclerview;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Shows the header view given to setParallaxHeader above the rows of the list. The header moves at
 * getScrollMultiplier() of the scroll, and each scroll is reported to OnParallaxScroll. Row
 * positions handed to the *Impl methods are indexes into the data list.
 */
public abstract class ParallaxRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnParallaxScroll {
        /**
         * percentage: the share of the header scrolled away (0 to 1); offset: the list's scroll in
         * px; parallax: the header view.
         */
        void onParallaxScroll(float percentage, float offset, View parallax);
    }

    private static final int VIEW_TYPE_HEADER = 2;
    private static final int VIEW_TYPE_NORMAL = 1;
    private static final float SCROLL_MULTIPLIER = 0.5f;

    private final List<T> mData;
    private View mHeader;
    private RecyclerView mRecyclerView;
    private OnParallaxScroll mParallaxScroll;
    private int mScrolled = 0;

    public ParallaxRecyclerAdapter(List<T> data) {
        mData = data;
    }

    public abstract void onBindViewHolderImpl(RecyclerView.ViewHolder viewHolder, ParallaxRecyclerAdapter<T> adapter, int i);

    public abstract RecyclerView.ViewHolder onCreateViewHolderImpl(ViewGroup viewGroup, ParallaxRecyclerAdapter<T> adapter, int i);

    public abstract int getItemCountImpl(ParallaxRecyclerAdapter<T> adapter);

    public List<T> getData() {
        return mData;
    }

    public float getScrollMultiplier() {
        return SCROLL_MULTIPLIER;
    }

    public void setOnParallaxScroll(OnParallaxScroll parallaxScroll) {
        mParallaxScroll = parallaxScroll;
    }

    public void setParallaxHeader(View header, RecyclerView view) {
        mHeader = header;
        mRecyclerView = view;
        view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                mScrolled += dy;
                translateHeader(mScrolled);
            }
        });
    }

    private void translateHeader(float offset) {
        float ofCalculated = offset * SCROLL_MULTIPLIER;
        mHeader.setTranslationY(ofCalculated);
        if (mParallaxScroll != null) {
            // Once the header row is gone from the screen it counts as scrolled away whole.
            float percentage = 1;
            if (mRecyclerView.findViewHolderForAdapterPosition(0) != null && mHeader.getHeight() > 0)
                percentage = Math.min(1, ofCalculated / (mHeader.getHeight() * SCROLL_MULTIPLIER));
            mParallaxScroll.onParallaxScroll(percentage, offset, mHeader);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 && mHeader != null ? VIEW_TYPE_HEADER : VIEW_TYPE_NORMAL;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_HEADER) {
            // The one header view moves to a new holder whenever the old one has been dropped.
            if (mHeader.getParent() != null)
                ((ViewGroup) mHeader.getParent()).removeView(mHeader);
            RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(mHeader) {
            };
            holder.setIsRecyclable(false);
            return holder;
        }
        return onCreateViewHolderImpl(parent, this, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == VIEW_TYPE_NORMAL)
            onBindViewHolderImpl(holder, this, mHeader != null ? position - 1 : position);
    }

    @Override
    public int getItemCount() {
        return getItemCountImpl(this) + (mHeader != null ? 1 : 0);
    }
}
