/*
 * A horizontal pair of arrow views, back then forward, built in code at construction. Tapping one
 * tells the ArrowCallback the direction, false for back and true for forward, and then reports the
 * click through SensorsDataAutoTrackHelper. Each arrow is enabled or disabled on its own.
 */
package com.obbedex.store.recommend.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.obbedex.store.R;

public class PageArrowView extends LinearLayout {

    private final View backView;
    private final View forwardView;

    private ArrowCallback arrowCallback;

    public PageArrowView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageArrowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The arrows are made before initViews so the final fields are set even when initViews
        // returns early, leaving the row empty but the setters still usable.
        backView = new View(context);
        forwardView = new View(context);

        initViews(context);
    }

    /** 初始化View */
    private void initViews(Context context) {
        if (context == null || context.getResources() == null) {
            return;
        }
        setOrientation(HORIZONTAL);

        backView.setBackgroundResource(R.drawable.page_arrow_back);
        forwardView.setBackgroundResource(R.drawable.page_arrow_forward);

        Resources res = context.getResources();
        // Both arrows are squares of page_arrow_size; only the back one carries page_arrow_margin
        // on its right, which forms the gap between them.
        int arrowSize = res.getDimensionPixelOffset(R.dimen.page_arrow_size);
        int moreMargin = res.getDimensionPixelOffset(R.dimen.page_arrow_margin);
        LinearLayout.LayoutParams backLp = new LinearLayout.LayoutParams(arrowSize, arrowSize);
        backLp.rightMargin = moreMargin;
        backView.setLayoutParams(backLp);

        LinearLayout.LayoutParams forwardLp = new LinearLayout.LayoutParams(arrowSize, arrowSize);
        forwardView.setLayoutParams(forwardLp);

        backView.setOnClickListener(v -> onBackClick(v));
        forwardView.setOnClickListener(v -> onForwardClick(v));

        // Added in this order, so the back arrow comes first in the row.
        addView(backView);
        addView(forwardView);
    }

    // 上一页
    private void onBackClick(View v) {
        // With no callback set, the click is still tracked.
        if (arrowCallback != null) {
            arrowCallback.onArrowClicked(false);
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    // 下一页
    private void onForwardClick(View v) {
        if (arrowCallback != null) {
            arrowCallback.onArrowClicked(true);
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public interface ArrowCallback {
        /** 按钮点击回调 */
        void onArrowClicked(boolean moveForward);
    }

    /**
     * Replaces any earlier callback; null stops the direction callbacks but not the tracking.
     */
    public void setArrowCallback(ArrowCallback callback) {
        arrowCallback = callback;
    }

    public void setBackEnabled(boolean enabled) {
        // setEnabled is called only when the state really changes.
        if (backView != null && backView.isEnabled() != enabled) {
            backView.setEnabled(enabled);
        }
    }

    public void setForwardEnabled(boolean enabled) {
        if (forwardView != null && forwardView.isEnabled() != enabled) {
            forwardView.setEnabled(enabled);
        }
    }

}
