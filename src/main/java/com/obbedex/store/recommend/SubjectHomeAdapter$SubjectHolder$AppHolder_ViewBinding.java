/*
 * Ties the three view fields of a SubjectHomeAdapter.SubjectHolder.AppHolder to an item view and
 * later clears them. The constructor fills each field from butterknife.a.a_2.a, given the source
 * view, a resource id, a field description and the field's class.
 */
package com.obbedex.store.recommend;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.obbedex.store.R;
import com.obbedex.store.view.AppButton;

public class SubjectHomeAdapter$SubjectHolder$AppHolder_ViewBinding implements Unbinder {
    private SubjectHomeAdapter.SubjectHolder.AppHolder target;

    public SubjectHomeAdapter$SubjectHolder$AppHolder_ViewBinding(SubjectHomeAdapter.SubjectHolder.AppHolder target, View source) {
        this.target = target;

        target.mIconIv = butterknife.a.a_2.a(source, R.id.iv_icon, "field 'mIconIv'", ImageView.class);
        target.mNameTv = butterknife.a.a_2.a(source, R.id.tv_name, "field 'mNameTv'", TextView.class);
        target.mAppButton = butterknife.a.a_2.a(source, R.id.app_btn, "field 'mAppButton'", AppButton.class);
    }

    @Override
    public void a() {
        SubjectHomeAdapter.SubjectHolder.AppHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mIconIv = null;
        target.mNameTv = null;
        target.mAppButton = null;
    }
}
