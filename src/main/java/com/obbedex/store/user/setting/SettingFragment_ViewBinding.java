/*
 * Assigns the settings fragment's nine view fields when constructed and clears them in unbind.
 * Each field comes from Utils.a, called with the source view, a resource id, a field description
 * and the expected class: CommonTabLayout, CheckBox or TextView. The fragment reference is held
 * between the two calls so that unbind can reach the same fields later.
 */
package com.obbedex.store.user.setting;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obbedex.store.R;
import com.obbedex.store.view.CommonTabLayout;

public class SettingFragment_ViewBinding implements Unbinder {
  private SettingFragment settingFragment;

  /**
   * The fragment must already declare every field assigned below with a compatible type, because
   * each result is stored straight into it.
   */
  public SettingFragment_ViewBinding(SettingFragment settingFragment, View source) {
    this.settingFragment = settingFragment;

    settingFragment.mTabLayout = Utils.a(source, R.id.layout_tab, "field 'mTabLayout'", CommonTabLayout.class);
    settingFragment.mAutoPlayCheckBox = Utils.a(source, R.id.checkbox_auto_play, "field 'mAutoPlayCheckBox'", CheckBox.class);
    settingFragment.mClearCacheTv = Utils.a(source, R.id.tv_clear_cache, "field 'mClearCacheTv'", TextView.class);
    settingFragment.mVersionTv = Utils.a(source, R.id.tv_version, "field 'mVersionTv'", TextView.class);
    settingFragment.mLogoutTv = Utils.a(source, R.id.btn_logout, "field 'mLogoutTv'", TextView.class);
    settingFragment.mRecommendTitle = Utils.a(source, R.id.recommend_page_setting, "field 'mRecommendTitle'", TextView.class);
    settingFragment.mRecommendDebugCheckBox = Utils.a(source, R.id.checkbox_debug_recommend, "field 'mRecommendDebugCheckBox'", CheckBox.class);
    settingFragment.mDebugMode = Utils.a(source, R.id.debug_mode, "field 'mDebugMode'", TextView.class);
    settingFragment.mDebugCheckBox = Utils.a(source, R.id.checkbox_debug_mode, "field 'mDebugCheckBox'", CheckBox.class);
  }

  @Override
  public void unbind() {
    // Copying the reference to a local and nulling the stored one first means a second unbind
    // finds null and throws, rather than clearing the fields twice.
    SettingFragment target = this.settingFragment;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.settingFragment = null;

    target.mTabLayout = null;
    target.mAutoPlayCheckBox = null;
    target.mClearCacheTv = null;
    target.mVersionTv = null;
    target.mLogoutTv = null;
    target.mRecommendTitle = null;
    target.mRecommendDebugCheckBox = null;
    target.mDebugMode = null;
    target.mDebugCheckBox = null;
  }
}
