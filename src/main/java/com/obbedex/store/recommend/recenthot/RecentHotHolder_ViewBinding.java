/*
 * Finds the nested card list and the title text view in a RecentHotHolder's root view and assigns
 * them to the holder's fields. findRequiredViewAsType throws if either id is missing or has the
 * wrong type. unbind clears both fields.
 */
package com.obbedex.store.recommend.recenthot;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obbedex.store.R;

public class RecentHotHolder_ViewBinding implements Unbinder {
  private RecentHotHolder target;

  public RecentHotHolder_ViewBinding(RecentHotHolder target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recent_hot, "field 'recyclerView'", RecyclerView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.recent_hot_title, "field 'title'", TextView.class);
  }

  @Override
  public void unbind() {
    RecentHotHolder target = this.target;
    // The first unbind nulls target, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.title = null;
  }
}
