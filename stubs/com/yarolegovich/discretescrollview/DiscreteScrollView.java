/*
 * Stand-in for the discrete-scrollview library, which is not served: a horizontal RecyclerView
 * that snaps one item to the centre, keeps the current position and tells its listeners when the
 * current item changes and while one item scrolls towards the next.
 */
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * This stub always lays items out in a horizontal LinearLayoutManager snapped by a
 * PagerSnapHelper, unlike the library, which uses its own layout manager, can be set to vertical
 * orientation and can apply item transformers. Here the current item changes only after a
 * scrollToPosition call or when scrolling goes idle.
 */
public class DiscreteScrollView extends RecyclerView {

    /** Hears which item became the current one. */
    public interface OnItemChangedListener<T extends RecyclerView.ViewHolder> {
        void onCurrentItemChanged(T viewHolder, int adapterPosition);
    }

    /** Hears the scroll between the current item and the next, position from -1 to 1. */
    public interface ScrollListener<T extends RecyclerView.ViewHolder> {
        void onScroll(float scrollPosition, T currentHolder, T newCurrentHolder);
    }

    private final LinearLayoutManager layoutManager;
    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private final List<OnItemChangedListener> itemChangedListeners = new ArrayList<OnItemChangedListener>();
    private final List<ScrollListener> scrollListeners = new ArrayList<ScrollListener>();
    private int currentItem;

    public DiscreteScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        layoutManager = new LinearLayoutManager(context, HORIZONTAL, false);
        setLayoutManager(layoutManager);
        snapHelper.attachToRecyclerView(this);
    }

    public void addOnItemChangedListener(OnItemChangedListener<?> listener) {
        itemChangedListeners.add(listener);
    }

    public void addScrollListener(ScrollListener<?> listener) {
        scrollListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    @Override
    public void scrollToPosition(int position) {
        super.scrollToPosition(position);
        currentItem = position;
        post(new Runnable() {
            @Override
            public void run() {
                notifyCurrentItem();
            }
        });
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE) {
            View snapView = snapHelper.findSnapView(layoutManager);
            if (snapView != null) {
                currentItem = getChildAdapterPosition(snapView);
                notifyCurrentItem();
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        ViewHolder from = findViewHolderForAdapterPosition(currentItem);
        if (from == null || from.itemView.getWidth() == 0) return;
        float center = from.itemView.getLeft() + from.itemView.getWidth() / 2f;
        float position = (getWidth() / 2f - center) / from.itemView.getWidth();
        position = Math.max(-1f, Math.min(1f, position));
        ViewHolder to = findViewHolderForAdapterPosition(currentItem + (position > 0 ? 1 : -1));
        if (to == null) return;
        for (ScrollListener listener : scrollListeners) {
            listener.onScroll(position, from, to);
        }
    }

    private void notifyCurrentItem() {
        ViewHolder holder = findViewHolderForAdapterPosition(currentItem);
        for (OnItemChangedListener listener : itemChangedListeners) {
            listener.onCurrentItemChanged(holder, currentItem);
        }
    }
}
