/*
 * Shows a carousel of banners whose positions wrap around. Each banner has an image and an
 * optional app button and title, and banners of type 1 also get a muted video from one shared
 * player. When a page becomes centred, onPageSwitched starts or stops the video, reports the real
 * index to the listener and refreshes the app button. App data arrives through onAppDataUpdated. A
 * timeout of one carousel interval advances the page if the player never becomes ready. The player
 * is released on detach and rebuilt on attach.
 */
package com.obbedex.store.recommend;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import androidx.fragment.app.Fragment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.obbedex.store.StoreManager;
import com.obbedex.store.R;
import com.obbedex.store.base.AppActionHandler;
import com.obbedex.store.base.TrackedAppClickHandler;
import com.obbedex.store.data.AppData;
import com.obbedex.store.data.Banner;
import com.obbedex.store.util.ImageLoader;
import com.obbedex.store.util.PlayerFactory;
import com.obbedex.store.recommend.banner.app.BannerAppHost;
import com.obbedex.store.recommend.banner.app.AppDownloadTracker;
import com.obbedex.store.view.AppButton;
import com.obbedex.store.view.CarouselView;

import java.util.HashMap;

import app.tracking.TrackDefaults;
import app.tracking.TrackEvent;

import org.json.JSONObject;
import java.util.List;

public class MyBannerView extends CarouselView implements BannerAppHost.AppDataCallback, TrackEvent {
    /**
     * Set once by setBanners. getDataCount calls size on it, so it must be non-null before the
     * carousel asks for its count.
     */
    List<Banner> banners;

    /**
     * Item whose PlayerView holds the shared player. showVideoView swaps its image for the video.
     */
    BannerItemView currentItemView;

    /**
     * Cached source, reused while the same URL is requested, so replaying a video skips rebuilding
     * it.
     */
    MediaSource mediaSource;

    private String mediaSourceUrl;

    PlayerFactory playerFactory;

    SimpleExoPlayer player;

    PlayerEventListener playerListener = new PlayerEventListener();

    /**
     * Passes this view as the tracking source, so app-button clicks report with this view's module
     * name, app and params.
     */
    AppActionHandler clickListener = new TrackedAppClickHandler(this) {};

    private PageChangeListener pageChangeListener;

    /**
     * Timeout task, posted when a video starts and cancelled once the player reports ready. A
     * video that never loads still lets the carousel advance.
     */
    private Runnable playRunnable = new Runnable() {
        @Override
        public void run() {
            if (player != null) {
                player.stop();
                showNext();
            }
        }
    };

    private boolean playWhenReady = false;

    private Fragment fragment;

    AppDownloadTracker appTracker;

    public MyBannerView(Context context) {
        this(context, null);
    }

    public MyBannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyBannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setClipToPadding(false);
        initPlayer(context);
        // This view is passed as the AppDataCallback that receives onAppDataUpdated.
        appTracker = new AppDownloadTracker(this, StoreManager.getApplication());
    }

    private void initPlayer(Context context) {
        playerFactory = new PlayerFactory(context, null);
        Log.d("ExoPlayer", "init: banner");
        player = playerFactory.createPlayer(getContext());
        // Muted so videos play silently inside the carousel.
        player.setVolume(0.0f);
        player.addListener(playerListener);
    }

    @Override
    protected boolean isVideoBanner() {
        if (getDataCount() == 0) {
            return false;
        }
        // getIndex is a carousel position, and getRealPosition folds it into the banner list's
        // range.
        int position = getRealPosition(getIndex());
        return banners.get(position).getType() == 1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        //让viewpager 请求事件处理,不拦截
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.onTouchEvent(ev);
    }

    @Override
    protected View createItemView(Context context) {
        View view = new BannerItemView(context);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_bg);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setBackgroundColor(Color.WHITE);
        return view;
    }

    @Override
    protected void bindItemView(View item, int position) {
        int pos = getRealPosition(position);
        Log.d("MyBannerView", "onBindView: pos = " + pos);
        if (pos > -1) {
            ImageView imageView = (ImageView) item.findViewById(R.id.iv_bg);
            try {
                Banner banner = banners.get(pos);
                if (banner == null) {
                    return;
                }
                // Storing the banner on the item lets playVideoIfNeeded, onAppDataUpdated and the
                // tracking methods read it later.
                item.setTag(R.id.banner_item_detail, banner);
                imageView.setVisibility(View.VISIBLE);
                // Each bind starts with the image showing. The video view appears only after the
                // player reports ready.
                item.findViewById(R.id.pv_bg).setVisibility(View.GONE);

                if (fragment != null) {
                    ImageLoader.loadImageForFragment(fragment, banner.getImageUrl(), imageView);
                } else {
                    ImageLoader.loadImage(banner.getImageUrl(), imageView);
                }
                updateAppButton(banner, item);
                item.findViewById(R.id.game_title).setVisibility(View.INVISIBLE);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The source is built on the first call and reused afterwards while the same URL is passed.
     */
    private MediaSource buildMediaSource(String videoUrl) {
        Log.d("MyBannerView", "getMediaSource: ");
        if (mediaSource == null || !TextUtils.equals(videoUrl, mediaSourceUrl)) {
            mediaSource = playerFactory.createMediaSource(Uri.parse(videoUrl));
            mediaSourceUrl = videoUrl;
        }
        return mediaSource;
    }

    /**
     * For type 1 banners it attaches the shared player to this item, prepares it from the start
     * and records the item for showVideoView. Other banners stop the player.
     */
    private void playVideoIfNeeded(View item) {
        Banner banner = (Banner) item.getTag(R.id.banner_item_detail);
        if (banner == null || player == null) {
            return;
        }
        // Cancels any timeout left from the previous page before handling this one.
        removeCallbacks(playRunnable);
        if (banner.getType() == 1) {
            PlayerView playerView = (PlayerView) item.findViewById(R.id.pv_bg);
            playerView.setPlayer(player);
            player.setVideoTextureView((TextureView) playerView.getVideoSurfaceView());
            player.prepare(buildMediaSource(banner.getVideoUrl()));
            // Playback restarts from the beginning even when the cached source is reused.
            player.seekTo(0L);
            currentItemView = (BannerItemView) item;

            // Playback is switched on only when it is off.
            if (!player.getPlayWhenReady()) {
                playWhenReady = true;
                player.setPlayWhenReady(true);
            }
            // skip to the next page if the video is not ready in time
            postDelayed(playRunnable, interval);
        } else {
            player.stop();
        }
    }

    @Override
    protected int getDataCount() {
        return getBanners().size();
    }

    public void setBanners(List<Banner> banners) {
        Log.d("MyBannerView", "setBanners: ");
        // Only the first non-empty list is kept, and later lists are ignored.
        if (this.banners != null && this.banners.size() > 0) {
            return;
        }
        this.banners = banners;
        if (!(banners == null || banners.size() <= 0)) {
            View firstItem;
            // Items are refreshed before the centre view is read, so the first video starts on a
            // bound item.
            refreshItems();
            if ((firstItem = getCenterView()) != null) {
                playVideoIfNeeded(firstItem);
            }
            startAutoScroll();
        }
    }

    public List<Banner> getBanners() {
        return banners;
    }

    public int getCurrent() {
        return getRealPosition(getIndex());
    }

    public int getRealPosition(int position) {
        int size = banners == null ? 0 : banners.size();
        if (size < 1) {
            return -1;
        }
        // Java's % keeps the sign of the dividend, so negative results are shifted up. Example
        // with 4 banners: 6 gives 2, and -1 gives -1, then 3.
        int pos = position % size;
        if (pos < 0) {
            pos += size;
        }
        return pos;
    }

    @Override
    protected void onPageSwitched(int position) {
        super.onPageSwitched(position);
        // The newly centred item's banner decides whether to play or stop.
        playVideoIfNeeded(getCenterView());

        if (pageChangeListener != null) {
            // The listener gets the real index, not the carousel's raw position.
            pageChangeListener.onPageSelected(getRealPosition(position));
        }

        View item = getCenterView();
        updateAppButton((Banner) item.getTag(R.id.banner_item_detail), item);

    }

    private void updateAppButton(Banner banner, View item) {
        if (banner == null) {
            return;
        }
        // An app id above 0 starts a load for that app and attaches the tracked click handler.
        if (banner.getAppInfoId() > 0) {
            Log.d("MyBannerView", "initAppBtnAndGameName: appid = " + banner.getAppInfoId());
            appTracker.loadApp(banner.getAppInfoId(), null);
            AppButton btn = item.findViewById(R.id.app_btn);
            btn.setOnClickListener(clickListener);
        }
        if (banner.getAppInfoId() > 0) {
            AppButton btn = item.findViewById(R.id.app_btn);
            // The button stays only if it already shows this banner's app and is visible.
            // Otherwise it is hidden, along with the title, until onAppDataUpdated supplies
            // matching data.
            if (btn.getAppData() == null || banner.getAppInfo().getAppId() != btn.getAppData().getAppId()
                    || btn.getVisibility() != View.VISIBLE) {
                item.findViewById(R.id.app_btn).setVisibility(View.GONE);
                item.findViewById(R.id.game_title).setVisibility(View.INVISIBLE);
            }
        } else {
            item.findViewById(R.id.app_btn).setVisibility(View.GONE);
            item.findViewById(R.id.game_title).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onItemRecycled(int position, View item) {

    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setOnPageChangeListener(PageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    public interface PageChangeListener {

        void onPageSelected(int position);
    }

    @Override
    public String getModuleName() {
        return "Banner";
    }

    @Override
    public AppData getTrackApp() {
        return getDownLoadAppData();
    }

    @Override
    public HashMap<String, String> getTrackParams() {
        return getDownLoadParam();
    }

    @Override
    public int getConversionType() {
        return TrackDefaults.defaultConversionType(this);
    }

    @Override
    public JSONObject addExtraProperties(JSONObject event) {
        return TrackDefaults.applyExtras(this, event);
    }

    @Override
    public void onAppDataUpdated(AppData app) {
        // Without data there is nothing to show, so only a debug line is written.
        if (app == null) {
            Log.d("MyBannerView", "showAppBtn: app null = " + (app == null)
                    + "   & AnimatorRunning " + isAnimatorRunning());

            return;
        }

        // Every item is scanned, because more than one item may carry a banner for the same app.
        for (int i = 0; i < itemViews.size(); i++) {
            Banner banner = (Banner) itemViews.get(i).getTag(R.id.banner_item_detail);
            if (banner != null && banner.getAppInfo() != null
                    && banner.getAppInfoId() != 0
                    && banner.getAppInfo().getAppId() == app.getAppId()) {
                AppButton btn = itemViews.get(i).findViewById(R.id.app_btn);
                TextView gameTitle = (TextView) itemViews.get(i).findViewById(R.id.game_title);
                // The data is set only when the app differs or the button is hidden, so a button
                // already showing this app is not rebound.
                if (btn.getAppData() == null || btn.getAppData().getAppId() != app.getAppId()
                        || btn.getVisibility() != View.VISIBLE) {
                    btn.setVisibility(View.VISIBLE);
                    btn.setAppData(app);
                    btn.setChannel(app.getPrimaryPkgData());
                }
                // The title is refreshed on every matching item.
                gameTitle.setVisibility(View.VISIBLE);
                gameTitle.setText(app.getName());
            }
        }
    }

    public void selectPage(int position) {
        // The current video is stopped before the jump, so it does not keep playing on the item
        // being left.
        if (player != null) {
            player.stop();
        }
        scrollToPage(position);
    }

    class PlayerEventListener implements Player.Listener {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // READY cancels the timeout and reveals the video. ENDED stops playback and advances
            // at once. IDLE stops again.
            switch (playbackState) {
                case SimpleExoPlayer.STATE_READY:
                    removeCallbacks(playRunnable);
                    showVideoView();
                    break;
                case SimpleExoPlayer.STATE_IDLE:
                    player.stop();
                    break;
                case SimpleExoPlayer.STATE_ENDED:
                    player.stop();
                    showNext();
                    break;
            }
        }
    }

    private void showVideoView() {
        // currentItemView must have been set by playVideoIfNeeded before the player can report
        // ready.
        ImageView imageView = (ImageView) currentItemView.findViewById(R.id.iv_bg);
        currentItemView.findViewById(R.id.pv_bg).setVisibility(View.VISIBLE);
        imageView.setVisibility(View.GONE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // player is null only after a detach released it. Reattaching then rebuilds it and
        // restarts video on the centre item, and the first attach skips this.
        if (player == null) {
            initPlayer(getContext());
            View item = getCenterView();
            if (item != null) {
                playVideoIfNeeded(item);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The timeout is cancelled first so it cannot fire after the release.
        removeCallbacks(playRunnable);
        if (player != null) {
            player.removeListener(playerListener);
            player.release();
            // A null player marks it released, and onAttachedToWindow checks this to rebuild it.
            player = null;
        }
    }

    /**
     * Tracking params for an app-button click. The map holds only the centre banner's 1-based
     * position, or is empty when the centre item has no banner.
     */
    private HashMap<String, String> getDownLoadParam() {
        HashMap<String, String> map = new HashMap<>();
        Banner banner = (Banner) getCenterView().getTag(R.id.banner_item_detail);
        if (banner == null) {
            return map;
        }
        map.put("位置", String.valueOf(getRealPosition(getIndex()) + 1));
        return map;
    }

    /**
     * The returned AppData carries only the id of the centre banner's app. It is empty when the
     * centre item has no banner.
     */
    private AppData getDownLoadAppData() {
        AppData data = new AppData();
        Banner banner = (Banner) getCenterView().getTag(R.id.banner_item_detail);
        if (banner == null) {
            return data;
        }
        data.setAppId(banner.getAppInfoId());
        return data;
    }

}
