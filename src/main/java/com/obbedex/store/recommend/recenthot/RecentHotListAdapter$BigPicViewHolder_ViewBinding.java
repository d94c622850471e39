/*
 * Finds the image view with id big_pic in a BigPicViewHolder's root view and assigns it to
 * mBigPic, throwing if it is missing or of the wrong type. unbind clears that field, and a second
 * unbind throws.
 */
package com.obbedex.store.recommend.recenthot;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obbedex.store.R;

public class RecentHotListAdapter$BigPicViewHolder_ViewBinding implements Unbinder {
  private RecentHotListAdapter.BigPicViewHolder target;

  public RecentHotListAdapter$BigPicViewHolder_ViewBinding(RecentHotListAdapter.BigPicViewHolder target,
      View source) {
    this.target = target;

    target.mBigPic = Utils.findRequiredViewAsType(source, R.id.big_pic, "field 'mBigPic'", ImageView.class);
  }

  @Override
  public void unbind() {
    RecentHotListAdapter.BigPicViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBigPic = null;
  }
}
