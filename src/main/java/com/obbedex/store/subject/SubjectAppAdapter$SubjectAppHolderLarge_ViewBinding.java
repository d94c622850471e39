/*
 * Extends the shared subject-app binding with the large row's image. The superclass constructor
 * fills the common fields first, and then mImageIv is assigned from Utils.a.
 */
package com.obbedex.store.subject;

import android.view.View;
import android.widget.ImageView;

import butterknife.internal.Utils;

import com.obbedex.store.R;

public class SubjectAppAdapter$SubjectAppHolderLarge_ViewBinding
    extends SubjectAppAdapter$SubjectAppHolder_ViewBinding {
  private SubjectAppAdapter.SubjectAppHolderLarge target;

  public SubjectAppAdapter$SubjectAppHolderLarge_ViewBinding(
      SubjectAppAdapter.SubjectAppHolderLarge target, View source) {
    super(target, source);

    this.target = target;

    target.mImageIv = Utils.a(source, R.id.iv_image, "field 'mImageIv'", ImageView.class);
  }

  @Override
  public void unbind() {
    SubjectAppAdapter.SubjectAppHolderLarge target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImageIv = null;

    // This binding's own field is cleared first, and then the superclass clears the shared ones.
    super.unbind();
  }
}
