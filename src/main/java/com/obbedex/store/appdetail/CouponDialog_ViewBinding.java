/*
 * Fills CouponDialog's eight view fields, seven text views and a close icon, from its layout, and
 * nulls them in unbind. Every lookup is required and type-checked against the field. Only one
 * unbind is allowed for each binding instance.
 */
package com.obbedex.store.appdetail;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obbedex.store.R;

public class CouponDialog_ViewBinding implements Unbinder {
  private CouponDialog target;

  /**
   * Every id is looked up under the given source view, so that view must be the dialog's inflated
   * layout containing all eight of them.
   */
  public CouponDialog_ViewBinding(CouponDialog target, View source) {
    this.target = target;

    target.mValueTv = Utils.findRequiredViewAsType(source, R.id.tv_value, "field 'mValueTv'", TextView.class);
    target.mNameTv = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'mNameTv'", TextView.class);
    target.mTimeTv = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'mTimeTv'", TextView.class);
    target.mContentTv = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'mContentTv'", TextView.class);
    target.mDescTv = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'mDescTv'", TextView.class);
    target.mGiftCodeTv = Utils.findRequiredViewAsType(source, R.id.tv_gift_code, "field 'mGiftCodeTv'", TextView.class);
    target.mGetTv = Utils.findRequiredViewAsType(source, R.id.tv_get, "field 'mGetTv'", TextView.class);
    target.mCloseIv = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'mCloseIv'", ImageView.class);
  }

  @Override
  public void unbind() {
    CouponDialog target = this.target;
    // A second unbind throws IllegalStateException instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mValueTv = null;
    target.mNameTv = null;
    target.mTimeTv = null;
    target.mContentTv = null;
    target.mDescTv = null;
    target.mGiftCodeTv = null;
    target.mGetTv = null;
    target.mCloseIv = null;
  }
}
