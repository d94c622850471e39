/*
 * Drives a grow-on-hover effect for one view: setHovered animates the view given to setScaleView
 * to 1.06 times its size when hovered and back to 1.0 when not. Mouse hover events, the view's own
 * touch events, gesture-end events passed down from a parent, window focus loss and clicks all end
 * in setHovered. The three nested views route these calls to their instance and implement
 * SystemInfo so a parent's listener list can reach them. HitTester, when set, judges an up or
 * cancel that directly follows its down.
 */
package com.obbedex.store.recommend.view;

import hover.SystemInfo;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

public class HoverScaleViewImpl {

    /**
     * The view being scaled; while it is null, setHovered and updateHoveredFromTouch do nothing.
     */
    private View view = null;
    private HitTester hitTester;
    /**
     * Action of the previous touch event; it starts at 0, the value of ACTION_DOWN, so a first up
     * with no earlier event counts as following a down.
     */
    private int lastAction = 0;
    /**
     * Reused buffer for getGlobalVisibleRect, allocated on first use.
     */
    protected Rect visibleRect = null;
    /**
     * Down time and raw screen position of the current gesture's down. updateHoveredFromTouch uses
     * them to match parent events to this gesture and to spot a tap that never moved.
     */
    protected long downTime = 0;
    protected float downRawX = 0;
    protected float downRawY = 0;
    /**
     * Current state; setHovered acts only when it changes.
     */
    protected boolean hovered = false;

    public void onHoverEvent(MotionEvent event, View v) {
        if (event == null) {
            return;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_HOVER_MOVE:
            case MotionEvent.ACTION_HOVER_ENTER:
                setHovered(true);
                break;

            case MotionEvent.ACTION_HOVER_EXIT:
                if (v != null) {
                    final float x = event.getX();
                    final float y = event.getY();
                    // The event is already in the view's local, unscaled coordinates (the parent
                    // applies the inverse of the scale), so the padded area needs no scale shift.
                    float left = v.getPaddingLeft();
                    float right = v.getWidth() - v.getPaddingRight();
                    float top = v.getPaddingTop();
                    float bottom = v.getHeight() - v.getPaddingBottom();
                    // An exit keeps the hover only when its point lies strictly inside the padded
                    // area: with width 100 and 10 px padding on each side, x 50 keeps it and x 90
                    // or 95 drops it.
                    setHovered(x > left && x < right && y > top && y < bottom);
                } else {
                    setHovered(false);
                }
                break;

            // Any other hover action clears the hover.
            default:
                setHovered(false);
                break;
        }
    }

    public void onTouchEvent(MotionEvent event) {
        if (event == null) {
            return;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downTime = event.getDownTime();
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                setHovered(true);
                break;

            case MotionEvent.ACTION_MOVE:
                setHovered(true);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // An up or cancel after moves keeps the hover. One that comes straight after its
                // down asks the HitTester with view-local coordinates, and with no HitTester it
                // drops the hover.
                if (lastAction != MotionEvent.ACTION_DOWN) {
                    setHovered(true);
                } else if (hitTester != null) {
                    final float x = event.getX();
                    final float y = event.getY();
                    setHovered(hitTester.containsPoint(x, y));
                } else {
                    setHovered(false);
                }
                break;

            default:
                setHovered(false);
                break;
        }

        // Stored after the switch so the next up or cancel can tell whether it directly follows a
        // down.
        lastAction = event.getAction();
    }

    public void updateHoveredFromTouch(MotionEvent event) {
        if (event == null || view == null) {
            return;
        }
        try {
            // An event from a different gesture, judged by its down time, clears the hover.
            if (event.getDownTime() != downTime) {
                setHovered(false);
                return;
            }
            float rawX = event.getRawX();
            float rawY = event.getRawY();
            // An up at exactly the down's raw position, a tap that never moved, clears the hover.
            // Any other event keeps the hover only inside the view's visible screen rectangle,
            // edges included, so with left 100 and right 200 a raw x of 200 still counts.
            if (event.getAction() == MotionEvent.ACTION_UP && rawX == downRawX && rawY == downRawY) {
                setHovered(false);
            } else {
                if (visibleRect == null) {
                    visibleRect = new Rect();
                }
                view.getGlobalVisibleRect(visibleRect);
                setHovered(rawX >= visibleRect.left && rawX <= visibleRect.right
                        && rawY >= visibleRect.top && rawY <= visibleRect.bottom);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // Losing window focus clears the hover; gaining it changes nothing.
        if (!hasWindowFocus) {
            setHovered(false);
        }
    }

    public void setHitTester(HitTester hitTester) {
        this.hitTester = hitTester;
    }

    public void setScaleView(View view) {
        this.view = view;
    }

    public void setHovered(boolean hovered) {
        try {
            // Returning when nothing changes keeps repeated calls from cancelling and restarting a
            // running animation.
            if (view == null || this.hovered == hovered) {
                return;
            }
            this.hovered = hovered;
            // Any running scale animation is cancelled before the new target is set, and none
            // starts when the view already sits at the target scale.
            view.animate().cancel();
            final float x = hovered ? 1.06f : 1.0f;
            final float y = hovered ? 1.06f : 1.0f;
            if (view.getScaleX() != x || view.getScaleY() != y) {
                view.animate().scaleX(x).scaleY(y).start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * viewImpl starts null, so this view ignores hover and touch scaling until initViewImpl runs.
     * initViewImpl makes a fresh instance that scales this view and replaces any earlier one.
     */
    public static class HoverScaleImageView extends AppCompatImageView implements SystemInfo {

        private HoverScaleViewImpl viewImpl = null;

        public HoverScaleImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public void initViewImpl() {
            HoverScaleViewImpl impl = new HoverScaleViewImpl();
            impl.setScaleView(HoverScaleImageView.this);
            viewImpl = impl;
        }

        public void setHoverScale(boolean hovered) {
            if (viewImpl != null) {
                viewImpl.setHovered(hovered);
            }
        }

        /**
         * Receives the event copy that HoverScaleParentImpl passes on when a parent sees up or
         * cancel.
         */
        @Override
        public void onParentTouchEnd(MotionEvent event) {
            if (viewImpl != null) {
                viewImpl.updateHoveredFromTouch(event);
            }
        }

        @Override
        protected boolean dispatchHoverEvent(MotionEvent event) {
            // Each dispatch method feeds the instance before calling super, so the scale reacts
            // whether or not the event is consumed.
            if (viewImpl != null) {
                viewImpl.onHoverEvent(event, this);
            }
            return super.dispatchHoverEvent(event);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            if (viewImpl != null) {
                viewImpl.onTouchEvent(event);
            }
            return super.dispatchTouchEvent(event);
        }

        @Override
        public void onWindowFocusChanged(boolean hasWindowFocus) {
            if (viewImpl != null) {
                viewImpl.onWindowFocusChanged(hasWindowFocus);
            }
            super.onWindowFocusChanged(hasWindowFocus);
        }

        @Override
        public boolean performClick() {
            // A click clears the hover before the click is handled.
            if (viewImpl != null) {
                viewImpl.setHovered(false);
            }
            return super.performClick();
        }

        public HoverScaleImageView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

    }


    /**
     * The default instance has no scale view, so setHovered does nothing here until setViewImpl
     * supplies an instance whose view was set.
     */
    public static class HoverScaleLinearLayout extends LinearLayout implements SystemInfo {

        private HoverScaleViewImpl viewImpl = new HoverScaleViewImpl();

        public HoverScaleLinearLayout(Context context, @Nullable AttributeSet attrs) {
            super(context, attrs);
        }

        public void setHoverScale(boolean hovered) {
            if (viewImpl != null) {
                viewImpl.setHovered(hovered);
            }
        }

        @Override
        public void onParentTouchEnd(MotionEvent event) {
            if (viewImpl != null) {
                viewImpl.updateHoveredFromTouch(event);
            }
        }

        @Override
        protected boolean dispatchHoverEvent(MotionEvent event) {
            if (viewImpl != null) {
                viewImpl.onHoverEvent(event, this);
            }
            return super.dispatchHoverEvent(event);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            if (viewImpl != null) {
                viewImpl.onTouchEvent(ev);
            }
            return super.dispatchTouchEvent(ev);
        }

        @Override
        public void onWindowFocusChanged(boolean hasWindowFocus) {
            if (viewImpl != null) {
                viewImpl.onWindowFocusChanged(hasWindowFocus);
            }
            super.onWindowFocusChanged(hasWindowFocus);
        }

        @Override
        public boolean performClick() {
            setHoverScale(false);
            return super.performClick();
        }

        public void setViewImpl(HoverScaleViewImpl impl) {
            this.viewImpl = impl;
        }

    }


    /**
     * Its default instance also starts with no scale view. setScaleView names the view to scale,
     * which may be a child, and applies to whichever instance is current, so call it after any
     * setViewImpl.
     */
    public static class HoverScaleConstraintLayout extends ConstraintLayout implements SystemInfo {

        private HoverScaleViewImpl viewImpl = new HoverScaleViewImpl();

        public HoverScaleConstraintLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public void onParentTouchEnd(MotionEvent event) {
            if (viewImpl != null) {
                viewImpl.updateHoveredFromTouch(event);
            }
        }

        @Override
        protected boolean dispatchHoverEvent(MotionEvent event) {
            if (viewImpl != null) {
                viewImpl.onHoverEvent(event, this);
            }
            return super.dispatchHoverEvent(event);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            if (viewImpl != null) {
                viewImpl.onTouchEvent(ev);
            }
            return super.dispatchTouchEvent(ev);
        }

        public HoverScaleViewImpl getViewImpl() {
            return viewImpl;
        }

        @Override
        public void onWindowFocusChanged(boolean hasWindowFocus) {
            if (viewImpl != null) {
                viewImpl.onWindowFocusChanged(hasWindowFocus);
            }
            super.onWindowFocusChanged(hasWindowFocus);
        }

        public void setHoverScale(boolean hovered) {
            if (viewImpl != null) {
                viewImpl.setHovered(hovered);
            }
        }

        @Override
        public boolean performClick() {
            if (viewImpl != null) {
                viewImpl.setHovered(false);
            }
            return super.performClick();
        }

        public void setViewImpl(HoverScaleViewImpl impl) {
            this.viewImpl = impl;
        }

        public void setScaleView(View view) {
            if (viewImpl != null) {
                viewImpl.setScaleView(view);
            }
        }

        public HoverScaleConstraintLayout(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }
        
    }


    /**
     * Receives the point of the up or cancel in the receiving view's local coordinates; returning
     * true keeps the hover.
     */
    public interface HitTester {
        boolean containsPoint(float x, float y);
    }


}
