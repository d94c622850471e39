/*
 * Finds the image view with id recent_hot_small_pic in a SmallPicViewHolder's root view and
 * assigns it to imageView, throwing if it is missing or of the wrong type. unbind clears that
 * field, and a second unbind throws.
 */
package com.obbedex.store.recommend.recenthot;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obbedex.store.R;

public class RecentHotListAdapter$SmallPicViewHolder_ViewBinding implements Unbinder {
  private RecentHotListAdapter.SmallPicViewHolder target;

  public RecentHotListAdapter$SmallPicViewHolder_ViewBinding(RecentHotListAdapter.SmallPicViewHolder target,
      View source) {
    this.target = target;

    target.imageView = Utils.findRequiredViewAsType(source, R.id.recent_hot_small_pic, "field 'imageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    RecentHotListAdapter.SmallPicViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
  }
}
