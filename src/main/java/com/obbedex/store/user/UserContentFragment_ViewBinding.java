/*
 * Assigns the list, empty layout and empty-text views from the inflated view to a
 * UserContentFragment, and nulls them on unbind. Lookups fail through ButterKnife when a required
 * id is missing or, for typed fields, has the wrong type. A second unbind throws because target
 * has already been cleared.
 */
package com.obbedex.store.user;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obbedex.store.R;

public class UserContentFragment_ViewBinding implements Unbinder {
    private UserContentFragment target;

    public UserContentFragment_ViewBinding(UserContentFragment target, View source) {
        this.target = target;

        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        target.mEmptyLayout = Utils.findRequiredView(source, R.id.empty, "field 'mEmptyLayout'");
        target.mEmptyTv = Utils.findRequiredViewAsType(source, R.id.tv_empty, "field 'mEmptyTv'", TextView.class);
    }

    @Override
    public void unbind() {
        UserContentFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
        target.mEmptyLayout = null;
        target.mEmptyTv = null;
    }
}
