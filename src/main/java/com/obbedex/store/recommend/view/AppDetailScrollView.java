/*
 * A StickyScrollView that hands every touch event to its own HoverScaleParentImpl before normal
 * dispatch, so SystemInfo listeners added here are told when a gesture ends with up or cancel.
 */
package com.obbedex.store.recommend.view;

import hover.SystemInfo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.obbedex.vending.view.stickview.ui.StickyScrollView;

public class AppDetailScrollView extends StickyScrollView {

    private final HoverScaleParentImpl hoverParent = new HoverScaleParentImpl();

    public AppDetailScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (hoverParent != null) {
            // Runs before super and whatever super returns, so listeners hear of the gesture end
            // however the scroll view or its children handle it.
            hoverParent.dispatchTouchEnd(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    public AppDetailScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addHoverListener(SystemInfo impl) {
        if (hoverParent != null) {
            hoverParent.addListener(impl);
        }
    }

    public void clearHoverListeners() {
        if (hoverParent != null) {
            hoverParent.clearListeners();
        }
    }

}
