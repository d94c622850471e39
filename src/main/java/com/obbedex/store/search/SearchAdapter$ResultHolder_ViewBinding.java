/*
 * Wires a search result row's view fields. The constructor fills seven of the holder's fields,
 * each from Utils.a called with the row's root view, a resource id and a label naming the field.
 * unbind later sets the same seven fields back to null.
 */
package com.obbedex.store.search;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obbedex.store.R;
import com.obbedex.store.view.AppButton;
import com.obbedex.store.view.LabelView;

public class SearchAdapter$ResultHolder_ViewBinding implements Unbinder {
  private SearchAdapter.ResultHolder target;

  public SearchAdapter$ResultHolder_ViewBinding(SearchAdapter.ResultHolder target, View source) {
    this.target = target;

    target.mIconIv = Utils.a(source, R.id.iv_icon, "field 'mIconIv'", ImageView.class);
    target.mNameTv = Utils.a(source, R.id.tv_name, "field 'mNameTv'", TextView.class);
    target.mScoreTv = Utils.a(source, R.id.tv_score, "field 'mScoreTv'", TextView.class);
    target.mLabelView = Utils.a(source, R.id.label_view, "field 'mLabelView'", LabelView.class);
    target.mAdTv = Utils.a(source, R.id.tv_ad, "field 'mAdTv'", TextView.class);
    target.mAppButton = Utils.a(source, R.id.app_btn, "field 'mAppButton'", AppButton.class);
    target.mChannelView = Utils.a(source, R.id.channel, "field 'mChannelView'");
  }

  @Override
  public void unbind() {
    SearchAdapter.ResultHolder target = this.target;
    // The target reference is dropped before the fields are cleared, so a second unbind call fails
    // here with IllegalStateException instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIconIv = null;
    target.mNameTv = null;
    target.mScoreTv = null;
    target.mLabelView = null;
    target.mAdTv = null;
    target.mAppButton = null;
    target.mChannelView = null;
  }
}
