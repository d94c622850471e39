/*
 * Butter Knife binding for AllAppAdapter's row holder: the constructor fills the holder's icon,
 * name, score, data text and app button fields from the inflated row, and unbind() nulls them
 * again.
 */
package com.obbedex.store.appList;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obbedex.store.R;
import com.obbedex.store.view.AppButton;

public class AllAppAdapter$AppHolder_ViewBinding implements Unbinder {
  private AllAppAdapter.AppHolder holder;

  public AllAppAdapter$AppHolder_ViewBinding(AllAppAdapter.AppHolder holder, View source) {
    this.holder = holder;

    holder.mIconIv = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'mIconIv'", ImageView.class);
    holder.mNameTv = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'mNameTv'", TextView.class);
    holder.mScoreTv = Utils.findRequiredViewAsType(source, R.id.tv_score, "field 'mScoreTv'", TextView.class);
    holder.mDataTv = Utils.findRequiredViewAsType(source, R.id.tv_data, "field 'mDataTv'", TextView.class);
    holder.mAppButton = Utils.findRequiredViewAsType(source, R.id.app_btn, "field 'mAppButton'", AppButton.class);
  }

  @Override
  public void unbind() {
    AllAppAdapter.AppHolder holder = this.holder;
    // A second unbind() throws here, because the first call already dropped the holder reference.
    if (holder == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are nulled, so the binding keeps no link to the
    // holder afterwards.
    this.holder = null;

    holder.mIconIv = null;
    holder.mNameTv = null;
    holder.mScoreTv = null;
    holder.mDataTv = null;
    holder.mAppButton = null;
  }
}
