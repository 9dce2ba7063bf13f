/*
 * Stand-in for the overscroll-decor library (me.everything), which no registry serves. Written
 * from this app's callers, with only the members they use.
 */
package me.everything.android.ui.overscroll.adapters;

import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Tells the decorator whether the list sits at its start or its end. The item touch callback is
 * attached to the list, so its swipes keep working beside the over-scroll.
 */
public class RecyclerViewOverScrollDecorAdapter {

    private final RecyclerView mRecyclerView;

    public RecyclerViewOverScrollDecorAdapter(RecyclerView recyclerView, ItemTouchHelper.Callback itemTouchHelperCallback) {
        mRecyclerView = recyclerView;
        new ItemTouchHelper(itemTouchHelperCallback).attachToRecyclerView(recyclerView);
    }

    public View getView() {
        return mRecyclerView;
    }

    public boolean isInAbsoluteStart() {
        return !mRecyclerView.canScrollVertically(-1);
    }

    public boolean isInAbsoluteEnd() {
        return !mRecyclerView.canScrollVertically(1);
    }
}
