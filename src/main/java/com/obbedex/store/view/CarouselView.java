package com.obbedex.store.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * An endless carousel over getDataCount() pages: one item view, created by the subclass, shows the
 * page at index (any int; subclasses wrap it into their data) and is bound again, fading in, on each
 * switch. While auto scroll is on it moves to the next page every interval ms, except on a video
 * page, whose subclass moves on by itself.
 */
public abstract class CarouselView extends FrameLayout {
    protected final List<View> itemViews = new ArrayList<>();
    protected long interval = 5000;
    private int index;
    private boolean autoScroll;
    private ObjectAnimator animator;

    private final Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isVideoBanner()) {
                showNext();
            }
            if (autoScroll) {
                postDelayed(this, interval);
            }
        }
    };

    public CarouselView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected abstract int getDataCount();

    protected abstract View createItemView(Context context);

    protected abstract void bindItemView(View item, int position);

    protected abstract void onItemRecycled(int position, View item);

    protected boolean isVideoBanner() {
        return false;
    }

    protected void onPageSwitched(int position) {
    }

    public int getIndex() {
        return index;
    }

    public View getCenterView() {
        return itemViews.isEmpty() ? null : itemViews.get(0);
    }

    /**
     * Creates the item view on first use and binds it to the current page.
     */
    public void refreshItems() {
        if (itemViews.isEmpty()) {
            View item = createItemView(getContext());
            itemViews.add(item);
            addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        bindItemView(getCenterView(), index);
    }

    public void startAutoScroll() {
        autoScroll = true;
        removeCallbacks(autoScrollRunnable);
        postDelayed(autoScrollRunnable, interval);
    }

    public void stopAutoScroll() {
        autoScroll = false;
        removeCallbacks(autoScrollRunnable);
    }

    public void showNext() {
        scrollToPage(index + 1);
    }

    public void scrollToPage(int position) {
        View item = getCenterView();
        if (item == null || getDataCount() == 0) {
            return;
        }
        onItemRecycled(index, item);
        index = position;
        bindItemView(item, index);
        animator = ObjectAnimator.ofFloat(item, View.ALPHA, 0f, 1f);
        animator.start();
        onPageSwitched(index);
    }

    public boolean isAnimatorRunning() {
        return animator != null && animator.isRunning();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(autoScrollRunnable);
    }
}
