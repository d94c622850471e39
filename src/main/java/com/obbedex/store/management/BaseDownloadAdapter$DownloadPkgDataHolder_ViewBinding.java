/*
 * Fills a download row holder's six view fields, covering icon, name, QR icon, channel label, app
 * button and delete icon, from source through Utils.a, and nulls them in unbind. The IDs here have
 * to match the holder's @BindView annotations and the item_app_manage layout it inflates;
 * ButterKnife.bind in the holder's constructor is what creates this binding.
 */
package com.obbedex.store.management;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obbedex.store.R;
import com.obbedex.store.view.AppButton;

public class BaseDownloadAdapter$DownloadPkgDataHolder_ViewBinding implements Unbinder {
  private BaseDownloadAdapter.DownloadPkgDataHolder target;

  public BaseDownloadAdapter$DownloadPkgDataHolder_ViewBinding(
      BaseDownloadAdapter.DownloadPkgDataHolder target, View source) {
    this.target = target;

    target.mIconIv = Utils.a(source, R.id.iv_icon, "field 'mIconIv'", ImageView.class);
    target.mNameTv = Utils.a(source, R.id.tv_name, "field 'mNameTv'", TextView.class);
    target.mQrIv = Utils.a(source, R.id.iv_qr, "field 'mQrIv'", ImageView.class);
    target.mChannelTv = Utils.a(source, R.id.tv_channel, "field 'mChannelTv'", TextView.class);
    target.mAppBtn = Utils.a(source, R.id.app_btn, "field 'mAppBtn'", AppButton.class);
    target.mGarbageIv = Utils.a(source, R.id.iv_garbage_can, "field 'mGarbageIv'", ImageView.class);
  }

  @Override
  public void unbind() {
    BaseDownloadAdapter.DownloadPkgDataHolder target = this.target;
    // A second unbind throws because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIconIv = null;
    target.mNameTv = null;
    target.mQrIv = null;
    target.mChannelTv = null;
    target.mAppBtn = null;
    target.mGarbageIv = null;
  }
}
