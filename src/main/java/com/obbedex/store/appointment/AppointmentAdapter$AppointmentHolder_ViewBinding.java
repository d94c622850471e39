/*
 * Fills the appointment row holder's eight view fields from source, with one Utils.a call per
 * field that passes the row layout's resource ID, the expected view class and a text naming the
 * field. unbind nulls the same eight fields. A binding can be unbound only once: the first call
 * clears target, and any later call throws IllegalStateException.
 */
package com.obbedex.store.appointment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obbedex.store.R;
import com.obbedex.store.view.AppButton;
import com.obbedex.store.view.LabelView;

public class AppointmentAdapter$AppointmentHolder_ViewBinding implements Unbinder {
  private AppointmentAdapter.AppointmentHolder target;

  public AppointmentAdapter$AppointmentHolder_ViewBinding(AppointmentAdapter.AppointmentHolder target,
      View source) {
    this.target = target;

    target.mImageView = Utils.a(source, R.id.iv_image, "field 'mImageView'", ImageView.class);
    target.mNameTv = Utils.a(source, R.id.tv_name, "field 'mNameTv'", TextView.class);
    target.mScoreTv = Utils.a(source, R.id.tv_score, "field 'mScoreTv'", TextView.class);
    target.mLabelView = Utils.a(source, R.id.label_view, "field 'mLabelView'", LabelView.class);
    target.mTimeTv = Utils.a(source, R.id.tv_time, "field 'mTimeTv'", TextView.class);
    target.mDescTv = Utils.a(source, R.id.tv_desc, "field 'mDescTv'", TextView.class);
    target.mAppButton = Utils.a(source, R.id.app_btn, "field 'mAppButton'", AppButton.class);
    target.mCountTv = Utils.a(source, R.id.tv_appointment_count, "field 'mCountTv'", TextView.class);
  }

  @Override
  public void unbind() {
    AppointmentAdapter.AppointmentHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields are nulled, so a repeated unbind stops at the check
    // above and does not walk a holder whose views are already gone.
    this.target = null;

    target.mImageView = null;
    target.mNameTv = null;
    target.mScoreTv = null;
    target.mLabelView = null;
    target.mTimeTv = null;
    target.mDescTv = null;
    target.mAppButton = null;
    target.mCountTv = null;
  }
}
