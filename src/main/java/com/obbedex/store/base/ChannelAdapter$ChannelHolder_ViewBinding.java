/*
 * Connects a channel row holder to its icon and name views with ButterKnife's
 * findRequiredViewAsType, and nulls both fields again in unbind, which throws
 * IllegalStateException if the bindings were already cleared.
 */
package com.obbedex.store.base;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obbedex.store.R;

public class ChannelAdapter$ChannelHolder_ViewBinding implements Unbinder {
  private ChannelAdapter.ChannelHolder target;

  public ChannelAdapter$ChannelHolder_ViewBinding(ChannelAdapter.ChannelHolder target,
      View source) {
    this.target = target;

    // The quoted field name appears in the error ButterKnife raises when the ID is missing from
    // the row layout.
    target.mIconIv = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'mIconIv'", ImageView.class);
    target.mNameTv = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'mNameTv'", TextView.class);
  }

  @Override
  public void unbind() {
    ChannelAdapter.ChannelHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIconIv = null;
    target.mNameTv = null;
  }
}
