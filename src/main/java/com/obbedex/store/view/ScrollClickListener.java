/*
 * Click listener that scrolls a RecyclerView with a LinearLayoutManager by one item: a click on
 * the previous view moves back, and a click on the next view moves forward. Every click is then
 * reported to the SensorsData click tracker.
 */
package com.obbedex.store.view;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class ScrollClickListener
        implements View.OnClickListener {
    private RecyclerView recyclerView;
    private View         nextView;
    private View         prevView;

    public ScrollClickListener(RecyclerView recycler, View prevView, View nextView) {
        this.recyclerView = recycler;
        this.prevView = prevView;
        this.nextView = nextView;
    }

    protected void scrollForward() {
        if (this.recyclerView == null) {
            return;
        }
        RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
        RecyclerView.LayoutManager layoutManager = this.recyclerView.getLayoutManager();
        if (adapter != null && (layoutManager instanceof LinearLayoutManager)) {
            int position;
            LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
            int itemCount = adapter.getItemCount();
            // Targets the item after the last fully visible one: with 10 items and position 3
            // fully visible last, it scrolls to 4, and at 9 it does nothing. If no item is fully
            // visible, the position is -1, so it scrolls to 0.
            if (itemCount > 0 && (position = manager.findLastCompletelyVisibleItemPosition()) < itemCount - 1) {
                this.recyclerView.smoothScrollToPosition(position + 1);
            }
        }
    }

    protected void scrollBackward() {
        if (this.recyclerView == null) {
            return;
        }
        if (this.recyclerView.getAdapter().getItemCount() > 0) {
            int firstVisible = ((LinearLayoutManager) this.recyclerView.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition();
            // firstVisible > 0 excludes both the first item and NO_POSITION (-1).
            if (firstVisible > 0) {
                this.recyclerView.smoothScrollToPosition(firstVisible - 1);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == this.prevView) {
            scrollBackward();
        } else if (v == this.nextView) {
            scrollForward();
        }
        // Runs for any clicked view, including one that matches neither button.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
