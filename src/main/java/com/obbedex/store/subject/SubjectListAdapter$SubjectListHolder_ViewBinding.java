/*
 * Fills the four view fields of a subject-list holder from the inflated item view when
 * constructed, and sets them back to null on unbind. Unbind works once; a second call throws
 * IllegalStateException.
 */
package com.obbedex.store.subject;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;

import com.obbedex.store.R;
import com.obbedex.store.view.CommonTabLayout;

public class SubjectListAdapter$SubjectListHolder_ViewBinding implements Unbinder {
  /**
   * The holder whose fields this binding fills. It becomes null on unbind, which is how a repeated
   * unbind is detected.
   */
  private SubjectListAdapter.SubjectListHolder holder;

  public SubjectListAdapter$SubjectListHolder_ViewBinding(SubjectListAdapter.SubjectListHolder holder,
      View source) {
    this.holder = holder;
    // Each call is given the root view, the layout id, a field description and the expected class,
    // and its result is stored in the matching holder field.
    holder.mTabLayout = butterknife.a.a_2.a(source, R.id.tab_layout, "field 'mTabLayout'", CommonTabLayout.class);
    holder.mRecyclerView = butterknife.a.a_2.a(source, R.id.rv_subject_list, "field 'mRecyclerView'", RecyclerView.class);
    holder.mPreviousIv = butterknife.a.a_2.a(source, R.id.iv_previous, "field 'mPreviousIv'", ImageView.class);
    holder.mNextIv = butterknife.a.a_2.a(source, R.id.iv_next, "field 'mNextIv'", ImageView.class);
  }

  @Override
  public void unbind() {
    SubjectListAdapter.SubjectListHolder holder = this.holder;
    if (holder == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields, so any later unbind fails the check above
    // instead of clearing the fields again.
    this.holder = null;

    holder.mTabLayout = null;
    holder.mRecyclerView = null;
    holder.mPreviousIv = null;
    holder.mNextIv = null;
  }
}
