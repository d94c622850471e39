/*
 * Swaps a text button for a separate LoadingView. showLoading makes the button INVISIBLE, keeping
 * its layout space, and shows the loading view; hideLoading reverses this. The view comes from
 * setLoadingView, and without it only the flag and the button change.
 */
package com.obbedex.store.user.login.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

public class MuMuLoadingButton extends AppCompatTextView {
    private LoadingView loadingView;
    private boolean loading = false;

    public MuMuLoadingButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public boolean isLoading() {
        return this.loading;
    }

    public void showLoading() {
        this.loading = true;
        setVisibility(View.INVISIBLE);
        LoadingView loadingView = this.loadingView;
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoading() {
        this.loading = false;
        setVisibility(View.VISIBLE);
        LoadingView loadingView = this.loadingView;
        if (loadingView != null) {
            // GONE, unlike the button's INVISIBLE, so the loading view gives up its space.
            loadingView.setVisibility(View.GONE);
        }
    }

    public void setLoadingView(LoadingView loadingView) {
        this.loadingView = loadingView;
    }
}
