/*
 * Fills the title, all-link and app-list fields of a SubjectHomeAdapter.SubjectHolder from
 * butterknife.a.a_2.a, given the source view, resource ids and expected classes, and clears them
 * in a().
 */
package com.obbedex.store.recommend;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.obbedex.store.R;

public class SubjectHomeAdapter$SubjectHolder_ViewBinding implements Unbinder {
    private SubjectHomeAdapter.SubjectHolder target;

    public SubjectHomeAdapter$SubjectHolder_ViewBinding(SubjectHomeAdapter.SubjectHolder target, View source) {
        this.target = target;

        target.mTitleTv = butterknife.a.a_2.a(source, R.id.tv_title, "field 'mTitleTv'", TextView.class);
        target.mAllTv = butterknife.a.a_2.a(source, R.id.tv_all, "field 'mAllTv'", TextView.class);
        target.mAppRv = butterknife.a.a_2.a(source, R.id.rv_app_list, "field 'mAppRv'", RecyclerView.class);
    }

    @Override
    public void a() {
        SubjectHomeAdapter.SubjectHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTitleTv = null;
        target.mAllTv = null;
        target.mAppRv = null;
    }
}
