/*
 * Fills ContentAdapter's seven view fields from the introduction page layout that initContentView
 * passes to ButterKnife.bind, and nulls them again in unbind. Each id must exist under the source
 * view with the expected type, otherwise construction fails with a message naming the field.
 */
package com.obbedex.store.appdetail;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obbedex.store.R;
import com.obbedex.store.view.CommonTabLayout;

public class ContentAdapter_ViewBinding implements Unbinder {
  private ContentAdapter target;

  /**
   * The source is ContentAdapter's contentView, so these fields refer to views in that cached page
   * for as long as the page lives.
   */
  public ContentAdapter_ViewBinding(ContentAdapter target, View source) {
    this.target = target;

    target.mSnapshotRv = Utils.findRequiredViewAsType(source, R.id.rv_snapshot, "field 'mSnapshotRv'", RecyclerView.class);
    target.mPreviousIv = Utils.findRequiredViewAsType(source, R.id.iv_previous, "field 'mPreviousIv'", ImageView.class);
    target.mNextIv = Utils.findRequiredViewAsType(source, R.id.iv_next, "field 'mNextIv'", ImageView.class);
    target.mDescTv = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'mDescTv'", TextView.class);
    target.mUnfolderIv = Utils.findRequiredViewAsType(source, R.id.iv_unfold, "field 'mUnfolderIv'", ImageView.class);
    target.mCommonTabLayout = Utils.findRequiredViewAsType(source, R.id.tl_more, "field 'mCommonTabLayout'", CommonTabLayout.class);
    target.mRefAppsGv = Utils.findRequiredViewAsType(source, R.id.gv_ref_apps, "field 'mRefAppsGv'", GridView.class);
  }

  @Override
  public void unbind() {
    ContentAdapter target = this.target;
    // Only the first unbind clears the fields; any further call throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSnapshotRv = null;
    target.mPreviousIv = null;
    target.mNextIv = null;
    target.mDescTv = null;
    target.mUnfolderIv = null;
    target.mCommonTabLayout = null;
    target.mRefAppsGv = null;
  }
}
