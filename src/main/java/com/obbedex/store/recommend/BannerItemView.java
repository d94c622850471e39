package com.obbedex.store.recommend;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.obbedex.store.R;

/**
 * One page of MyBannerView: the banner image, the video player over it, and the banner app's name
 * and button.
 */
public class BannerItemView extends FrameLayout {
    public BannerItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.banner_item_view, this, true);
    }
}
