/*
 * Copies the five views of the recommend layout into RecommendFragment's fields, and Utils fails
 * with the quoted field name when a required view is missing or of the wrong type. unbind sets
 * those fields to null again. One instance serves one bind.
 */
package com.obbedex.store.recommend;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obbedex.store.R;

public class RecommendFragment_ViewBinding implements Unbinder {
    private RecommendFragment target;

    public RecommendFragment_ViewBinding(RecommendFragment target, View source) {
        this.target = target;

        target.mRootLayout = Utils.findRequiredViewAsType(source, R.id.layout_root, "field 'mRootLayout'", ConstraintLayout.class);
        target.mRecommendRv = Utils.findRequiredViewAsType(source, R.id.rv_recommend_list, "field 'mRecommendRv'", RecommendRecyclerView2.class);
        target.mToTopBar = Utils.findRequiredViewAsType(source, R.id.to_top_bar, "field 'mToTopBar'", ImageView.class);
        target.mSubNav = Utils.findRequiredViewAsType(source, R.id.sub_navigation, "field 'mSubNav'", RecyclerView.class);
        // The line is looked up as a plain View, so no type check applies.
        target.mLine = Utils.findRequiredView(source, R.id.line, "field 'mLine'");
    }

    @Override
    public void unbind() {
        RecommendFragment target = this.target;
        // The target is cleared on the first unbind, so a second call throws here instead of
        // clearing the fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRootLayout = null;
        target.mRecommendRv = null;
        target.mToTopBar = null;
        target.mSubNav = null;
        target.mLine = null;
    }
}
