/*
 * Extends the shared subject-app binding with the small row's icon. The superclass constructor
 * fills the common fields first, and then mIconIv is assigned from Utils.a.
 */
package com.obbedex.store.subject;

import android.view.View;
import android.widget.ImageView;

import butterknife.internal.Utils;

import com.obbedex.store.R;

public class SubjectAppAdapter$SubjectAppHolderSmall_ViewBinding
    extends SubjectAppAdapter$SubjectAppHolder_ViewBinding {
  private SubjectAppAdapter.SubjectAppHolderSmall target;

  public SubjectAppAdapter$SubjectAppHolderSmall_ViewBinding(
      SubjectAppAdapter.SubjectAppHolderSmall target, View source) {
    super(target, source);

    this.target = target;

    target.mIconIv = Utils.a(source, R.id.iv_icon, "field 'mIconIv'", ImageView.class);
  }

  @Override
  public void unbind() {
    SubjectAppAdapter.SubjectAppHolderSmall target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIconIv = null;

    // This binding's own field is cleared first, and then the superclass clears the shared fields.
    super.unbind();
  }
}
