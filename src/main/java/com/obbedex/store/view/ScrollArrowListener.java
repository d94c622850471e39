/*
 * Shows or hides back and forward arrow views for a list, based on which items are fully on
 * screen. The arrows are recomputed each time scrolling comes to rest. updateArrows and
 * updateArrowsFromManager can also be called directly, since neither depends on the scroll state.
 */
package com.obbedex.store.view;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obbedex.store.recommend.view.PageArrowView;

public class ScrollArrowListener extends RecyclerView.OnScrollListener {
    private LinearLayoutManager layoutManager;
    private View backArrow;
    private View forwardArrow;
    private final PageArrowView pageArrowView;

    public ScrollArrowListener(LinearLayoutManager layoutManager, View backArrow, View forwardArrow) {
        this.layoutManager = layoutManager;
        this.backArrow = backArrow;
        this.forwardArrow = forwardArrow;
        this.pageArrowView = null;
    }

    public void updateArrows() {
        int itemCount = layoutManager.getItemCount();
        // Only completely visible positions count, so a partly clipped first or last item still
        // counts as more content. With 10 items, first 0 and last 3, the back arrow hides and the
        // forward arrow shows. When no item is fully visible both positions are -1, which hides
        // back and shows forward.
        int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
        int lastVisible = layoutManager.findLastCompletelyVisibleItemPosition();
        if (backArrow != null && forwardArrow != null) {
            if (itemCount > 0) {
                backArrow.setVisibility(firstVisible > 0 ? 0 : 8);
                forwardArrow.setVisibility(lastVisible < itemCount - 1 ? 0 : 8);
            } else {
                backArrow.setVisibility(8);
                forwardArrow.setVisibility(8);
            }
        }

        if (pageArrowView != null) {
            if (itemCount > 0) {
                pageArrowView.setBackEnabled(firstVisible > 0);
                pageArrowView.setForwardEnabled(lastVisible < itemCount - 1);
            } else {
                pageArrowView.setBackEnabled(false);
                pageArrowView.setForwardEnabled(false);
            }
        }
    }

    public void updateArrowsFromManager() {
        // Checks the layout manager as well as both arrows before reading positions, then applies
        // the same visibility rules.
        if (layoutManager != null && backArrow != null && forwardArrow != null) {
            int itemCount = layoutManager.getItemCount();
            int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
            int lastVisible = layoutManager.findLastCompletelyVisibleItemPosition();
            if (itemCount > 0) {
                backArrow.setVisibility(firstVisible > 0 ? 0 : 8);
                forwardArrow.setVisibility(lastVisible < itemCount - 1 ? 0 : 8);
            } else {
                backArrow.setVisibility(8);
                forwardArrow.setVisibility(8);
            }
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // State 0 is SCROLL_STATE_IDLE, so the arrows update once per settled scroll rather than
        // on every frame.
        if (newState == 0) {
            this.updateArrows();
            this.updateArrowsFromManager();
        }

    }
}
