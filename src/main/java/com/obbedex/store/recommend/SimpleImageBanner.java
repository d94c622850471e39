/*
 * Image carousel slides built from BannerItem entries. Each slide inflates a layout, center-crops
 * its image and loads the item's URL, and each caption shows the item's title. A grey placeholder
 * is used while an image loads and in place of an empty URL.
 */
package com.obbedex.store.recommend;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.flyco.banner.widget.Banner.BaseIndicatorBanner;
import com.obbedex.store.R;
import com.obbedex.store.utils.ImageLoaderWrapper;

/**
 * 图片轮播
 */
public class SimpleImageBanner extends BaseIndicatorBanner<BannerItem, SimpleImageBanner> {

    /**
     * One drawable instance is shared by every slide, for both loading and missing images.
     */
    private ColorDrawable placeholder = new ColorDrawable(Color.parseColor("#555555"));

    public SimpleImageBanner(Context context) {
        // Both shorter constructors chain to the three-argument one with null attributes and style
        // 0.
        this(context, null);
    }

    public SimpleImageBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleImageBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void a(TextView tv, int pos) {
        tv.setText(d.get(pos).title);
    }

    @Override
    public View a(int position) {
        View inflate = View.inflate(a, R.layout.adapter_simple_item_adv, null);
        ImageView iv = ViewFindUtils.findView(inflate, R.id.iv);
        BannerItem advert = d.get(position);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);

        String url = advert.imageUrl;
        if (!TextUtils.isEmpty(url)) {
            ImageLoaderWrapper.loadImageWithPlaceholder(iv, url, placeholder);
        } else {
            iv.setImageDrawable(placeholder);
        }

        return inflate;
    }
}
