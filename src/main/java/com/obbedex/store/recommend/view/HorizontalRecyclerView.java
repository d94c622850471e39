/*
 * A RecyclerView that decides, for each gesture, whether its parent may intercept touches. It
 * blocks the parent on down. Once movement passes the touch slop, it keeps blocking only while the
 * halved horizontal distance is at least the vertical one.
 */
package com.obbedex.store.recommend.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 水平滑动的RecyclerView
 */
public class HorizontalRecyclerView extends RecyclerView {

    private float downX = 0;
    private float downY = 0;
    private float touchSlop = 0;

    public HorizontalRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev == null) {
            return super.dispatchTouchEvent(ev);
        }

        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                ViewParent vp = getParent();
                if (vp != null) {
                    // The parent is blocked from the first down so early moves reach this view
                    // before the direction is known.
                    vp.requestDisallowInterceptTouchEvent(true);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Halving dx means sideways travel must be twice the vertical travel for this view
                // to keep the gesture, ties included: dx 40 and dy 30 give 20 against 30, so the
                // parent may intercept.
                float dx = 0.5f * (ev.getX() - downX);
                float dy = ev.getY() - downY;
                if (dx < 0) {
                    dx = -dx;
                }
                if (dy < 0) {
                    dy = -dy;
                }
                if (touchSlop == 0 && getContext() != null) {
                    // The slop is read once and cached; with no context it stays 0, so any
                    // movement counts.
                    touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                }
                vp = getParent();
                if (vp != null && (dx > touchSlop || dy > touchSlop)) {
                    vp.requestDisallowInterceptTouchEvent(dy <= dx);
                }
                break;

            default:
                break;
        }

        return super.dispatchTouchEvent(ev);
    }

}
