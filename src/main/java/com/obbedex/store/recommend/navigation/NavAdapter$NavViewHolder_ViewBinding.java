/*
 * Finds the view with id item inside a holder's root view and stores it in the holder's mTvItem,
 * checking its type, then clears that reference again on unbind.
 */
package com.obbedex.store.recommend.navigation;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obbedex.store.R;

public class NavAdapter$NavViewHolder_ViewBinding implements Unbinder {
  private NavAdapter.NavViewHolder target;

  public NavAdapter$NavViewHolder_ViewBinding(NavAdapter.NavViewHolder target, View source) {
    this.target = target;

    target.mTvItem = Utils.findRequiredViewAsType(source, R.id.item, "field 'mTvItem'", TextView.class);
  }

  @Override
  public void unbind() {
    NavAdapter.NavViewHolder target = this.target;
    // The first unbind nulls target, so calling unbind a second time throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvItem = null;
  }
}
