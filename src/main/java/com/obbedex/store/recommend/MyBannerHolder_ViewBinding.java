/*
 * Finds the holder's carousel and indicator in the given root and assigns them to its fields. It
 * fails if either id is missing or has the wrong type. unbind clears both fields and may run only
 * once.
 */
package com.obbedex.store.recommend;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obbedex.store.R;
import com.obbedex.store.recommend.banner.BannerIndicator;

public class MyBannerHolder_ViewBinding implements Unbinder {
    private MyBannerHolder holder;

    public MyBannerHolder_ViewBinding(MyBannerHolder holder, View source) {
        this.holder = holder;
        holder.mBannerView = Utils.findRequiredViewAsType(source, R.id.banner, "field 'mBannerView'", MyBannerView.class);
        holder.indicator = Utils.findRequiredViewAsType(source, R.id.banner_indicator, "field 'indicator'", BannerIndicator.class);
    }

    @Override
    public void unbind() {
        MyBannerHolder holder = this.holder;
        // A second unbind finds holder already null and throws.
        if (holder == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.holder = null;

        holder.mBannerView = null;
        holder.indicator = null;
    }
}
