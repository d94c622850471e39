/*
 * Builds a round blue text button in code and hands it to RemoteDebugWindowMgr, with offsets of 16
 * and 120 dp. Its click stops visualization on the DataTracker instance when there is one, then
 * resets the window manager.
 */
package com.netease.mobidroid.abtest;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;

import com.netease.mobidroid.DataTracker;

import remotedebug.RemoteDebugWindowMgr;

/**
 * The round "DA" button shown above the app while an A/B debug session runs; tapping it ends
 * the session's visual mode and removes the button.
 */
public class FloatActionButton extends TextView {

    public FloatActionButton(Context context) {
        super(context.getApplicationContext());
        float density = context.getResources().getDisplayMetrics().density;
        // Sizes are in dp scaled by screen density; for example, density 3 gives 48 * 3 = 144
        // pixels a side.
        int size = (int) (48 * density);
        setWidth(size);
        setHeight(size);
        setGravity(Gravity.CENTER);
        setText("DA");
        setTextColor(Color.WHITE);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(Color.parseColor("#FF2F7BFF"));
        setBackground(background);
        setOnClickListener(v -> {
            DataTracker tracker = DataTracker.getInstance();
            // With no tracker, only the window reset runs.
            if (tracker != null) {
                tracker.stopVisualization();
            }
            RemoteDebugWindowMgr.reset();
        });
        RemoteDebugWindowMgr.addView(context, this, (int) (16 * density), (int) (120 * density));
    }
}
