/*
 * Builds the home page's top banner inside a FrameLayout: an optional download button with a
 * border, a touch-ignoring "shadow" list, and either a web page or an image with an optional video
 * behind it. Every view is inserted at index 0, so each view added later sits beneath the ones
 * added before it. The main list feeds its scroll deltas to onScrolled, which moves the shadow
 * list, fades the button, and sets the list's shadow bottom. onScrolled also schedules a delayed
 * updateScrollState, which reports the banner visible or hidden. The view fields set during
 * binding are read back by these later calls and by the base class getters.
 */
package com.obbedex.store.recommend.topBanner;

import web.bridge.WebViewBridge;

import app.install.track.SensorTrackHelper;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obbedex.store.R;
import com.obbedex.store.base.AppDetailNavigator;
import com.obbedex.store.base.TrackedAppClickHandler;
import com.obbedex.store.data.AppData;
import com.obbedex.store.data.Banner;
import com.obbedex.store.recommend.MainPageRecyclerView;
import com.obbedex.store.user.login.ViewHelper;
import com.obbedex.store.util.TextStrokeUtils;
import com.obbedex.store.util.ImageLoadUtil;
import com.obbedex.store.view.AppButton;
import com.obbedex.store.web.wrap.WebViewEx;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;

import home.presenter.BaseBannerHandler;
import app.recommend.MainPagePresenter;

import event.CardEvent;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * One instance handles one banner. All views are built in the constructor, and scroll callbacks
 * update them afterwards.
 */
public class MainPageTopBannerHandler extends BaseBannerHandler {
    /**
     * Passed to the web bridge as its delegate when a web banner is built.
     */
    private final MainPagePresenter presenter;

    /**
     * May be null. Every reader checks it before use.
     */
    private final Banner banner;

    public MainPageTopBannerHandler(FrameLayout topBannerLayout, MainPageRecyclerView recyclerView, MainPagePresenter presenter, Banner banner) {
        super(topBannerLayout, recyclerView);
        this.presenter = presenter;
        this.banner = banner;

        // Field initializers such as clickListener and mainHandler have already run at this point,
        // so the views built here can use them.
        bindBanner(topBannerLayout, recyclerView, banner);
    }

    public int getBannerType() {
        return 0;
    }

    @Override
    public AppData getTrackApp() {
        // The tracked app is the banner's app info, or null without a banner.
        if (banner != null) return banner.getAppInfo();
        return null;
    }

    @Override
    public HashMap getTrackParams() {
        // A new empty map is returned on each call, so no extra tracking parameters are added.
        HashMap params = new HashMap(0);
        return params;
    }

    @Override
    public int getListPosition() {
        // 顶部大Banner只有一个，位置固定为1
        return 1;
    }

    /**
     * True only for a non-empty web URL. A banner with such a URL is shown as a web page, and
     * native clicks do not navigate.
     */
    public static boolean hasLink(Banner banner){
        if (banner == null) return false;
        String link = banner.getWebUrl();
        return link != null && !link.isEmpty();
    }

    /**
     * Shared by the cover image and the download button. It only navigates for banners without a
     * web link.
     */
    private final TrackedAppClickHandler clickListener = new TrackedAppClickHandler(this) {
        @Override
        public String getLogDetailCallEntry() {
            return "首页";
        }

        @Override
        public void onItemViewClick(View view) {
            // The base handling runs before the checks below, so it also runs for clicks that end
            // up not navigating.
            super.onItemViewClick(view);
            try {
                if (banner != null) {
                    if (hasLink(banner)) return;
                    // 处理跳转
                    String url = banner.getUrl();
                    if (url == null) return;
                    Uri uri = Uri.parse(url);
                    // The module name is passed along with the URI so the target screen gets this
                    // banner's module.
                    AppDetailNavigator.gotoUri(view.getContext(), uri, MainPageTopBannerHandler.this.getModuleName(), null);
                }
            } catch (Exception e) {
                // A failed parse or navigation is only logged, and the click is then ignored.
                e.printStackTrace();
            }
        }
    };
    /**
     * Bound to the main looper. It only carries the delayed scroll checks posted by
     * scheduleScrollCheck.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * A list that never reacts to touch and is only moved through scrollByDy, so it follows the
     * main list's scrolling.
     */
    public static class TopBannerShadowRv extends RecyclerView {
        /**
         * The raw sum of accepted deltas. It can go below 0 or above the limit; getScrollTotalDy
         * clamps it when read.
         */
        private int scrolledDistance = 0;

        public TopBannerShadowRv(@NonNull Context context) {
            super(context);
        }

        @Override
        public boolean onGenericMotionEvent(MotionEvent event) {
            // Returning false leaves generic motion events unconsumed.
            return false;
        }

        @Override
        public boolean onTouchEvent(MotionEvent e) {
            // Touches are never consumed, so the view cannot be dragged by the user.
            return false;
        }

        public void scrollByDy(int dY) {
            try {
                int maxScrollLimit = getScrollLimit();
                if (maxScrollLimit <= 0) {
                    // Deltas that arrive before layout are dropped completely, not stored, so they
                    // never count toward the distance.
                    return; // 还没拿到布局高度，不滚动
                }
                // 控制滚动范围
                int before = this.scrolledDistance;
                int after = this.scrolledDistance + dY;
                // The view scrolls only by the part of the move that lies in 0..limit, while the
                // counter below always adds dY. With a limit of 1000 at 950, +100 scrolls 50 and
                // reaches 1050. The next +100 does not scroll and reaches 1150. Then -200 scrolls
                // back 50 because 950 is back in range.
                int clampedBefore = Math.max(0, Math.min(before, maxScrollLimit));
                int clampedAfter = Math.max(0, Math.min(after, maxScrollLimit));
                if (clampedAfter != clampedBefore) {
                    this.scrollBy(0, clampedAfter - clampedBefore);
                }

                // The counter is updated after the scroll, using the unclamped delta, as the
                // example above describes.
                this.scrolledDistance += dY;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * 获取最大滚动距离（即自身高度）
         */
        public int getScrollLimit() {
            return getHeight(); // 这里动态获取最新布局高度
        }

        /**
         * Clamps the counter to 0..height: with height 1000, a counter of 1150 reads 1000 and -30
         * reads 0. It is always 0 before layout.
         */
        public int getScrollTotalDy() {
            int maxScrollLimit = getScrollLimit();
            if (maxScrollLimit <= 0) return 0;
            return this.scrolledDistance >= 0 ? Math.min(this.scrolledDistance, maxScrollLimit) : 0;
        }
    }

    /**
     * Three fixed rows: a transparent spacer of 0.617 of the parent height, a transparent-to-white
     * gradient of 0.383, and a white row of full height. With a parent 1000 tall, the rows total
     * 617 + 383 + 1000 = 2000, which leaves 1000 to scroll and matches getScrollLimit.
     */
    public static class TopBannerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        // 定义ViewType
        public static final int TYPE_TOP = 0;    // 透明层 上面 0.617 高度
        public static final int TYPE_BOTTOM = 1; // 渐变层 下面 0.383 高度

        @Override
        public int getItemCount() {
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            // The view type equals the position, so each row gets its own holder kind. Position 2
            // falls through to the white spacer branch.
            return position; // 数量三个
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Type 0 is the clear spacer and type 1 the gradient. Anything else becomes a white
            // spacer the full height of the parent.
            if (viewType == TYPE_TOP)
                return new TopBannerSpacerHolder(new View(parent.getContext()), parent, false, 0.617f);
            else if (viewType == TYPE_BOTTOM)
                return new TopBannerGradientHolder(new FrameLayout(parent.getContext()), parent,0.383f);
            else return new TopBannerSpacerHolder(new View(parent.getContext()), parent, true,1f);
        }

        /**
         * Rows are static and fully set up at creation, so there is nothing to bind.
         */
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        }

    }

    public static class TopBannerSpacerHolder extends RecyclerView.ViewHolder {
        public TopBannerSpacerHolder(@NonNull View itemView, ViewGroup parent, boolean white, float ratio) {
            super(itemView);
            Resources res = parent.getResources();
            // Only the last row is painted white. The top spacer stays transparent so the banner
            // shows through.
            if (white) {
                // 设置白色背景
                itemView.setBackgroundColor(ResourcesCompat.getColor(res, R.color.white, null));
            }
            // 获取父容器高度，如果未初始化则异步等待
            int parentHeight = parent.getHeight();
            if (parentHeight > 0) {
                setHeightByRatio(parentHeight,ratio);
            } else {
                // If the parent is not laid out yet, the height is retried once after layout. If
                // it is still 0 then, no height is set.
                parent.post(() -> updateHeight(parent,ratio));
            }
        }

        private void setHeightByRatio(int parentHeight, float ratio) {
            if (parentHeight > 0) {
                // Rounds to the nearest pixel: 0.617 × 1000 + 0.5 = 617.5, which truncates to 617.
                int itemHeight = (int) (ratio * parentHeight + 0.5f);
                itemView.setLayoutParams(new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        itemHeight
                ));
            }
        }

        private void updateHeight(ViewGroup parent, float ratio) {
            setHeightByRatio(parent.getHeight(), ratio);
        }
    }

    public static class TopBannerGradientHolder extends RecyclerView.ViewHolder {
        /**
         * The share of parent height given to this row. It is kept so the deferred refresh can
         * reuse it.
         */
        private final float ratio; // 下部分所占比例

        public TopBannerGradientHolder(@NonNull FrameLayout itemView, ViewGroup parent, float ratio) {
            super(itemView);
            this.ratio = ratio;
            Resources res = parent.getResources();
            if (res != null) {
                // 从透明到白色渐变
                Drawable background = ViewHelper.createGradientDrawable(res, GradientDrawable.Orientation.TOP_BOTTOM, R.color.transparent,
                        R.color.white, -1, -1);
                itemView.setBackground(background);
            }
            // 获取父容器高度，如果未初始化则异步等待
            int parentHeight = parent.getHeight();
            if (parentHeight > 0) {
                applyHeight(parentHeight);
            } else {
                parent.post(() -> refreshHeight(parent));
            }
        }

        private void applyHeight(int parentHeight) {
            try {
                Resources res = itemView.getResources();
                // The constructor calls this only with a positive height. The space_136 fallback
                // is reached through refreshHeight when the parent still has no height after the
                // post.
                final int targetHeight = parentHeight > 0 ? (int) (ratio * parentHeight + 0.5f)
                        : (res != null ? res.getDimensionPixelSize(R.dimen.space_136) : 0);

                if (targetHeight > 0) {
                    itemView.setLayoutParams(new RecyclerView.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            targetHeight
                    ));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void refreshHeight(ViewGroup parent) {
            applyHeight(parent.getHeight());
        }
    }

    /**
     * Always adds a full-size cover image. When a video URL is given, it also adds a hidden
     * player, prepares the video, and schedules the visibility check.
     */
    public void initMediaBanner(Context context, FrameLayout parent, MainPageRecyclerView topBannerRv, String imageUrl, String videoUrl) {
        final AppCompatImageView imageView = new AppCompatImageView(context);
        final FrameLayout.LayoutParams hlp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(hlp);
        // FIT_XY stretches the image to fill the parent, ignoring its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        if (imageUrl != null && !imageUrl.isEmpty())
            ImageLoadUtil.loadImageSafe(context, imageUrl, imageView);
        imageView.setOnClickListener(clickListener);
        // Index 0 places the image under the button, border and shadow list added earlier by
        // initButtonBanner.
        parent.addView(imageView, 0);
        topBannerRv.setTopBannerContainer(imageView); // 记录

        this.topImage = imageView;

        if (videoUrl != null && !videoUrl.isEmpty()) {
            final PlayerView playerView = new PlayerView(context);
            FrameLayout.LayoutParams flayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            flayoutParams.gravity = Gravity.CENTER; // 居中
            playerView.setLayoutParams(flayoutParams);
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
            playerView.setUseController(false); // 隐藏控制条
            playerView.setVisibility(View.INVISIBLE);
            playerView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            // The player is also added at index 0, so it ends up beneath the cover image. It
            // starts INVISIBLE.
            parent.addView(playerView, 0);

            this.playerView = playerView;

            topBannerRv.setVideoBanner(this); // 记录

            // 准备视频
            prepareVideo(videoUrl);

            // 延迟检查滚动状态
            scheduleScrollCheck(topBannerRv);

            // Posted so the player has been measured before scalePlayerView reads its size.
            playerView.post(() -> scalePlayerView(playerView, topBannerRv));
        }
    }

    /**
     * Halves the layout size and draws at twice the scale, so the covered area stays the same. For
     * example, 1080×1920 is laid out as 540×960 and scaled back around the view's centre, while
     * the centre gravity keeps it in place.
     */
    private void scalePlayerView(PlayerView playerView, MainPageRecyclerView topBannerRv) {
        try {
            // 布局缩小一半，再放大两倍显示
            final int width = playerView.getWidth();
            final int height = playerView.getHeight();
            if (width > 0 && height > 0) {
                final ViewGroup.LayoutParams layoutParams = playerView.getLayoutParams();
                if (layoutParams instanceof FrameLayout.LayoutParams) {
                    layoutParams.width = width / 2;
                    layoutParams.height = height / 2;
                    playerView.setLayoutParams(layoutParams);
                    playerView.setScaleX(2f);
                    playerView.setScaleY(2f);
                }
            }

            // 下一帧再注册
            postRegister(topBannerRv);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the download button and its border only for a real app (id not -1). It then always adds
     * the shadow list, unless the guard above returned first.
     */
    public void initButtonBanner(Context context, Resources res, FrameLayout parent, MainPageRecyclerView topBannerRv, AppData appData) {
        if (context == null || parent == null || topBannerRv == null || res == null) return;

        // An app id of -1 means there is no button or border, but the shadow list below is still
        // created.
        if (appData != null && appData.getAppId() != -1) {
            final AppButton button = new AppButton(context);

            // 最小宽高（用于背景边框绘制的参考尺寸）
            final int buttonMinWidth = res.getDimensionPixelSize(R.dimen.space_348);
            final int buttonMinHeight = res.getDimensionPixelSize(R.dimen.space_88);

            final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            int parentHeight = parent.getHeight();
            int bottomMarginCalc;
            if (parentHeight > 0) {
                final float ratio = 0.271f; // 距底部的高度比例
                // For example, a parent 1000 px tall gives 1000 × 0.271 + 0.5 = 271.5, so the
                // bottom margin is 271 px.
                bottomMarginCalc = (int) (parentHeight * ratio + 0.5f);
            } else {
                bottomMarginCalc = res.getDimensionPixelSize(R.dimen.space_64); // 默认回退值
            }
            layoutParams.bottomMargin = bottomMarginCalc;
            button.setLayoutParams(layoutParams);

            button.setPadding(0, 0, 0, 0);
            final int buttonTextSize = res.getDimensionPixelSize(R.dimen.font_34);
            // The dimension is already in pixels, so the size is set in PX units to avoid scaling
            // it a second time.
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
            button.setMinWidth(buttonMinWidth);
            button.setMinHeight(buttonMinHeight);
            button.setOnClickListener(clickListener);
            button.setAppData(appData);
            TextStrokeUtils.setMediumStroke(button);
            topBannerRv.setTopBannerBtn(button);
            // Index 0 places the button under any views that were already in the parent.
            parent.addView(button, 0);

            this.topButton = button;

            // 进行按钮的背景图片处理
            if (button.getVisibility() == View.VISIBLE) {
                final View borderView = new View(context);
                final int borderPadding = 6;

                // The border is 6 px larger than the button's minimum size, 3 px per side.
                final FrameLayout.LayoutParams boxLp = new FrameLayout.LayoutParams(buttonMinWidth + borderPadding, buttonMinHeight + borderPadding);
                boxLp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                // Lowering the margin by 3 px lets the border reach 3 px below the button,
                // matching the extra 3 px above it. For example, a margin of 271 becomes 268.
                boxLp.bottomMargin = layoutParams.bottomMargin - 3;
                borderView.setLayoutParams(boxLp);
                borderView.setBackgroundResource(R.drawable.bg_banner_download_box);
                // Added at index 0 after the button, so the border is drawn beneath it.
                parent.addView(borderView, 0);
                this.buttonBorder = borderView;

                // 正确时机：等按钮与边框布局完成后再更新
                borderView.post(MainPageTopBannerHandler.this::updateButtonBorder);
            }
        }

        final TopBannerShadowRv contentRv = new TopBannerShadowRv(context);
        contentRv.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        contentRv.setLayoutManager(new LinearLayoutManager(context));
        contentRv.setAdapter(new TopBannerAdapter());
        // 添加到父容器的最底层
        parent.addView(contentRv, 0);
        this.shadowRecycler = contentRv;
    }

    public void initWebBanner(FrameLayout parent, Context context, String url, MainPageRecyclerView topBannerRv) {
        try {
            final WebViewEx webView = new WebViewEx(context);
            webView.setLayoutParams(new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            final WebViewBridge bridge = new WebViewBridge(webView, getModuleName(), "首页");
            // Stored before loading, so the notify, report and destroy methods can reach the page.
            // If a later step throws, the field stays set.
            webBridge = bridge;
            bridge.attachDelegate(presenter, true, null);

            HashMap<String, String> params = new HashMap<>();
            // Sent to loadUrl together with the URL. The number is passed as it stands.
            params.put("cv", String.valueOf(1004));
            webView.clearHistory();
            webView.loadUrl(url, params);
            // Reports the same load, with the same parameters, to the analytics library's web
            // hook.
            JSHookAop.loadUrl(webView, url, params);
            parent.addView(webView, 0);
            // The web view is recorded as the container in place of a cover image.
            topBannerRv.setTopBannerContainer(webView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the button and shadow list first, then a web or media banner, then sends an exposure
     * event. A web URL takes precedence over image and video.
     */
    public void bindBanner(FrameLayout parent, MainPageRecyclerView topBannerRv, Banner ad) {
        if (ad == null) return;

        if (parent == null) return;

        Context context = parent.getContext();
        if (context == null) return;

        final String webUrl = ad.getWebUrl();
        final String imageUrl = ad.getImageUrl();
        final String videoUrl = ad.getVideoUrl();
        // When all three URLs are empty, nothing is built or tracked, not even the button.
        if ((webUrl != null && !webUrl.isEmpty()) || (videoUrl != null && !videoUrl.isEmpty()) || (imageUrl != null && !imageUrl.isEmpty())) {
            Resources res = context.getResources();
            if (res == null) return;

            final AppData appData = ad.getAppInfo();
            initButtonBanner(context, res, parent, topBannerRv, appData); // 下载按钮

            if (webUrl != null && !webUrl.isEmpty()) {
                initWebBanner(parent, context, webUrl, topBannerRv);
            } else {
                initMediaBanner(context, parent, topBannerRv, imageUrl, videoUrl);
            }

            try {
                JSONObject properties = new JSONObject();
                // App fields are only added to the event when the banner has app info. Tracking
                // failures are logged and do not undo the views.
                if (appData != null) properties = SensorTrackHelper.buildEventProperties(properties, null, appData, null, null);
                SensorTrackHelper.trackResourceShowWithExtras(ad.getTitle(), "首页顶部大Banner资源位", 0, properties);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True only when the banner has a non-empty video URL. scheduleScrollCheck depends on it.
     */
    public boolean hasUrl() {
        if (banner != null) {
            final String url = banner.getVideoUrl();
            return url != null && !url.isEmpty();
        }
        return false;
    }

    private void runScrollCheck(MainPageRecyclerView recyclerView) {
        updateScrollState(recyclerView);
    }

    private void registerTopBanner(MainPageRecyclerView recyclerView){
        try {
            // A failure to attach is only logged. The banner then stays unregistered with the
            // list.
            recyclerView.attachTopBanner(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void postRegister(MainPageRecyclerView topBannerRv){
        if (topBannerRv != null) {
            // Deferred by one more pass of the list's message queue.
            topBannerRv.post(() -> registerTopBanner(topBannerRv));
        }
    }

    private void scheduleScrollCheck(MainPageRecyclerView recyclerView) {
        try {
            // Without a video, no visibility checks are ever scheduled.
            if (!hasUrl()) return; // 没有视频时不处理
            // Drops every pending task on this handler, so only the most recent request runs, 2000
            // ms after it was made.
            mainHandler.removeCallbacksAndMessages(null); // 清除之前的
            mainHandler.postDelayed(() -> runScrollCheck(recyclerView), 2000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean hasBannerLink() {
        return hasLink(banner);
    }

    private AppButton topButton;

    private WebViewBridge webBridge;

    private View buttonBorder;

    private ImageView topImage;

    private PlayerView playerView;

    private TopBannerShadowRv shadowRecycler;

    /**
     * If there is no shadow list, the banner is reported hidden. Otherwise it is reported visible
     * when the scroll is 0 (at most once every 2000 ms) and hidden once the scroll reaches the
     * list's height. In between, no call is made: with a list height of 1000, a scroll of 400
     * reports nothing.
     */
    public void updateScrollState(MainPageRecyclerView recyclerView) {
        if (recyclerView == null) return;
        try {
            // 没有阴影层时直接隐藏掉
            if (shadowRecycler == null) {
                recyclerView.onTopBannerHidden(this);
                return;
            }

            final int scrollY = shadowRecycler.getScrollTotalDy();
            if (scrollY <= 0) {
                long currentTime = System.currentTimeMillis();
                if (lastShowTime == -1 || currentTime - lastShowTime > 2000L) {// 再延迟时间后才再次调用
                    recyclerView.onTopBannerVisible(this);
                    lastShowTime = currentTime;
                }
            } else {
                if (scrollY >= recyclerView.getHeight()) {
                    recyclerView.onTopBannerHidden(this);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * -1 means the banner has not been reported visible yet.
     */
    private long lastShowTime = -1;
    /**
     * -1 means no check has been scheduled from onScrolled yet.
     */
    private long lastRefreshTime = -1;

    public void destroyWeb() {
        try {
            if (webBridge != null) {
                webBridge.destroyWebView(true);
                // Cleared so the later notify and report calls do nothing.
                webBridge = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reportEvent(CardEvent event) {
        if (event == null || webBridge == null) return;
        // Does nothing unless a web banner was built and has not been destroyed.
        webBridge.sendCookies(event);
    }

    /**
     * 根据滚动距离同步本地下拉层和阴影开始位置。
     */
    public void onScrolled(MainPageRecyclerView recyclerView, int dy) {
        // Zero deltas return early, so they neither move the shadow list nor schedule a check.
        if (recyclerView == null || dy == 0) return;
        try {
            if (shadowRecycler == null) return;
            shadowRecycler.scrollByDy(dy);
            final int moved = shadowRecycler.getScrollTotalDy();

            final int recyclerHeight = recyclerView.getHeight();
            if (recyclerHeight > 0) {
                // The shadow bottom moves up by the clamped scroll. For example, a height of 2000
                // with 300 moved gives 1700.
                recyclerView.setShadowBottom(recyclerHeight - moved);
                // 滚动到列表高度的 0.28 时完全透明（渐进过程中更新透明度）
                if (topButton != null) {
                    final float fadeDistance = recyclerHeight * 0.28f; // 完全透明需要的距离阈值
                    // For example, with a height of 2000 the fade distance is 560, so moving 280
                    // gives progress 0.5 and alpha 0.5. Moving 560 or more gives alpha 0.
                    final float progress = moved >= fadeDistance ? 1f : (fadeDistance > 0f ? (moved / fadeDistance) : 0f);
                    final float alpha = 1f - progress; // 随滚动 alpha 1→0
                    topButton.setAlpha(alpha);
                    if (buttonBorder != null) buttonBorder.setAlpha(alpha);
                }

                long currentTime = System.currentTimeMillis();
                // Schedules at most one check per 2000 ms while scrolling. Because each check runs
                // 2000 ms after it was scheduled, the state is refreshed after the scroll settles.
                if (lastRefreshTime == -1 || currentTime - lastRefreshTime > 2000L) {
                    // 重新设置 状态
                    scheduleScrollCheck(recyclerView);
                    lastRefreshTime = currentTime;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Grows the border to the button's real size plus 6 px when the button has become wider or
     * taller than the minimum used at creation.
     */
    private void updateButtonBorder() {
        if (buttonBorder != null && topButton != null) {
            // 按按钮实际宽高调整边框背景尺寸
            final int borderPadding = 6;
            final int bw = topButton.getWidth() + borderPadding;
            final int bh = topButton.getHeight() + borderPadding;
            // 边框已大于按钮时直接跳过
            if (buttonBorder.getWidth() > topButton.getWidth() && buttonBorder.getHeight() > topButton.getHeight())
                return;
            ViewGroup.LayoutParams lp = buttonBorder.getLayoutParams();
            if (lp != null) {
                lp.width = bw;
                lp.height = bh;
                buttonBorder.setLayoutParams(lp);
            }
        }
    }

    public void notifyAppShow(AppData appData) {
        if (appData == null) return;
        if (webBridge == null) return;
        // This and the two methods below forward to the web page, and do nothing for image or
        // video banners.
        webBridge.refreshIfTracked(appData);
    }

    public void notifyAppClick(AppData appData) {
        if (appData == null) return;
        if (webBridge == null) return;
        webBridge.sendPkgStatus(appData);
    }

    public void notifyAppDownload(AppData appData) {
        if (appData == null) return;
        if (webBridge == null) return;
        webBridge.openAppDetail(appData);
    }

    @Override
    public String getModuleName() {
        // The same name is used for navigation, for the web bridge, and as the exposure event's
        // resource position.
        return "首页顶部大Banner资源位";
    }

    @Override
    public JSONObject addExtraProperties(JSONObject properties) {
        try {
            if (banner != null) {
                // With a banner, the title is written as "name" and the map is returned without
                // the base properties. A JSON failure falls through to the base method.
                if (properties == null) properties = new JSONObject();
                properties.put("name", banner.getTitle());
                return properties;
            }
        } catch (Exception jsonException) {
            jsonException.printStackTrace();
        }
        return super.addExtraProperties(properties);
    }

    @Override
    public ImageView getCoverView() {
        // Null for web banners, where no image is created.
        return topImage;
    }

    @Override
    public PlayerView getPlayerView() {
        // Null unless a video URL was given.
        return playerView;
    }
}
