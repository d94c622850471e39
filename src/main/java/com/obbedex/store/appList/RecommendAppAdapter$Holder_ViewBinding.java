/*
 * Attaches the recommended-app holder's icon, name, label, description and app button views from
 * its item layout, and releases them again on unbind. Each required lookup throws if the id is
 * absent or the view has another type. unbind clears its stored holder before nulling the fields,
 * so calling it twice throws rather than running again.
 */
package com.obbedex.store.appList;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obbedex.store.R;
import com.obbedex.store.view.AppButton;
import com.obbedex.store.view.LabelView;

public class RecommendAppAdapter$Holder_ViewBinding implements Unbinder {
  private RecommendAppAdapter.Holder target;

  public RecommendAppAdapter$Holder_ViewBinding(RecommendAppAdapter.Holder target, View source) {
    this.target = target;

    target.mIconIv = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'mIconIv'", ImageView.class);
    target.mNameTv = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'mNameTv'", TextView.class);
    target.mLabelView = Utils.findRequiredViewAsType(source, R.id.label_view, "field 'mLabelView'", LabelView.class);
    target.mDescTv = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'mDescTv'", TextView.class);
    target.mAppButton = Utils.findRequiredViewAsType(source, R.id.app_btn, "field 'mAppButton'", AppButton.class);
  }

  @Override
  public void unbind() {
    RecommendAppAdapter.Holder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference first means the binding no longer holds the holder after unbinding.
    this.target = null;

    target.mIconIv = null;
    target.mNameTv = null;
    target.mLabelView = null;
    target.mDescTv = null;
    target.mAppButton = null;
  }
}
