/*
 * Abstract list holder for a video banner card, with a video player, cover image, app icon, title,
 * label, description and download button. The base handler inflates the layout, initView finds the
 * views once and gives them all one shared click handler, and bindBanner fills them for each
 * banner. bindBanner also records the app and the 1-based position, which the click handler and
 * the tracking overrides read later. The two nested subclasses differ only in gradient direction
 * and player placement.
 */
package banner.card;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.res.ResourcesCompat;
import androidx.media3.ui.PlayerView;

import com.obbedex.store.R;
import com.obbedex.store.base.AppDetailNavigator;
import com.obbedex.store.base.TrackedAppClickHandler;
import com.obbedex.store.data.AppData;
import com.obbedex.store.data.Banner;
import com.obbedex.store.recommend.VideoCardRecyclerView;
import com.obbedex.store.user.login.ViewHelper;
import com.obbedex.store.util.AppViewUtils;
import com.obbedex.store.util.ImageLoadUtil;
import com.obbedex.store.view.AppButton;
import com.obbedex.store.view.LabelView;

import java.util.HashMap;

import home.presenter.BaseBannerHandler;

public abstract class VideoBannerHolder extends BaseBannerHandler {
    private PlayerView playerView;
    private ImageView mediaPicture;
    private ImageView packageIcon;
    private TextView title;
    private TextView desc;
    private LabelView label;
    private AppButton btnDownload;
    /**
     * Written only by bindBanner and read at click time and by getTrackApp; it is null before the
     * first bind, and a null banner leaves the previous value in place.
     */
    private AppData appData = null;
    /**
     * One-based list position, 0 until the first bind.
     */
    private int position = 0;

    /**
     * Starts true; ReversedVideoHolder sets it to false when it moves the player.
     */
    protected boolean fullWidth = true;

    public VideoBannerHolder(LayoutInflater inflater, ViewGroup parent, VideoCardRecyclerView videoCardRecyclerView) {
        super(inflater, parent, R.layout.item_video_banner, videoCardRecyclerView);
        // Runs after the super constructor, so itemView is already inflated here.
        initView(itemView);
    }

    private void initView(View rootView) {
        if (rootView == null) {
            return;
        }
        Resources resources = rootView.getResources();
        if (resources != null) {
            ViewHelper.setDefaultCorner(rootView, resources);
        }
        playerView = rootView.findViewById(R.id.video_banner_player);

        mediaPicture = rootView.findViewById(R.id.video_banner_cover);

        packageIcon = rootView.findViewById(R.id.video_banner_icon);
        if (packageIcon != null) {
            // The same dimension is applied to width and height, so the icon is square; it is
            // resized only when layout params exist.
            int iconSize = packageIcon.getResources().getDimensionPixelSize(2131165611);
            ViewGroup.LayoutParams iconParams = packageIcon.getLayoutParams();
            if (iconParams != null) {
                iconParams.width = iconSize;
                iconParams.height = iconSize;
                packageIcon.setLayoutParams(iconParams);
            }
        }

        title = rootView.findViewById(R.id.video_banner_title);

        label = rootView.findViewById(R.id.video_banner_label);
        if (label != null) {
            label.setClickFrom(this.getModuleName());
        }

        /*
         * setLineSpacing ( float spacingAdd , float spacingMult)
         * 这个方法的spacingAdd参数表示文字间距的增加值，spacingMult表示倍数;
         * spacingMult = 1.5表示行间距是非spacingMult情况下的1.5倍;spacingAdd = 10表示这行文字（除最后一行）的间距往上增加10
         */
        desc = rootView.findViewById(R.id.video_banner_desc);
        // Adds the dimension as extra spacing with a multiplier of 1; nothing changes if either
        // the view or the resources are missing.
        if (desc != null && resources != null) {
            int spacingAdd = resources.getDimensionPixelOffset(2131165386);
            desc.setLineSpacing(spacingAdd, 1f);
        }

        btnDownload = rootView.findViewById(R.id.video_banner_download);
        // One handler serves every clickable view, and it reads appData when clicked rather than
        // when created, so it always opens the app from the latest bind.
        TrackedAppClickHandler appClickHandler = new TrackedAppClickHandler(this) {
            @Override
            public String getLogDetailCallEntry() {
                return "首页";
            }

            @Override
            public void onItemViewClick(View view) {
                super.onItemViewClick(view);
                // Runs after the superclass click handling, then opens the detail page with the
                // current app, this module's name and the one-based position.
                AppDetailNavigator.gotoAppDetailByData(view.getContext(), appData, VideoBannerHolder.this.getModuleName(), VideoBannerHolder.this.getListPosition());
            }
        };

        ViewHelper.setClickListenerSafe(rootView.findViewById(R.id.video_banner_info), appClickHandler);
        ViewHelper.setClickListenerSafe(playerView, appClickHandler);
        ViewHelper.setClickListenerSafe(mediaPicture, appClickHandler);
        ViewHelper.setClickListenerSafe(packageIcon, appClickHandler);
        ViewHelper.setClickListenerSafe(title, appClickHandler);
        ViewHelper.setClickListenerSafe(desc, appClickHandler);
        ViewHelper.setClickListenerSafe(btnDownload, appClickHandler);
    }

    public void bindBanner(Banner bannerData, int idx) {
        // A null banner only clears the video; the texts, images and stored app keep what the
        // previous bind set.
        if (bannerData == null) {
            this.bindVideo(null);
            return;
        }
        Context context = itemView.getContext();
        // Converts the adapter index to 1-based, e.g. idx 0 gives position 1.
        position = idx + 1;
        appData = bannerData.getAppInfo();
        this.bindVideo(bannerData.getVideoUrl());
        if (mediaPicture != null && context != null) {
            ImageLoadUtil.loadImageForView(bannerData.getImageUrl(), mediaPicture);
        }
        // Each app-dependent view is filled when app data exists and cleared otherwise; hidden
        // views use INVISIBLE so the layout keeps their space.
        if (packageIcon != null && appData != null) {
            AppViewUtils.loadAppIcon(context, appData, packageIcon);
        } else if (packageIcon != null) {
            packageIcon.setImageDrawable(null);
        }
        if (title != null && appData != null) {
            title.setText(appData.getName());
        } else if (title != null) {
            title.setText(null);
        }
        if (label != null && appData != null) {
            label.setVisibility(View.VISIBLE);
            AppViewUtils.showLabels(appData, label, 1);
        } else if (label != null) {
            label.setVisibility(View.INVISIBLE);
        }
        if (desc != null) {
            desc.setText(bannerData.getDescription());
        }
        if (btnDownload != null && appData != null) {
            btnDownload.setVisibility(View.VISIBLE);
            btnDownload.setAppData(appData);
        } else if (btnDownload != null) {
            btnDownload.setVisibility(View.INVISIBLE);
        }

        // The hook runs last, after every view holds the new banner's data.
        this.onDataBound();
    }

    /**
     * Paints the background view with a left-to-right gradient between two colour resources. Any
     * exception is printed and leaves the old background in place.
     */
    protected void setGradientBackground(View rootView, Resources resources, boolean isReverse) {
        if (rootView == null || resources == null) {
            return;
        }
        View backgroundView = rootView.findViewById(R.id.video_banner_background);
        if (backgroundView != null) {
            try {
                int startColor = ResourcesCompat.getColor(resources, 2131100171, null);
                int endColor = ResourcesCompat.getColor(resources, R.color.video_banner_gradient_end, null);
                // With isReverse true the array is {end, start}, so the gradient runs the other
                // way.
                int[] colors = isReverse ? new int[]{endColor, startColor} : new int[]{startColor, endColor};
                GradientDrawable newBackground = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
                backgroundView.setBackground(newBackground);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String getModuleName() {
        return "大家都在玩";
    }

    @Override
    public AppData getTrackApp() {
        // Never returns null; an unbound holder reports an empty AppData.
        return appData == null ? new AppData() : appData;
    }

    @Override
    public HashMap getTrackParams() {
        // A new, empty map is returned on each call.
        return new HashMap(0);
    }

    @Override
    public int getListPosition() {
        return position;
    }

    @Override
    public ImageView getCoverView() {
        return this.mediaPicture;
    }

    @Override
    public PlayerView getPlayerView() {
        return this.playerView;
    }

    /**
     * Variant that pins the player to the left edge, places the content to its right and uses the
     * reversed gradient.
     */
    public static class ReversedVideoHolder extends VideoBannerHolder {
        public ReversedVideoHolder(LayoutInflater inflater, ViewGroup parent, VideoCardRecyclerView videoCardRecyclerView) {
            super(inflater, parent, videoCardRecyclerView);
            // Constraints are changed only after the super constructor has found and bound the
            // views.
            this.adjustPlayerConstraints();
            setGradientBackground(this.itemView, parent.getResources(), true);
        }

        protected void adjustPlayerConstraints() {
            fullWidth = false;
            View rootView = itemView;
            // fullWidth is cleared even when the root is not a ConstraintLayout and the layout
            // stays unchanged.
            if (!(rootView instanceof ConstraintLayout)) {
                return;
            }
            try {
                ConstraintSet constraintSet = new ConstraintSet();
                constraintSet.clone((ConstraintLayout) rootView);
                // The end constraint is cleared first so the player no longer stretches to the
                // parent's end; the content then fills the space from the player's end to the
                // parent's end.
                constraintSet.clear(R.id.video_banner_player, ConstraintSet.END);
                constraintSet.connect(R.id.video_banner_player, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
                constraintSet.connect(R.id.video_banner_content, ConstraintSet.START, R.id.video_banner_player, ConstraintSet.END);
                constraintSet.connect(R.id.video_banner_content, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
                constraintSet.applyTo((ConstraintLayout) rootView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Keeps the inflated constraints and uses the forward gradient.
     */
    public static class StandardVideoHolder extends VideoBannerHolder {
        public StandardVideoHolder(LayoutInflater inflater, ViewGroup parent, VideoCardRecyclerView videoCardRecyclerView) {
            super(inflater, parent, videoCardRecyclerView);
            setGradientBackground(this.itemView, parent.getResources(), false);
        }
    }
}
