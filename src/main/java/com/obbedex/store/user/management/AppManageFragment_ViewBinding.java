/*
 * A ButterKnife binding that finds the fragment's recycler view, empty layout and empty text view
 * in the inflated root. It clears these three fields on unbind.
 */
package com.obbedex.store.user.management;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obbedex.store.R;

public class AppManageFragment_ViewBinding implements Unbinder {
    private AppManageFragment target;

    public AppManageFragment_ViewBinding(AppManageFragment target, View source) {
        this.target = target;

        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        // The empty layout is looked up as a plain View, so any view class is accepted for that
        // id.
        target.mEmptyLayout = Utils.findRequiredView(source, R.id.empty, "field 'mEmptyLayout'");
        target.mEmptyTv = Utils.findRequiredViewAsType(source, R.id.tv_empty, "field 'mEmptyTv'", TextView.class);
    }

    @Override
    public void unbind() {
        AppManageFragment target = this.target;
        // A second unbind throws; AppManageFragment binds again in each onCreateView and unbinds
        // once in onDestroyView.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
        target.mEmptyLayout = null;
        target.mEmptyTv = null;
    }
}
