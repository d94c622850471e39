/*
 * Copies the three user-info views out of an inflated row into a TabAdapter.UserInfoHolder, and
 * later clears them again. The constructor fails through ButterKnife when a required id is missing
 * or has the wrong type. unbind must run at most once, because a second call finds target null and
 * throws.
 */
package com.obbedex.store.user;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obbedex.store.R;

public class TabAdapter$UserInfoHolder_ViewBinding implements Unbinder {
    private TabAdapter.UserInfoHolder target;

    public TabAdapter$UserInfoHolder_ViewBinding(TabAdapter.UserInfoHolder target, View source) {
        this.target = target;

        target.mUserIv = Utils.findRequiredViewAsType(source, R.id.iv_head, "field 'mUserIv'", ImageView.class);
        target.mNameTv = Utils.findRequiredViewAsType(source, R.id.tv_user, "field 'mNameTv'", TextView.class);
        target.mLoginTv = Utils.findRequiredViewAsType(source, R.id.tv_login, "field 'mLoginTv'", TextView.class);
    }

    @Override
    public void unbind() {
        TabAdapter.UserInfoHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mUserIv = null;
        target.mNameTv = null;
        target.mLoginTv = null;
    }
}
