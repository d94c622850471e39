/*
 * Finds the text view with id subject_name in a SubjectViewHolder's root view and assigns it to
 * subjectName, throwing if it is missing or of the wrong type. unbind clears that field, and a
 * second unbind throws.
 */
package com.obbedex.store.recommend.recenthot;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obbedex.store.R;

public class RecentHotListAdapter$SubjectViewHolder_ViewBinding implements Unbinder {
  private RecentHotListAdapter.SubjectViewHolder target;

  public RecentHotListAdapter$SubjectViewHolder_ViewBinding(RecentHotListAdapter.SubjectViewHolder target,
      View source) {
    this.target = target;

    target.subjectName = Utils.findRequiredViewAsType(source, R.id.subject_name, "field 'subjectName'", TextView.class);
  }

  @Override
  public void unbind() {
    RecentHotListAdapter.SubjectViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.subjectName = null;
  }
}
