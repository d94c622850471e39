/*
 * Builds a fixed-size button container: it inflates a layout holding a button and a spinner, hands
 * the spinner to the button, and scales the text and spinner through UiScale. The overridden
 * setLayoutParams pins the container to 340 by 36 scaled units, whatever size a parent asks for.
 */
package com.obbedex.store.user.login.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obbedex.store.R;
import com.obbedex.store.user.login.UiScale;

public class MuMuLoadingButtonLayout extends FrameLayout {

    public MuMuLoadingButtonLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MuMuLoadingButtonLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Any failure while wiring the children, such as a missing view id, is only logged and
        // leaves the container partly set up.
        try {
            setupViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void setupViews() {
        int height = UiScale.scaleInt(36);
        int width = UiScale.scaleInt(340);
        // Inflating with attachToRoot true returns this layout itself, so the size below is
        // applied to the container through the overridden setLayoutParams.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.cu_mumu_loading_layout_one_key_login_button, this, true);
        if (root != null) {
            ViewGroup.LayoutParams rootLayoutParams = root.getLayoutParams();
            if (rootLayoutParams == null) {
                rootLayoutParams = new ViewGroup.LayoutParams(width, height);
            }
            rootLayoutParams.width = width;
            rootLayoutParams.height = height;
            root.setLayoutParams(rootLayoutParams);
        }

        MuMuLoadingButton button = findViewById(R.id.mumu_loading_button);
        LoadingView loadingView = findViewById(R.id.mumu_loading_button_spinner);
        button.setLoadingView(loadingView);

        try {
            UiScale.setScaledTextSize(button, 18);
            ViewGroup.LayoutParams layoutParams = loadingView.getLayoutParams();
            if (layoutParams != null) {
                // The spinner is made a square of 14 scaled units.
                layoutParams.width = layoutParams.height = UiScale.scaleInt(14);
                loadingView.setLayoutParams(layoutParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        if (params != null) {
            params.width = UiScale.scaleInt(340);
            params.height = UiScale.scaleInt(36);
        }
        super.setLayoutParams(params);
    }
}
