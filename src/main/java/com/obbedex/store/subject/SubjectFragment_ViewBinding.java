/*
 * Assigns the fragment's recyclerView from the source view through ButterKnife's
 * findRequiredViewAsType, which fails if recycler_view is missing or is not a RecyclerView, and
 * clears it in unbind.
 */
package com.obbedex.store.subject;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obbedex.store.R;

public class SubjectFragment_ViewBinding implements Unbinder {
  private SubjectFragment target;

  public SubjectFragment_ViewBinding(SubjectFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'",
        RecyclerView.class);
  }

  @Override
  public void unbind() {
    SubjectFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // A second unbind throws here.
    this.target = null;

    target.recyclerView = null;
  }
}
