/*
 * Fills RecommendHolder2's seven bound views from the item layout and sets them back to null on
 * unbind. Each lookup fails with the quoted field name if a required view is absent or, for typed
 * lookups, of another class. One instance serves one bind, and the stored target is dropped on
 * unbind, so a second unbind throws.
 */
package com.obbedex.store.recommend;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.exoplayer2.ui.PlayerView;
import com.obbedex.store.R;
import com.obbedex.store.view.LabelView;

public class RecommendHolder2_ViewBinding implements Unbinder {
    private RecommendHolder2 target;

    public RecommendHolder2_ViewBinding(RecommendHolder2 target, View source) {
        this.target = target;

        // The view-flipper field is only checked for presence, not for type.
        target.mViewFlipper = Utils.findRequiredView(source, R.id.view_fliper, "field 'mViewFlipper'");
        target.mPlayerView = Utils.findRequiredViewAsType(source, R.id.player_view, "field 'mPlayerView'", PlayerView.class);
        target.mImageView = Utils.findRequiredViewAsType(source, R.id.iv_image, "field 'mImageView'", ImageView.class);
        target.mIconIv = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'mIconIv'", ImageView.class);
        target.mLabelLayout = Utils.findRequiredViewAsType(source, R.id.layout_label, "field 'mLabelLayout'", LabelView.class);
        target.mNameTv = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'mNameTv'", TextView.class);
        target.mDescTv = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'mDescTv'", TextView.class);
    }

    @Override
    public void unbind() {
        RecommendHolder2 target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is cleared before the fields, so a repeated unbind stops at the check above.
        this.target = null;

        target.mViewFlipper = null;
        target.mPlayerView = null;
        target.mImageView = null;
        target.mIconIv = null;
        target.mLabelLayout = null;
        target.mNameTv = null;
        target.mDescTv = null;
    }
}
