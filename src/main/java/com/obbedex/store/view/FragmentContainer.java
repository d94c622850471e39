/*
 * A FrameLayout that reports every generic motion event, such as mouse scroll or joystick input,
 * as handled, so ancestors' onGenericMotionEvent never receives them.
 */
package com.obbedex.store.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class FragmentContainer extends FrameLayout {
    @SuppressWarnings("unused")
    public FragmentContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return true;
    }
}
