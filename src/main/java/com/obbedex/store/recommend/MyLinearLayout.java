/*
 * A LinearLayout that hands each generic motion event (mouse, scroll wheel or joystick input) to a
 * separate view set through setDriveView. It reports every such event as handled, whether or not
 * that view is set.
 */
package com.obbedex.store.recommend;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class MyLinearLayout extends LinearLayout {
    /**
     * Target for forwarded generic motion events; null until setDriveView is called, and
     * forwarding is skipped while it is null.
     */
    View driveView;
    public MyLinearLayout(Context context) {
        this(context,null);
    }

    public MyLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public MyLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MyLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        if(driveView != null){
            driveView.onGenericMotionEvent(event);
        }
        // Returning true marks the event as consumed here, even with no driveView, and the
        // driveView's own return value is ignored.
        return true;
    }

    public void setDriveView(View v){
        this.driveView = v;
    }
}
