package com.obbedex.vending.view.stickview.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import scroll.ScrollViewListener;

/**
 * ScrollView that reports its scroll position to one ScrollViewListener: every scroll change, and the moments when
 * the content leaves or returns to its top and reaches or leaves its bottom. The page pins its own sticky header
 * from these callbacks.
 */
public class StickyScrollView extends ScrollView {
    private ScrollViewListener scrollViewListener;
    private boolean topHit;
    private boolean bottomVisible;

    public StickyScrollView(Context context) {
        this(context, null);
    }

    public StickyScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickyScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollViewListener(ScrollViewListener listener) {
        this.scrollViewListener = listener;
    }

    /**
     * Drops the listener, so a page that is going away is no longer called back.
     */
    public void release() {
        this.scrollViewListener = null;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        ScrollViewListener listener = this.scrollViewListener;
        if (listener == null) {
            return;
        }
        listener.onScrollChanged(l, t, oldl, oldt);
        boolean top = t > 0;
        if (top != topHit) {
            topHit = top;
            listener.onTopChanged(top);
        }
        boolean bottom = !canScrollVertically(1);
        if (bottom != bottomVisible) {
            bottomVisible = bottom;
            listener.onBottomChanged(bottom);
        }
    }
}
