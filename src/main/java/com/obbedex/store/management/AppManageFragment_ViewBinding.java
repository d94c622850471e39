/*
 * Attaches the app-management fragment's tab layout, RecyclerView, empty-state views and two badge
 * icons from source to its fields, then clears all six in unbind. mEmptyLayout is the only field
 * filled with findRequiredView and no class argument, so it stays a plain View whatever widget the
 * layout holds. unbind nulls target before the fields, so a second call throws
 * IllegalStateException.
 */
package com.obbedex.store.management;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obbedex.store.R;
import com.obbedex.store.view.CommonTabLayout;

public class AppManageFragment_ViewBinding implements Unbinder {
  private AppManageFragment target;

  public AppManageFragment_ViewBinding(AppManageFragment target, View source) {
    this.target = target;

    target.mCommonTabLayout = Utils.a(source, R.id.tl_layout, "field 'mCommonTabLayout'", CommonTabLayout.class);
    target.mRecyclerView = Utils.a(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mEmptyLayout = Utils.findRequiredView(source, R.id.empty, "field 'mEmptyLayout'");
    target.mEmptyTv = Utils.a(source, R.id.tv_empty, "field 'mEmptyTv'", TextView.class);
    target.mRunningBadgeIv = Utils.a(source, R.id.running_badge, "field 'mRunningBadgeIv'", ImageView.class);
    target.mUpgradeableBadgeIv = Utils.a(source, R.id.upgradeable_badge, "field 'mUpgradeableBadgeIv'", ImageView.class);
  }

  @Override
  public void unbind() {
    AppManageFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCommonTabLayout = null;
    target.mRecyclerView = null;
    target.mEmptyLayout = null;
    target.mEmptyTv = null;
    target.mRunningBadgeIv = null;
    target.mUpgradeableBadgeIv = null;
  }
}
