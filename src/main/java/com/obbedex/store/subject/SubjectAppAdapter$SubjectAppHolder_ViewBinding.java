/*
 * Fills the four view fields that every subject-app row shares (name, score, description and app
 * button) from Utils.a with the row's root view, and nulls them in unbind. The large and small row
 * bindings extend this class and call into it.
 */
package com.obbedex.store.subject;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obbedex.store.R;
import com.obbedex.store.view.AppButton;

public class SubjectAppAdapter$SubjectAppHolder_ViewBinding implements Unbinder {
  private SubjectAppAdapter.SubjectAppHolder target;

  public SubjectAppAdapter$SubjectAppHolder_ViewBinding(
      SubjectAppAdapter.SubjectAppHolder target, View source) {
    this.target = target;

    target.mNameTv = Utils.a(source, R.id.tv_name, "field 'mNameTv'", TextView.class);
    target.mScoreTv = Utils.a(source, R.id.tv_score, "field 'mScoreTv'", TextView.class);
    target.mDescTv = Utils.a(source, R.id.tv_desc, "field 'mDescTv'", TextView.class);
    target.mAppButton = Utils.a(source, R.id.app_btn, "field 'mAppButton'", AppButton.class);
  }

  @Override
  public void unbind() {
    SubjectAppAdapter.SubjectAppHolder target = this.target;
    // Dropping target first makes a second unbind throw IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNameTv = null;
    target.mScoreTv = null;
    target.mDescTv = null;
    target.mAppButton = null;
  }
}
