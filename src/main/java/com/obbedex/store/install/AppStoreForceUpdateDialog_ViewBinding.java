/*
 * Binds the force-update dialog's title, content, close icon and confirm button from source onto
 * the dialog's fields with Utils.a, one resource ID and expected class per field. unbind nulls
 * those four fields once; the first call clears target and any second call throws
 * IllegalStateException.
 */
package com.obbedex.store.install;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obbedex.store.R;

public class AppStoreForceUpdateDialog_ViewBinding implements Unbinder {
  private AppStoreForceUpdateDialog target;

  public AppStoreForceUpdateDialog_ViewBinding(AppStoreForceUpdateDialog target, View source) {
    this.target = target;

    target.mTitle = Utils.a(source, R.id.force_update_title, "field 'mTitle'", TextView.class);
    target.mContent = Utils.a(source, R.id.force_update_content, "field 'mContent'", TextView.class);
    // The close control is expected as an ImageView and confirm as a Button, so changing either
    // widget in the layout means changing the class passed here.
    target.mClose = Utils.a(source, R.id.iv_close, "field 'mClose'", ImageView.class);
    target.mConfirm = Utils.a(source, R.id.btn_confirm, "field 'mConfirm'", Button.class);
  }

  @Override
  public void unbind() {
    AppStoreForceUpdateDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mContent = null;
    target.mClose = null;
    target.mConfirm = null;
  }
}
