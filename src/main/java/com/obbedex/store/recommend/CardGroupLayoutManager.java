/*
 * Lays out items in a four-column grid with vertical scrolling turned off, and reads each item's
 * span width from the adapter's view type.
 */
package com.obbedex.store.recommend;

import android.content.Context;
import androidx.recyclerview.widget.GridLayoutManager;

import com.obbedex.store.recommend.recenthot.RecentHotListAdapter;

public class CardGroupLayoutManager extends GridLayoutManager {
    RecentHotListAdapter adapter;
    public CardGroupLayoutManager(Context context, RecentHotListAdapter adapter) {
        super(context, 4);
        this.adapter = adapter;
        setupSpanSizeLookup();
    }

    private void setupSpanSizeLookup() {
        setSpanSizeLookup(new SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // item type 3 takes half of the four columns
                if (adapter.getItemViewType(position) == 3) {
                    // Example: an item of type 3 takes 2 of the 4 spans, so two of them fill a
                    // row. Any other type takes 1 span, so four fit in a row.
                    return 2;
                }
                return 1;
            }
        });
    }
    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
