/*
 * A ButterKnife binding that fills the six view fields of an AppManageAdapter.ChannelDataHolder
 * from its inflated row view. It sets them back to null when unbind is called.
 */
package com.obbedex.store.user.management;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obbedex.store.R;
import com.obbedex.store.view.AppButton;

public class AppManageAdapter$ChannelDataHolder_ViewBinding implements Unbinder {
    private AppManageAdapter.ChannelDataHolder target;

    public AppManageAdapter$ChannelDataHolder_ViewBinding(AppManageAdapter.ChannelDataHolder target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is absent from the row layout or the view has
        // another class; the quoted field name is used in that error message.
        target.mIconIv = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'mIconIv'", ImageView.class);
        target.mNameTv = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'mNameTv'", TextView.class);
        target.mQrIv = Utils.findRequiredViewAsType(source, R.id.iv_qr, "field 'mQrIv'", ImageView.class);
        target.mChannelTv = Utils.findRequiredViewAsType(source, R.id.tv_channel, "field 'mChannelTv'", TextView.class);
        target.mAppBtn = Utils.findRequiredViewAsType(source, R.id.app_btn, "field 'mAppBtn'", AppButton.class);
        target.mGarbageIv = Utils.findRequiredViewAsType(source, R.id.iv_garbage_can, "field 'mGarbageIv'", ImageView.class);
    }

    @Override
    public void unbind() {
        AppManageAdapter.ChannelDataHolder target = this.target;
        // A binding can be undone only once; a second unbind finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Dropping the reference before clearing fields means this binding no longer holds the
        // holder after unbind.
        this.target = null;

        target.mIconIv = null;
        target.mNameTv = null;
        target.mQrIv = null;
        target.mChannelTv = null;
        target.mAppBtn = null;
        target.mGarbageIv = null;
    }
}
