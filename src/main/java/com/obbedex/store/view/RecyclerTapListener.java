/*
 * Treats a tap on the RecyclerView's empty area as a click on the RecyclerView itself. The down
 * position is stored, and on up performClick runs only if the pointer moved under 3 pixels on each
 * axis and no child lies under the up point. Only that case consumes the event; moves, cancels and
 * everything else return false.
 */
package com.obbedex.store.view;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerTapListener implements View.OnTouchListener {

    private RecyclerView recyclerView;
    private float downX;
    private float downY;

    public RecyclerTapListener(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * Both deltas must be strictly under 3, so a drift of exactly 3 on either axis counts as a
     * move.
     */
    private static boolean isNearby(float x1, float y1, float x2, float y2) {
        if (Math.abs(x1 - x2) < 3 && Math.abs(y1 - y2) < 3) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float upX, upY;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                upX = event.getX();
                upY = event.getY();
                if (isNearby(downX, downY, upX, upY)
                        && recyclerView.findChildViewUnder(upX, upY) == null) {
                    recyclerView.performClick();
                    return true;
                }
                break;
        }
        return false;
    }
}
