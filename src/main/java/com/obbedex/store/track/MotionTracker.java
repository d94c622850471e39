package com.obbedex.store.track;

import android.view.MotionEvent;
import android.view.View;

/**
 * Set on a list inside rootView for the mouse's generic motion (wheel, hover); it consumes no
 * event, so the list keeps handling each one itself (RecommendRecyclerView2 refreshes its video
 * playback and sub-navigation from them).
 */
public class MotionTracker implements View.OnGenericMotionListener {

    public void setRootView(View rootView) {
    }

    @Override
    public boolean onGenericMotion(View v, MotionEvent event) {
        return false;
    }
}
