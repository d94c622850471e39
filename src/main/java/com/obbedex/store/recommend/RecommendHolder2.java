/*
 * Shows one app in the list: a rounded cover image, a rounded icon, name, labels, description and
 * a PlayerView that takes the cover's place. bind stores the app and position, loads images and
 * text and refreshes exposure tracking. A click opens the app's detail page with tracking
 * parameters built from this holder. The tracking getters report the bound app, a 1-based
 * position, an empty parameter map and a fixed module name.
 */
package com.obbedex.store.recommend;

import android.content.res.Resources;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.obbedex.store.R;
import com.obbedex.store.base.AppDetailNavigator;
import com.obbedex.store.base.TrackedAppClickHandler;
import com.obbedex.store.data.AppData;
import com.obbedex.store.track.Tracker;
import com.obbedex.store.util.ImageLoader;
import com.obbedex.store.util.AppViewUtils;
import com.obbedex.store.view.ExposureViewHolder;
import com.obbedex.store.view.LabelView;

import app.install.track.InstallTracker;

import java.util.HashMap;

public class RecommendHolder2 extends ExposureViewHolder {
    @BindView(R.id.view_fliper)
    View mViewFlipper;
    @BindView(R.id.player_view)
    PlayerView mPlayerView;
    @BindView(R.id.iv_image)
    ImageView mImageView;
    @BindView(R.id.iv_icon)
    ImageView mIconIv;
    @BindView(R.id.layout_label)
    LabelView mLabelLayout;
    @BindView(R.id.tv_name)
    TextView mNameTv;
    @BindView(R.id.tv_desc)
    TextView mDescTv;
    /**
     * Starts as an empty AppData, so a bind with a null bean before any real bind shows an empty
     * item.
     */
    AppData app;
    Fragment fragment;
    int position;
    private final float ratio = 0.567f; // 图片比例
    /**
     * Static, so each holder construction overwrites the sizes shared by all holders; cover URLs
     * are resolved to these sizes.
     */
    private static int coverWidth;
    private static int coverHeight;
    private int iconRadius = 0;
    private long exposeTime; // 每次曝光的时间

    public RecommendHolder2(LayoutInflater inflater, ViewGroup parent, Fragment fragment) {
        super(inflater.inflate(R.layout.item_recommend, parent, false));
        app = new AppData();
        this.fragment = fragment;
        // Corner radius for the icon; loadCover reads the same dimension again for the cover.
        iconRadius = this.fragment.getResources().getDimensionPixelOffset(R.dimen._12px);
        ButterKnife.bind(this, itemView);

        // The player keeps a fixed height and its width follows the video's aspect ratio.
        mPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT);
        itemView.setOnClickListener(itemClickListener);

        Resources resources = parent.getResources();
        coverWidth = resources.getDimensionPixelSize(R.dimen.width_recommend_item);
        coverHeight = resources.getDimensionPixelSize(R.dimen.height_recommend_item_image);

        // Tags the item view with Tracker.TRACK_TAG under a fixed key.
        itemView.setTag(-9005, Tracker.TRACK_TAG);
    }

    public long getExposeTime() {
        return exposeTime;
    }

    public void setExposeTime(long exposeTime) {
        this.exposeTime = exposeTime;
    }

    public void bind(AppData bean, int position) {
        // A null bean reuses the last bound app, so the item is redrawn with its previous data at
        // the new position.
        if (bean != null) {
            this.app = bean;
        } else {
            bean = this.app;
        }
        this.position = position;
        // 加载封面
        loadCover();
        // Each bind shows the cover and leaves the player invisible but still laid out.
        setPlayerVisible(true);
        // app名
        mNameTv.setText(bean.getName());
        // 加载图标
        ImageLoader.loadRounded(fragment, bean.getIcon(), mIconIv, iconRadius);
        // 装饰
        AppViewUtils.showDefaultLabels(app, mLabelLayout);
        // 描述
        mDescTv.setText(bean.getDescription());

        if (!TextUtils.isEmpty(app.getVideoUrl())) {
            if (app.getVideoUrl() != null) {
                app.getVideoUrl();
            }
        }

        refreshExposure();
    }

    /**
     * Runs the base handler first, then opens the detail screen for the app bound at click time,
     * using the same module label that getModuleName returns.
     */
    View.OnClickListener itemClickListener = new TrackedAppClickHandler(this) {
        @Override
        public void onItemViewClick(View v) {
            super.onItemViewClick(v);
            AppDetailNavigator.gotoAppDetailByDataWithExtras(v.getContext(),
                    app,
                    "精品推荐",
                    InstallTracker.buildTrackParams(RecommendHolder2.this));
        }
    };

    private void loadCover() {
        String bannerUrl = app.getBannerImage();
        // The banner image is preferred; an empty or null banner URL falls back to getImageUrl().
        String coverUrl = ImageLoader.resolveUrl(TextUtils.isEmpty(bannerUrl) ? app.getImageUrl() : bannerUrl, coverWidth, coverHeight);
        ImageLoader.loadRounded(fragment, coverUrl, mImageView, fragment.getResources().getDimensionPixelOffset(R.dimen._12px));
    }

    public void setPlayerVisible(boolean isVisible) {
        int imageVisibility = isVisible ? View.VISIBLE : View.GONE;
        // INVISIBLE rather than GONE keeps the player's layout space while the cover is shown.
        int playerVisibility = isVisible ? View.INVISIBLE : View.VISIBLE;
        mImageView.setVisibility(imageVisibility);
        mPlayerView.setVisibility(playerVisibility);
    }

    public void hidePlayer() {
        setPlayerVisible(false);
    }

    public void showPlayer() {
        try {
            setPlayerVisible(true);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public PlayerView getPlayerView() {
        return mPlayerView;
    }

    public AppData getApp() {
        return app;
    }

    @Override
    public AppData getTrackApp() {
        return app;
    }

    @Override
    public int getListPosition() {
        // Reported 1-based: adapter position 0 is reported as 1.
        return position + 1;
    }

    @Override
    public HashMap<String, String> getTrackParams() {
        // A new, empty map is returned on every call.
        return new HashMap<>(2);
    }

    @Override
    public String getModuleName() {
        return "精品推荐";
    }
}
