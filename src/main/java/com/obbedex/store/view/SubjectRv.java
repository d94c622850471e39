/*
 * A RecyclerView that forwards its touch stream to a second RecyclerView given through
 * setMoveView, so a drag on this list also drives the other one. The system touch slop decides
 * whether a lift counts as a drag: only then is the up event forwarded, and the up is intercepted
 * only when the vertical travel exceeds it. Generic motion events go only to the linked view while
 * one is set. Scroll changes are debounced, so ViewTracker.trackView runs 100 ms after the last
 * one.
 */
package com.obbedex.store.view;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.obbedex.store.track.ViewTracker;

public class SubjectRv extends RecyclerView {
    RecyclerView moveView;
    /**
     * Set once in the constructor and 0 until then.
     */
    int touchSlop = 0;
    /**
     * Raw screen coordinates of the last ACTION_DOWN, recorded only while moveView is set, and
     * read by both dispatch and intercept.
     */
    float downRawX;
    float downRawY;

    public SubjectRv(Context context) {
        this(context, null);
    }

    public SubjectRv(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SubjectRv(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initTouchSlop(context);

    }

    private void initTouchSlop(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
    }

    // Mirrors touch events to the linked view, keeping the x position of the initial down event.
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (moveView != null) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downRawX = event.getRawX();
                downRawY = event.getRawY();
            }
            // Down and move events are always forwarded, each through a copy that is obtained and
            // recycled, so the original event reaches super unchanged.
            if (event.getAction() != MotionEvent.ACTION_UP) {
                MotionEvent ev = MotionEvent.obtain(event);
                ev.setLocation(downRawX, event.getRawY());
                moveView.dispatchTouchEvent(ev);
                ev.recycle();
            } else {
                float offsetX = Math.abs(event.getRawX() - downRawX);
                float offsetY = Math.abs(event.getRawY() - downRawY);
                // An up within slop on both axes, e.g. 3 px of travel with a slop of 8, is not
                // forwarded to the linked view.
                if (offsetX > touchSlop || offsetY > touchSlop) {
                    MotionEvent ev = MotionEvent.obtain(event);
                    ev.setLocation(downRawX, event.getRawY());
                    moveView.dispatchTouchEvent(ev);
                    ev.recycle();
                }

            }

        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Consumes every event, so the rest of the gesture keeps arriving here after the down.
        return true;
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Takes the up from children only when its vertical distance from the down exceeds the
        // slop.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            return Math.abs(ev.getRawY() - downRawY) > touchSlop;
        }
        return false;
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        if (moveView != null) {
             // The linked view's result is ignored, and this view reports the event as handled.
             moveView.onGenericMotionEvent(event);
            return true;
        }
        return super.onGenericMotionEvent(event);
    }

    public void setMoveView(RecyclerView moveView) {
        this.moveView = moveView;
    }

    Runnable scrollEndTask = new Runnable() {
        @Override
        public void run() {
            ViewTracker.trackView(SubjectRv.this);
        }
    };

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Removing and then reposting restarts the 100 ms delay, so tracking runs once, after
        // scrolling has stopped for that long.
        removeCallbacks(scrollEndTask);
        postDelayed(scrollEndTask, 100);
    }
}
