/*
 * A three-column grid whose span lookup asks the adapter for each item's view type: type-2 items
 * take one column, so three share a row, and every other type spans the full width. Vertical
 * scrolling is switched off.
 */
package com.obbedex.store.recommend;

import android.content.Context;
import androidx.recyclerview.widget.GridLayoutManager;

public class RecommendLayoutManager extends GridLayoutManager {
    RecommendAdapter adapter;

    public RecommendLayoutManager(Context context, RecommendAdapter adapter) {
        super(context, 3);
        this.adapter = adapter;
        setupSpanSizeLookup();
    }

    private void setupSpanSizeLookup() {
        setSpanSizeLookup(new SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (adapter.getItemViewType(position) == 2) {
                    return 1;
                }
                return 3;
            }
        });
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
