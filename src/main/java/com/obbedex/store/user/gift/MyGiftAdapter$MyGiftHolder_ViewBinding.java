/*
 * Looks up the five item views of a MyGiftHolder by id and stores them in its fields, then nulls
 * them on unbind. Each field is set as soon as the constructor returns, and a binding object
 * supports only one unbind.
 */
package com.obbedex.store.user.gift;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obbedex.store.R;

public class MyGiftAdapter$MyGiftHolder_ViewBinding implements Unbinder {
  private MyGiftAdapter.MyGiftHolder target;

  public MyGiftAdapter$MyGiftHolder_ViewBinding(MyGiftAdapter.MyGiftHolder target, View source) {
    this.target = target;

    // A missing id or a view of another class makes the lookup throw, and the quoted field name
    // appears in that error.
    target.mIconIv = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'mIconIv'", ImageView.class);
    target.mNameTv = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'mNameTv'", TextView.class);
    target.mContentTv = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'mContentTv'", TextView.class);
    target.mTimeTv = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'mTimeTv'", TextView.class);
    target.mViewBtn = Utils.findRequiredViewAsType(source, R.id.btn_view, "field 'mViewBtn'", TextView.class);
  }

  @Override
  public void unbind() {
    MyGiftAdapter.MyGiftHolder target = this.target;
    // target was set to null by the first unbind, so any repeat call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIconIv = null;
    target.mNameTv = null;
    target.mContentTv = null;
    target.mTimeTv = null;
    target.mViewBtn = null;
  }
}
