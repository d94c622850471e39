/*
 * Wraps an inflated spinner view and ties its rotation to this layout's visibility. Making the
 * layout visible loads a fresh rotate animation and starts it, while any other visibility stops
 * the animation and hides the spinner. Construction starts the animation at once when the layout
 * is already visible.
 */
package com.obbedex.store.user.login.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

import com.obbedex.store.R;

/**
 * Loading indicator that plays a looping rotation animation while visible.
 */
public class LoadingView extends LinearLayout {
    private View spinner = null;

    public LoadingView(Context context) {
        super(context);
        init(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Inflated without attaching, so the following addView makes the spinner a direct child of
        // this layout.
        spinner = LayoutInflater.from(context).inflate(R.layout.cu_mumu_loading_layout, this, false);
        addView(spinner);
        if (getVisibility() == View.VISIBLE) {
            show();
        }
    }

    public final void hide() {
        // Both show and hide return early until init has inflated the spinner.
        if (spinner == null) return;
        spinner.clearAnimation();
        spinner.setVisibility(View.GONE);
    }

    public final void show() {
        if (spinner == null) return;
        Animation rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.cu_mumu_loading_view_rotate_animation);
        // A linear interpolator keeps the angular speed constant, so each turn runs into the next
        // without easing.
        rotateAnimation.setInterpolator(new LinearInterpolator());
        spinner.setVisibility(View.VISIBLE);
        spinner.startAnimation(rotateAnimation);
    }

    @Override
    public final void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            show();
        } else {
            hide();
        }
    }
}
