/*
 * Keeps an insertion-ordered SystemInfo listener list with no duplicates. When a host view hands
 * it an up or cancel event, it calls onParentTouchEnd on each listener with a copy of that event.
 * The nested HoverScaleParentRV is one such host: a RecyclerView that passes every touch event to
 * its own instance before normal dispatch. Exceptions in these calls are printed and swallowed.
 */
package com.obbedex.store.recommend.view;

import hover.SystemInfo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class HoverScaleParentImpl {

    private final ArrayList<SystemInfo> listeners = new ArrayList<>();

    public void addListener(SystemInfo listener) {
        if (listener == null) {
            return;
        }
        try {
            // contains compares with equals, so adding one listener twice still gives one callback
            // per gesture end.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearListeners() {
        try {
            listeners.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dispatchTouchEnd(MotionEvent event) {
        if (event == null) {
            return;
        }
        try {
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                // Listeners receive an obtained copy, which the finally block recycles after the
                // loop, so the host goes on dispatching the original.
                MotionEvent e = MotionEvent.obtain(event);
                try {
                    // A listener that throws ends the loop, so the listeners after it miss that
                    // event.
                    for (SystemInfo impl : listeners) {
                        impl.onParentTouchEnd(e);
                    }
                } finally {
                    e.recycle();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static class HoverScaleParentRV extends RecyclerView {

        private final HoverScaleParentImpl hoverParent = new HoverScaleParentImpl();

        public HoverScaleParentRV(@NonNull Context context, @Nullable AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public void addListener(SystemInfo impl) {
            if (hoverParent != null) {
                hoverParent.addListener(impl);
            }
        }

        public void clearListeners() {
            if (hoverParent != null) {
                hoverParent.clearListeners();
            }
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            if (hoverParent != null) {
                hoverParent.dispatchTouchEnd(ev);
            }
            return super.dispatchTouchEvent(ev);
        }

        public HoverScaleParentRV(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

    }

}
