/*
 * Butter Knife binding for MainActivity: the constructor finds the top bar, view pager and
 * fragment layout in the given source view and assigns them to the activity's fields, and unbind()
 * clears them; a missing or mistyped view fails when binding.
 */
package com.obbedex.store;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obbedex.store.view.TopBar;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.top_bar, "field 'mTopBar'", TopBar.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.main_pager, "field 'mViewPager'", ViewPager.class);
    target.mFragmentLayout = Utils.findRequiredView(source, R.id.layout_fragment, "field 'mFragmentLayout'");
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopBar = null;
    target.mViewPager = null;
    target.mFragmentLayout = null;
  }
}
