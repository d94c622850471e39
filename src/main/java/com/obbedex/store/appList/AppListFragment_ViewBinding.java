/*
 * Butter Knife binding for AppListFragment: finds the required recycler view by id and assigns it
 * to the fragment, and unbind() clears it, throwing if called a second time.
 */
package com.obbedex.store.appList;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obbedex.store.R;

public class AppListFragment_ViewBinding implements Unbinder {
  private AppListFragment fragment;

  public AppListFragment_ViewBinding(AppListFragment fragment, View source) {
    this.fragment = fragment;

    fragment.mAppListRv = Utils.findRequiredViewAsType(source, R.id.rv_app_list, "field 'mAppListRv'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    AppListFragment fragment = this.fragment;
    if (fragment == null) throw new IllegalStateException("Bindings already cleared.");
    this.fragment = null;

    fragment.mAppListRv = null;
  }
}
