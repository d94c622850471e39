/*
 * Attaches the image, container, arrow and close views of ViewImageDialog by resource id and
 * clears them on unbind.
 */
package com.obbedex.store.appdetail;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obbedex.store.R;

public class ViewImageDialog_ViewBinding implements Unbinder {
    private ViewImageDialog target;

    public ViewImageDialog_ViewBinding(ViewImageDialog target, View source) {
        this.target = target;

        target.mImageView = Utils.findRequiredViewAsType(source, R.id.image, "field 'mImageView'", ImageView.class);
        // The container is looked up without a type check because the dialog holds it as a plain
        // View.
        target.mContainerView = Utils.findRequiredView(source, R.id.container, "field 'mContainerView'");
        // Each typed lookup throws, naming the field, if the id is missing or is not an ImageView.
        target.mArrowLeft = Utils.findRequiredViewAsType(source, R.id.iv_previous, "field 'mArrowLeft'", ImageView.class);
        target.mArrowRight = Utils.findRequiredViewAsType(source, R.id.iv_next, "field 'mArrowRight'", ImageView.class);
        target.mCloseIv = Utils.findRequiredViewAsType(source, R.id.close, "field 'mCloseIv'", ImageView.class);
    }

    @Override
    public void unbind() {
        ViewImageDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is cleared before the fields, so a second unbind throws IllegalStateException
        // instead of nulling them again.
        this.target = null;

        target.mImageView = null;
        target.mContainerView = null;
        target.mArrowLeft = null;
        target.mArrowRight = null;
        target.mCloseIv = null;
    }
}
