/*
 * Butter Knife binding for AppListAdapter's ranked-row holder: the constructor assigns seven views
 * of the row (crown, rank, icon, name, label, description, app button) to the holder's fields, and
 * unbind() sets each back to null.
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

public class AppListAdapter$RankAppHolder_ViewBinding implements Unbinder {
  private AppListAdapter.RankAppHolder holder;

  public AppListAdapter$RankAppHolder_ViewBinding(AppListAdapter.RankAppHolder holder,
      View source) {
    this.holder = holder;

    // Each lookup throws if the id is absent from the row or its view is not of the requested
    // class, so the layout and the holder fields must change together.
    holder.mCrownIv = Utils.findRequiredViewAsType(source, R.id.iv_crown, "field 'mCrownIv'", ImageView.class);
    holder.mRankTv = Utils.findRequiredViewAsType(source, R.id.tv_rank, "field 'mRankTv'", TextView.class);
    holder.mIconIv = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'mIconIv'", ImageView.class);
    holder.mNameTv = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'mNameTv'", TextView.class);
    holder.mLabelView = Utils.findRequiredViewAsType(source, R.id.label_view, "field 'mLabelView'", LabelView.class);
    holder.mDescTv = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'mDescTv'", TextView.class);
    holder.mAppButton = Utils.findRequiredViewAsType(source, R.id.app_btn, "field 'mAppButton'", AppButton.class);
  }

  @Override
  public void unbind() {
    AppListAdapter.RankAppHolder holder = this.holder;
    // Unbinding twice is rejected, because the first call already cleared the holder reference.
    if (holder == null) throw new IllegalStateException("Bindings already cleared.");
    this.holder = null;

    holder.mCrownIv = null;
    holder.mRankTv = null;
    holder.mIconIv = null;
    holder.mNameTv = null;
    holder.mLabelView = null;
    holder.mDescTv = null;
    holder.mAppButton = null;
  }
}
