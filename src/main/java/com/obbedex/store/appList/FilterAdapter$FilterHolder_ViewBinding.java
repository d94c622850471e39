/*
 * Binds the filter holder's maker, category, subject and sort views by looking up each id in the
 * given source view and storing the view on the holder, then clears them again on unbind. The
 * constructor must run first. unbind may be called only once: it drops its reference to the
 * holder, so a second call finds null and throws.
 */
package com.obbedex.store.appList;

import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obbedex.store.R;

public class FilterAdapter$FilterHolder_ViewBinding implements Unbinder {
  private FilterAdapter.FilterHolder target;

  /**
   * Each lookup is required, so a missing id or a view of another type makes the library throw
   * with the quoted field name, and binding stops at that first mismatch.
   */
  public FilterAdapter$FilterHolder_ViewBinding(FilterAdapter.FilterHolder target, View source) {
    this.target = target;

    target.mMakerTv = Utils.findRequiredViewAsType(source, R.id.tv_maker, "field 'mMakerTv'", TextView.class);
    target.mMakerRg = Utils.findRequiredViewAsType(source, R.id.rg_maker, "field 'mMakerRg'", RadioGroup.class);
    target.mCategoryRg = Utils.findRequiredViewAsType(source, R.id.rg_category, "field 'mCategoryRg'", RadioGroup.class);
    target.mSubjectTv = Utils.findRequiredViewAsType(source, R.id.tv_subject, "field 'mSubjectTv'", TextView.class);
    target.mSubjectRg = Utils.findRequiredViewAsType(source, R.id.rg_subject, "field 'mSubjectRg'", RadioGroup.class);
    target.mSortRg = Utils.findRequiredViewAsType(source, R.id.rg_sort, "field 'mSortRg'", RadioGroup.class);
  }

  @Override
  public void unbind() {
    FilterAdapter.FilterHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMakerTv = null;
    target.mMakerRg = null;
    target.mCategoryRg = null;
    target.mSubjectTv = null;
    target.mSubjectRg = null;
    target.mSortRg = null;
  }
}
