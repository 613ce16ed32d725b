package com.sectioned.grid;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Gives section headers the whole row of a grid and every other item one span. An adapter marks
 * its headers with the view type VIEW_TYPE_HEADER.
 */
public class SectionedSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    public static final int VIEW_TYPE_HEADER = -2;

    private final RecyclerView.Adapter<?> adapter;
    private final GridLayoutManager layoutManager;

    public SectionedSpanSizeLookup(RecyclerView.Adapter<?> adapter, GridLayoutManager layoutManager) {
        this.adapter = adapter;
        this.layoutManager = layoutManager;
    }

    @Override
    public int getSpanSize(int position) {
        return adapter.getItemViewType(position) == VIEW_TYPE_HEADER ? layoutManager.getSpanCount() : 1;
    }
}
