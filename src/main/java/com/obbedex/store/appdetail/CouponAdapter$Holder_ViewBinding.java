/*
 * Fills a coupon row Holder's name, content and get-button text views from one inflated
 * item_coupon row, and unbind sets them back to null. Each lookup is required, and unbind may run
 * only once.
 */
package com.obbedex.store.appdetail;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obbedex.store.R;

public class CouponAdapter$Holder_ViewBinding implements Unbinder {
  private CouponAdapter.Holder target;

  /**
   * Runs from the Holder constructor's ButterKnife.bind call, once per inflated row.
   */
  public CouponAdapter$Holder_ViewBinding(CouponAdapter.Holder target, View source) {
    this.target = target;

    target.mNameTv = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'mNameTv'", TextView.class);
    target.mContentTv = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'mContentTv'", TextView.class);
    target.mGetTv = Utils.findRequiredViewAsType(source, R.id.tv_get, "field 'mGetTv'", TextView.class);
  }

  @Override
  public void unbind() {
    CouponAdapter.Holder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNameTv = null;
    target.mContentTv = null;
    target.mGetTv = null;
  }
}
