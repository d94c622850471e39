/*
 * Wires the subject header's cover image and description view. ButterKnife's
 * findRequiredViewAsType looks up each id in the source view and casts the result, failing when
 * the view is missing; unbind then nulls both fields.
 */
package com.obbedex.store.subject;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obbedex.store.R;

public class HeaderAdapter$SubjectHeaderHolder_ViewBinding implements Unbinder {
  private HeaderAdapter.SubjectHeaderHolder target;

  public HeaderAdapter$SubjectHeaderHolder_ViewBinding(
      HeaderAdapter.SubjectHeaderHolder target, View source) {
    this.target = target;

    target.mCoverIv = Utils.findRequiredViewAsType(source, R.id.subject_banner_image, "field 'mCoverIv'", ImageView.class);
    target.mDescTv = Utils.findRequiredViewAsType(source, R.id.gift_dialog_id_04c6, "field 'mDescTv'", TextView.class);
  }

  @Override
  public void unbind() {
    HeaderAdapter.SubjectHeaderHolder target = this.target;
    // Clearing target first makes a repeated unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCoverIv = null;
    target.mDescTv = null;
  }
}
