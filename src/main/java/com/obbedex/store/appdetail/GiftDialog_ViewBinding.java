/*
 * Attaches the views of GiftDialog by resource id: an icon, text views for name, time, content,
 * description and gift code, a claim button and a close icon. The constructor fills all eight
 * fields from the given root view at once, and unbind nulls them after detaching the target, so a
 * second call throws IllegalStateException.
 */
package com.obbedex.store.appdetail;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obbedex.store.R;

public class GiftDialog_ViewBinding implements Unbinder {
    private GiftDialog target;

    public GiftDialog_ViewBinding(GiftDialog target, View source) {
        this.target = target;

        // Each lookup throws an exception naming the field if the layout lacks the id or holds a
        // different view type there, so layout ids and fields must stay in step.
        target.mIconIv = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'mIconIv'", ImageView.class);
        target.mNameTv = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'mNameTv'", TextView.class);
        target.mTimeTv = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'mTimeTv'", TextView.class);
        target.mContentTv = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'mContentTv'", TextView.class);
        target.mDescTv = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'mDescTv'", TextView.class);
        target.mGiftCodeTv = Utils.findRequiredViewAsType(source, R.id.tv_gift_code, "field 'mGiftCodeTv'", TextView.class);
        target.mGetTv = Utils.findRequiredViewAsType(source, R.id.tv_get, "field 'mGetTv'", TextView.class);
        target.mCloseIv = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'mCloseIv'", ImageView.class);
    }

    @Override
    public void unbind() {
        GiftDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields so that a repeated unbind is caught by the null check above.
        this.target = null;

        target.mIconIv = null;
        target.mNameTv = null;
        target.mTimeTv = null;
        target.mContentTv = null;
        target.mDescTv = null;
        target.mGiftCodeTv = null;
        target.mGetTv = null;
        target.mCloseIv = null;
    }
}
