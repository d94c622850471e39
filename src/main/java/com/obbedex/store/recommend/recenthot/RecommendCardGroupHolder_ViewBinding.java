/*
 * Finds the nested card list and the title text view in a RecommendCardGroupHolder's root view and
 * assigns them to the holder's fields. findRequiredViewAsType throws if either id is missing or
 * has the wrong type. unbind clears both fields.
 */
package com.obbedex.store.recommend.recenthot;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obbedex.store.R;

public class RecommendCardGroupHolder_ViewBinding implements Unbinder {
  private RecommendCardGroupHolder target;

  public RecommendCardGroupHolder_ViewBinding(RecommendCardGroupHolder target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rv_card_group, "field 'recyclerView'", RecyclerView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.mix_group_title, "field 'title'", TextView.class);
  }

  @Override
  public void unbind() {
    RecommendCardGroupHolder target = this.target;
    // The first unbind nulls target, so calling unbind a second time throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.title = null;
  }
}
