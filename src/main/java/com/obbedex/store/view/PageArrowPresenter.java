/*
 * Drives back and forward page arrows for a horizontally scrolling RecyclerView that uses a
 * LinearLayoutManager. Arrow taps come through the callback registered in the constructor, are
 * posted to the list, and scroll it one page either by a pixel page width or by item position. The
 * arrows' enabled states are recomputed on the arrow view's queue whenever scrolling goes idle and
 * after each pixel-page scroll. Callers show or hide the arrow through updateItemCount or
 * setPageWidth, and pageWidth stays 0, which selects item paging, until setPageWidth sets it.
 */
package com.obbedex.store.view;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obbedex.store.recommend.view.PageArrowView;
import com.obbedex.store.user.login.ViewHelper;

/**
 * RecyclerView 左右方向页箭头逻辑。
 */
public class PageArrowPresenter {
    private final RecyclerView recyclerView;
    private final PageArrowView arrowView;
    /**
     * Number of items a full page is expected to show; 0 or less turns off the partial-item
     * corrections in both scroll and state logic.
     */
    private final int visibleItemCount;
    /**
     * Pixel distance of one page; 0 means scrolling goes by item position instead.
     */
    private int pageWidth;

    public PageArrowPresenter(RecyclerView recyclerView, PageArrowView arrowView, int visibleItemCount) {
        this.recyclerView = recyclerView;
        this.arrowView = arrowView;
        this.visibleItemCount = visibleItemCount;
        attachListeners();
    }

    private void attachListeners() {
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        scheduleArrowUpdate();
                    }
                }
            });
        }
        if (arrowView != null) {
            arrowView.setArrowCallback(this::onArrowChanged);
        }
    }

    /**
     * The arrow is needed only when items outnumber a page. With visibleItemCount 4, a count of 4
     * hides it, while 5 shows it and refreshes its state.
     */
    public void updateItemCount(int itemCount) {
        if (itemCount <= visibleItemCount) {
            ViewHelper.setVisibilitySafe(arrowView, View.GONE);
        } else {
            ViewHelper.setVisibilitySafe(arrowView, View.VISIBLE);
            scheduleArrowUpdate();
        }
    }

    /** 设置单页像素宽度 */
    public void setPageWidth(int pageWidth, int itemWidth) {
        this.pageWidth = pageWidth;
        // The threshold handed on is the product of both arguments; for example, 300 and 4 give
        // 1200.
        int minWidth = pageWidth * itemWidth;
        if (recyclerView != null) {
            // Before layout the width is 0, and updateArrowVisibility would return without doing
            // anything, so the check is posted to run later.
            if (recyclerView.getWidth() > 0) {
                updateArrowVisibility(minWidth);
            } else {
                recyclerView.post(() -> updateArrowVisibility(minWidth));
            }
        }
    }

    /**
     * Shows the arrow while the list is no wider than minWidth and hides it otherwise. A width of
     * 0 leaves visibility as it was.
     */
    public void updateArrowVisibility(int minWidth) {
        if (recyclerView == null) return;
        int width = recyclerView.getWidth();
        if (width <= 0) return;

        if (width <= minWidth) {
            ViewHelper.setVisibilitySafe(arrowView, View.VISIBLE);
            scheduleArrowUpdate();
        } else {
            ViewHelper.setVisibilitySafe(arrowView, View.GONE);
        }
    }

    private void onArrowChanged(boolean goForward) {
        if (recyclerView == null) return;
        recyclerView.post(() -> smoothScrollPage(goForward));
    }

    /**
     * 单页翻页：设置了页宽时按像素滚动，否则按 item 滚动。
     */
    private void smoothScrollPage(boolean isRight) {
        if (recyclerView == null) return;
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (adapter == null || !(layoutManager instanceof LinearLayoutManager)) return;

        try {
            LinearLayoutManager lm = (LinearLayoutManager) layoutManager;
            if (isRight) {
                int total = adapter.getItemCount();
                int firstVisible = lm.findFirstCompletelyVisibleItemPosition();
                int lastVisible = lm.findLastCompletelyVisibleItemPosition();
                // When exactly one item fewer than a page is completely visible and the left edge
                // is flush, the trailing item is cut off. It is then counted as visible so the
                // target moves past it. With visibleItemCount 4, complete items 2..4 and first
                // visible 2, lastVisible becomes 5.
                if (visibleItemCount > 0 && (lastVisible - firstVisible + 1) == (visibleItemCount - 1)
                        && lm.findFirstVisibleItemPosition() == firstVisible) {
                    lastVisible += 1;
                }
                // The target is the last item itself when already at the end, the next item
                // otherwise, and -1 when the bump above pushed lastVisible past the end.
                int targetItem = lastVisible == total - 1 ? lastVisible
                        : (lastVisible < total - 1 ? lastVisible + 1 : -1);

                if (pageWidth > 0) {
                    // Near the end, the remaining distance is used instead of a full page when it
                    // is under 1.5 pages, so the list lands flush at its end. With pageWidth 400,
                    // remaining 500 scrolls 500, while remaining 700 scrolls 400.
                    if (lm.findLastVisibleItemPosition() >= total - 2) {
                        int remaining = recyclerView.computeHorizontalScrollRange()
                                - recyclerView.computeHorizontalScrollOffset()
                                - recyclerView.computeHorizontalScrollExtent();
                        if (remaining < pageWidth * 1.5f) {
                            recyclerView.smoothScrollBy(remaining, 0);
                        } else {
                            recyclerView.smoothScrollBy(pageWidth, 0);
                        }
                    } else {
                        recyclerView.smoothScrollBy(pageWidth, 0);
                    }
                    // Refreshes the arrows right away; the idle listener refreshes them again once
                    // the smooth scroll settles.
                    recyclerView.post(this::scheduleArrowUpdate);
                } else if (lastVisible >= 0 && lastVisible < total) {
                    recyclerView.smoothScrollToPosition(targetItem);
                    // When the target is the item already at the end, the arrows are refreshed by
                    // an explicit post rather than left to a scroll-state change.
                    if (targetItem == lastVisible) {
                        recyclerView.post(this::scheduleArrowUpdate);
                    }
                } else {
                    recyclerView.post(this::scheduleArrowUpdate);
                }
            } else {
                int firstVisible = lm.findFirstCompletelyVisibleItemPosition();
                if (pageWidth > 0) {
                    // Mirrors the forward case: near the start, the whole offset is scrolled back
                    // when it is under 1.5 pages, so the list lands at 0. With pageWidth 400,
                    // offset 500 scrolls by -500.
                    if (lm.findFirstVisibleItemPosition() <= 1) {
                        int offset = recyclerView.computeHorizontalScrollOffset();
                        if (offset < pageWidth * 1.5f) {
                            recyclerView.smoothScrollBy(-offset, 0);
                        } else {
                            recyclerView.smoothScrollBy(-pageWidth, 0);
                        }
                    } else {
                        recyclerView.smoothScrollBy(-pageWidth, 0);
                    }
                    recyclerView.post(this::scheduleArrowUpdate);
                } else if (firstVisible == 0) {
                    recyclerView.scrollTo(0, 0);
                    recyclerView.post(this::scheduleArrowUpdate);
                } else if (firstVisible > 0) {
                    // Item mode steps back one item. A position of -1, meaning no completely
                    // visible item, matches none of these branches and nothing scrolls.
                    recyclerView.smoothScrollToPosition(firstVisible - 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posting defers the recomputation to a later turn of the main thread's loop instead of
     * running it inside the current callback.
     */
    private void scheduleArrowUpdate() {
        if (arrowView == null) return;
        arrowView.post(this::updateArrowState);
    }

    private void updateArrowState() {
        try {
            if (recyclerView == null) return;
            RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (adapter == null || !(layoutManager instanceof LinearLayoutManager)) return;

            int total = adapter.getItemCount();
            if (total <= 0) return;

            LinearLayoutManager lm = (LinearLayoutManager) layoutManager;
            int firstVisible = lm.findFirstVisibleItemPosition();
            int lastVisible = lm.findLastVisibleItemPosition();
            int firstCompletelyVisible = lm.findFirstCompletelyVisibleItemPosition();
            int lastCompletelyVisible = lm.findLastCompletelyVisibleItemPosition();
            // span of completely visible items, taken before the adjustment below
            int completeSpan = lastCompletelyVisible - firstCompletelyVisible;

            // When fewer complete items than a page are visible, the partly shown edge item is
            // counted as complete on the side opposite the flush edge. With visibleItemCount 4,
            // visible 0..3 and complete 0..2, lastCompletelyVisible becomes 3.
            if (visibleItemCount > 0 && (completeSpan + 1) < visibleItemCount) {
                if (firstCompletelyVisible <= firstVisible) {
                    lastCompletelyVisible += 1;
                } else if (lastCompletelyVisible >= lastVisible) {
                    firstCompletelyVisible -= 1;
                }
            }

            // Back is enabled whenever an item exists before the adjusted first complete item.
            if (firstCompletelyVisible > 0) {
                arrowView.setBackEnabled(true);
            } else {
                if (firstVisible < firstCompletelyVisible
                        && completeSpan < visibleItemCount) {
                    arrowView.setBackEnabled(lastCompletelyVisible > lastVisible);
                } else {
                    arrowView.setBackEnabled(false);
                }
            }

            // Forward is enabled while items remain after the adjusted last complete item. With
            // total 10 and lastCompletelyVisible 9, it falls to the condition below.
            if (lastCompletelyVisible < total - 1) {
                arrowView.setForwardEnabled(true);
            } else {
                if (lastVisible > lastCompletelyVisible
                        && completeSpan < visibleItemCount) {
                    arrowView.setForwardEnabled(firstCompletelyVisible < firstVisible);
                } else {
                    arrowView.setForwardEnabled(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
