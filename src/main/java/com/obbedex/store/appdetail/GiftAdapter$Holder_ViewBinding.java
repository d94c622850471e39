/*
 * Attaches the three text views of a gift row to a GiftAdapter.Holder by resource id, and unbind
 * clears them again; unbind drops its target first, so a second call throws.
 */
package com.obbedex.store.appdetail;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obbedex.store.R;

public class GiftAdapter$Holder_ViewBinding implements Unbinder {
    private GiftAdapter.Holder target;

    public GiftAdapter$Holder_ViewBinding(GiftAdapter.Holder target, View source) {
        this.target = target;

        // Each lookup throws, naming the field, if the row layout lacks the id or holds a view
        // that is not a TextView there.
        target.mNameTv = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'mNameTv'", TextView.class);
        target.mContentTv = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'mContentTv'", TextView.class);
        target.mGetTv = Utils.findRequiredViewAsType(source, R.id.tv_get, "field 'mGetTv'", TextView.class);
    }

    @Override
    public void unbind() {
        GiftAdapter.Holder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mNameTv = null;
        target.mContentTv = null;
        target.mGetTv = null;
    }
}
