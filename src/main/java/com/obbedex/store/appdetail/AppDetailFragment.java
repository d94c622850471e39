/*
 * Shows one store app's detail screen: a header with background, icon, title, score, size, labels,
 * announcements and banner; a main app button with a copy in a sticky header; an appointment
 * variant; and a tab strip that drives a pager of content, articles and an open-service timeline.
 * Arguments are read by fetchArguments in onCreate or updateArguments. loadAppData then either
 * shows a cached AppData or asks the presenter, whose callbacks (showApp, onArticlesResult,
 * onArticlesLoaded, showOpenTimeline) feed the views in that order. pkgDataLiveData and
 * loadingState are observed from onViewCreated, so a channel change redraws the play-icon bar, the
 * timeline tab and the channel switches. EventBus events arrive between the register in
 * onCreateView and the unregister in onDestroyView, and trackPageView skips a repeat report for
 * the same app and channel pair.
 */
package com.obbedex.store.appdetail;

import app.tracking.TrackEvent;
import app.install.track.InstallTracker;
import app.install.track.SensorTrackHelper;

import app.apk.AppLog;
import app.json.LoadingState;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.viewpager.widget.PagerAdapter;

import com.google.common.collect.ImmutableMap;
import com.obbedex.store.StoreManager;
import com.obbedex.store.AppDetailViewModel;
import com.obbedex.store.R;
import com.obbedex.store.base.AppActionHandler;
import com.obbedex.store.base.TrackedAppClickHandler;
import com.obbedex.store.appdetail.view.AppDetailMoreContainer;
import com.obbedex.store.appdetail.view.AppDetailViewPager;
import com.obbedex.store.appdetail.view.AppointmentBtnView;
import com.obbedex.store.base.BaseFloatFragment;
import com.obbedex.store.data.Announcements;
import com.obbedex.store.data.AppData;
import com.obbedex.store.data.ArticleCard;
import com.obbedex.store.data.Coupon;
import com.obbedex.store.data.Gift;
import com.obbedex.store.data.PkgData;
import com.obbedex.store.data.Tag;
import com.obbedex.store.data.appDetail.OpenTimelineData;
import com.obbedex.store.recommend.view.AppDetailScrollView;
import com.obbedex.store.user.login.ViewHelper;
import com.obbedex.store.util.TextStrokeUtils;
import com.obbedex.store.util.ActivityUtil;
import com.obbedex.store.util.AppViewUtils;
import com.obbedex.store.util.ImageLoadUtil;
import com.obbedex.store.view.AppButton;
import com.obbedex.store.view.AppChannelButton;
import com.obbedex.store.view.ChannelPopup;
import com.obbedex.store.view.CommonTabLayout;
import com.obbedex.store.view.FlowLayout;
import com.obbedex.store.view.LabelView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import app.detail.AppDetailPresenter;
import app.detail.GameView;

import app.article.AnnouncementViewHolder;
import app.article.AppDetailPagerAdapter;

import scroll.ScrollViewListener;

import io.sentry.android.core.SentryLogcatAdapter;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import app.popup.TooltipPopup;

import event.ActivityEvent;

/**
 * mPresenter is used from onViewCreated onward, so the presenter built in onCreate must exist
 * before the view is created; tab callbacks reach this class through the addTabListener call in
 * onCreateView.
 */
public class AppDetailFragment extends BaseFloatFragment<AppDetailPresenter>
        implements GameView, CommonTabLayout.TabListener, TrackEvent {

    private LabelView appLabel;
    private AppointmentBtnView appointmentButton;
    private AppButton appButton;
    private View iconContainer;
    private AppChannelButton channelButton;
    private TextView appointmentCountText;
    private FlowLayout announcementLayout;

    private ConstraintLayout stickyHeader;
    private ImageView stickyIcon;
    private TextView stickyTitle;
    private AppointmentBtnView stickyAppointmentButton;
    private AppButton stickyAppButton;
    private AppChannelButton stickyChannelButton;

    private View bottomBar;
    private View topMaskView;
    private View headerBackground;
    private CommonTabLayout tabLayout;
    private AppDetailViewPager viewPager;
    private View scrollToTopView;
    private View noTabsPlaceholder;
    private ImageView coverImage;
    private ImageView coverShadow;
    private CommonTabLayout.Tab strategyTab;
    private CommonTabLayout.Tab articleTab;
    private CommonTabLayout.Tab selectedTab;
    private CommonTabLayout.Tab openServiceTab;
    private TextView tipAnchorText;
    private View tipAnchorBackgroundView;

    /**
     * Maps an app id to whether the screen was opened with a download request. fetchArguments
     * writes the flag, and showApp reads it and resets it to false once non-cached data has
     * arrived, so one request causes at most one automatic button click.
     */
    HashMap downloadFlags = new HashMap<>();

    private TextView titleText;
    private ImageView iconImage;
    private ImageView backgroundImage;
    private TextView sizeText;
    private View sizeLabel;
    private View sizeContainer;

    private TextView scoreText;
    private View scoreLabel;
    private View scoreContainer;

    /**
     * Comes from the "from" argument and is null when absent; the tracking methods then send an
     * empty value or leave the key out.
     */
    @Nullable
    String from;
    HashMap sourceExtras;
    /**
     * Requested tab: 1 asks for the article tab, 2 for the strategy tab and 3 for the open-service
     * tab; updateTabVisibility falls back to the strategy tab when the requested one does not
     * exist.
     */
    int tab;
    /**
     * -1 when the argument is missing; showApp overwrites it with the loaded app's id.
     */
    int appId;
    String appName;
    boolean download;
    String packageName;
    /**
     * A value of 0 or less means no channel was requested; resolvePkgData then picks the package
     * by name, or the primary one.
     */
    int channelId;

    /**
     * An article to jump to; only values above 0 trigger the scroll in onArticlesResult, and they
     * also stop onTabSelected from releasing the article page.
     */
    int articleId;
    /**
     * When set before onViewCreated or updateArguments, loadAppData shows this data and no detail
     * request is made.
     */
    private AppData cachedAppData;

    private PkgData pkgData;
    private AppData appData;

    /**
     * Clicks on the main app button are logged under the screen title; fetchArguments also passes
     * the entry source to this handler.
     */
    private final AppActionHandler appClickHandler = new TrackedAppClickHandler(this) {
        @Override
        public String getLogDetailCallEntry() {
            return AppDetailFragment.this.getScreenTitle();
        }
    };
    private AppDetailViewModel viewModel;
    private AppDetailScrollView scrollView;
    /**
     * Returns null both before the view exists and when the pager has some other adapter, so every
     * caller guards against null.
     */
    private AppDetailPagerAdapter getDetailAdapter() {
        if (viewPager == null) return null;
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter instanceof AppDetailPagerAdapter) return (AppDetailPagerAdapter) adapter;
        return null;
    }
    /**
     * Set in onCreate to the dp300 dimension in pixels; scroll offsets above it show the sticky
     * header and fade in the header background.
     */
    private int stickyThreshold = 0;
    /**
     * Set by showAppData(true) and consumed by showApp, so articles are loaded once for the first
     * non-cached data after a scroll reset.
     */
    private boolean pendingLoad = false;
    private ChannelPopup.ChannelSelectListener channelSelectListener;
    private ChannelPopup channelPanel;
    private ChannelPopup stickyChannelPanel;
    /**
     * Title of the first article card from the latest load; an empty value means "no articles",
     * which hides the article tab in initArticleTags.
     */
    private String articleCursor = "", selectedTag;
    /**
     * tagsLoaded makes initArticleTags run once per set of arguments (updateArguments clears it);
     * loadingArticles blocks overlapping article requests until onArticlesResult.
     */
    private boolean tagsLoaded = false, loadingArticles = false;

    /**
     * Last app and package ids sent by trackPageView; -1 forces the next call to report.
     */
    private int lastAppId = -1, lastPkgId = -1;
    /**
     * Set by showOpenTimeline; updateTimelineTab picks the entry whose channel id matches the
     * current package.
     */
    private List openTimelineChannels;
    /**
     * Every write reaches updatePkgHeader through the observer added in onViewCreated, including
     * the null writes made while state is being reset.
     */
    private final MutableLiveData pkgDataLiveData = new MutableLiveData<>();

    /**
     * Each refresh() call makes the observer run updateChannelButtons, which re-checks whether
     * each popup has more than one channel.
     */
    private final LoadingState loadingState = new LoadingState();

    /**
     * Prefers the loaded app's name and falls back to the name passed in the arguments.
     */
    private String getAppName() {
        if (appData != null) {
            return appData.getName();
        } else {
            return appName;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the presenter attaches itself to this view
        new AppDetailPresenter(StoreManager.getAppComponent(), this);
        viewModel = getViewModel(AppDetailViewModel.class, getActivity());
        // Runs before the views exist, so the tab tuning inside fetchArguments finds tabLayout
        // null and changes nothing here.
        fetchArguments(getArguments());
        Resources resources = getResources();
        stickyThreshold = resources.getDimensionPixelSize(R.dimen.dp300);
    }

    /**
     * Clears the cursor and the adapter's pages on every call, but sends the presenter request
     * only when no load is pending. appData must be non-null; showApp calls this right after
     * setting it.
     */
    private void loadArticles() {
        articleCursor = "";
        AppDetailPagerAdapter pagerAdapter = getDetailAdapter();
        if (pagerAdapter != null) {
            pagerAdapter.resetPages();
        }
        if (loadingArticles) return;
        loadingArticles = true;
        mPresenter.loadGiftList(appData.getAppId(), 5, 0, true);
    }

    /**
     * Runs once per argument set, after the first article result, because the tab choice depends
     * on articleCursor.
     */
    private void initArticleTags() {
        AppDetailPagerAdapter detailAdapter = getDetailAdapter();
        if (detailAdapter == null) return;

        tagsLoaded = true;
        detailAdapter.setAppData(appData, articleCursor);

        // Adopts the app's default tab only when the arguments asked for neither article nor
        // strategy; for example tab 0 with default 2 becomes 2, while tab 1 from the arguments is
        // kept.
        if ((tab != 2 && tab != 1) && appData != null && (appData.getDefaultTab() == 2 || appData.getDefaultTab() == 1)) {
            tab = appData.getDefaultTab();
        }
        boolean hasArticle = !TextUtils.isEmpty(articleCursor);
        // An article request with no articles but a recommend-article URL switches to the strategy
        // tab; for example tab 1 with an empty cursor becomes 2.
        if (tab == 1 && !hasArticle && appData.getRecommendArticleUrl() != null) {
            tab = 2;
        }

        if (tabLayout != null) {
            tuneArticleTab(hasArticle);
        }

        // Chooses a tag only once; the loop skips null entries and special labels, so a list made
        // only of special labels leaves selectedTag null and loads no games.
        if (selectedTag == null) {
            List tags = appData != null ? appData.getTags() : null;
            if (tags != null && !tags.isEmpty()) {
                // 从第一个标签开始,找出遇到的第一个未屏蔽的标签作为选中标签
                Tag tag = null;
                for (int i = 0; i < tags.size(); i++) {
                    Tag item = (Tag) tags.get(i);
                    if (item != null && !item.isSpecialLabel()) {
                        tag = item;
                        break;
                    }
                }
                if (tag != null) {
                    int tagId = tag.getTagId();
                    selectedTag = tag.getName();
                    if (mPresenter != null) {
                        mPresenter.loadGameList(tagId, 0);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Copies the list so the app's own channel list is not changed, then appends a blank entry
     * with channel type 2; for example 3 channels become 4 entries. A null list stays null.
     */
    private List appendPkgDataItem(List pkgDataList) {
        if (pkgDataList == null) {
            return null;
        }
        List pkgList = new ArrayList<>(pkgDataList);

        PkgData pkgData = new PkgData();
        pkgData.setChannelType(2);
        pkgList.add(pkgData);
        return pkgList;

    }

    /**
     * Prefers the data bound to the app button, which can differ from appData while a channel
     * switch is in progress, and falls back to appData.
     */
    @Override
    public AppData getTrackApp() {
        AppData app = appButton != null ?  appButton.getAppData() : null;
        if (app == null) {
            app = appData;
        }
        return app;
    }

    @Override
    public HashMap getTrackParams() {
        Map<String, String> paramsMap = new HashMap<>();
        // A null source becomes an empty value. sourceExtras are added afterwards, so an extras
        // entry with the same key replaces it.
        paramsMap.put("来自", from==null ? "" : from);
        if(sourceExtras != null){
            paramsMap.putAll(sourceExtras);
        }

        return (HashMap)paramsMap;
    }

    @Override
    public Map getTrackProperties() {
        // A new map is created only when there is an app name. If the base class returns null and
        // the name is null, the later puts are skipped and null is returned.
        Map props = super.getTrackProperties();
        String name = getAppName();
        if (name != null) {
            if (props == null) {
                props = new HashMap();
            }
            props.put("应用名字", name);
        }

        if (from != null && props != null) {
            props.put("来自", from);
        }
        if (sourceExtras != null && props != null) {
            props.putAll(sourceExtras);
        }
        String module = getModuleName();
        if (module != null && !module.isEmpty() && props != null) {
            props.put("所在", module);
        }
        return props;
    }

    /**
     * Forwards the appointment press to the click handler set on the main app button, passing that
     * button's channel, data and view; the click is tracked on both paths.
     */
    private void onAppointClick(View v) {
        if (appButton == null) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        View.OnClickListener l = appButton.getOnClickListener();
        if (l instanceof AppActionHandler) {
            ((AppActionHandler) l).onClickAppointable(appButton.getChannel(), appButton.getAppData(), appButton);
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Returns false so the hover event still reaches the view; only the tip style changes.
     */
    private boolean onHoverTrack(View v, MotionEvent event) {
        if (event == null) return false;
        updateTipStyle(event.getAction());
        return false;
    }

    private void onTipClick(View v) {
        showAppInfoTip();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * The sticky button reuses the main button's click, so both go through the same handler and
     * tracking.
     */
    private void onStickyButtonClick(View v) {
        if (appButton != null) {
            appButton.performClick();
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Supplier handed to the "more" container in onCreateView, so it reads the package that is
     * current at the time of the call.
     */
    private PkgData getCurrentPkgData() {
        if (pkgData != null) {
            return pkgData;
        }

        return null;
    }

    private void onScrollTopClick(View v) {
        if (scrollView != null) {
            scrollView.smoothScrollTo(0, 0);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Posted with a delay from onTabSelected, so it checks that the fragment is still attached
     * before releasing the page.
     */
    private void refreshIfAdded(AppDetailPagerAdapter adapter) {
        if (isAdded()) {
            adapter.releasePage();
        }
    }

    /**
     * Posted from onTabSelected, so the reset runs after the pager has switched pages.
     */
    private void scrollToTop() {
        scrollView.scrollTo(0, 0);
    }

    /**
     * Observer of pkgDataLiveData. A null package gives an empty icon, which hides the play-icon
     * container and the bottom bar; a package with an icon shows both, loads the icon and reports
     * its exposure.
     */
    private void updatePkgHeader(PkgData data) {
        String icon = data == null ? "" : data.getChannelIcon();
        if (icon == null || icon.isEmpty()) {
            ViewHelper.setVisibilitySafe(iconContainer, 8);
            ViewHelper.setVisibilitySafe(bottomBar, View.GONE);
        } else {
            ViewHelper.setVisibilitySafe(iconContainer, 0);
            ViewHelper.setVisibilitySafe(bottomBar, View.VISIBLE);
            ImageView imageView = iconContainer.findViewById(R.id.iv_play_icon);
            ImageLoadUtil.loadImageSafe(getContext(), icon, imageView);
            SensorTrackHelper.trackPkgShown("应用详情", data);
        }

        // Stored before the timeline tab is recomputed, because the timeline list is chosen by
        // this package's id.
        if (pkgData != data) {
            pkgData = data;
        }
        updateTimelineTab();
    }

    /**
     * The Boolean value is ignored; both channel buttons and both popups must exist, since they
     * are dereferenced without checks.
     */
    private void updateChannelButtons(Boolean b) {
        channelButton.setChannelVisible(channelPanel.hasMultipleChannels());
        stickyChannelButton.setChannelVisible(stickyChannelPanel.hasMultipleChannels());
    }

    /**
     * Posted with a delay from onArticlesResult, so it re-checks attachment before scrolling.
     */
    private void scrollToArticleIfAdded() {
        if (isAdded()) {
            scrollToArticleById(articleId);
        }
    }

    private void refreshPagerIfAdded(AppDetailPagerAdapter adapter) {
        if (isAdded()) {
            adapter.releasePage();
        }
    }

    /**
     * Resets all state derived from the previous arguments so that a reused fragment can show
     * another app. A null bundle leaves everything unchanged.
     */
    private void fetchArguments(Bundle arguments) {
        if (arguments == null) return;

        this.from = arguments.getString("from");
        if(this.appClickHandler instanceof TrackedAppClickHandler) {
            ((TrackedAppClickHandler)this.appClickHandler).setParamFrom(this.from);
        }
        this.sourceExtras = (HashMap) arguments.getSerializable("source_extras");
        // Defaults: tab 0, app id -1, empty name, null package name, channel -1, no download and
        // article 0.
        this.tab = arguments.getInt("tab", 0);
        this.appId = arguments.getInt("app_id", -1);
        this.appName = arguments.getString("app_name", "");
        this.packageName = arguments.getString("package_name", null);
        this.channelId = arguments.getInt("channel_id", -1);
        this.download = arguments.getBoolean("download", false);
        this.articleId = arguments.getInt("article_id", 0);

        // Clearing these ensures that even the same app gets a new page-view report for new
        // arguments.
        lastAppId = -1;
        lastPkgId = -1;
        this.downloadFlags.put(this.appId, this.download);
        this.appData = null;
        this.pkgData = null;
        // Pushes null so that, once the view exists, the observer hides the play icon and
        // recomputes the timeline tab.
        pkgDataLiveData.setValue(null);
        this.selectedTag = null;
        this.selectedTab = null;

        openTimelineChannels = null;
        // Both optional tabs are removed, so the strategy tab is also dropped until new data
        // arrives.
        tuneArticleTab(false);
        tuneOpenTimelineTab(false);

        AppDetailPagerAdapter detailAdapter = getDetailAdapter();
        if (detailAdapter != null) {
            detailAdapter.clearData();
        }
    }

    /**
     * Passes the app's reservation rewards to the pager; null data clears them.
     */
    public void updateAdapterHeader(AppData data) {
        AppDetailPagerAdapter detailAdapter = getDetailAdapter();
        if (detailAdapter != null) {
            detailAdapter.setRewardList(data != null ? data.getReservationRewards() : null);
        }
    }

    /**
     * Recomputes the strategy tab before adding or removing the open-service tab, based on whether
     * an article tab exists.
     */
    private void tuneOpenTimelineTab(boolean open) {
        SentryLogcatAdapter.e("AppDetailFragment", "tuningAppOpenTimelineTab: " + open);
        updateTabVisibility(articleTab != null, open);

        if (open && tabLayout != null && openServiceTab == null) {
            openServiceTab = tabLayout.createHoverTab()
                    .setTitle(R.string.service_open);
            tabLayout.appendTab(openServiceTab);
            if (tab == 3) openServiceTab.select(); // the tab asked for by the link came only now
            // Returns early so a tab that was just created is not removed again below.
            return;
        }

        if (!open && openServiceTab != null && tabLayout != null) {
            tabLayout.removeTab(openServiceTab);
            openServiceTab = null;
        }

    }

    /**
     * Delivered on the main thread; the scroll is skipped inside scrollToArticleById until that
     * article's page is ready.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ActivityEvent event) {
        this.scrollToArticleById(event.getArticleId());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Coupon coupon) {
        AppDetailPagerAdapter detailAdapter = getDetailAdapter();
        if (detailAdapter != null) {
            // appData is passed along so the adapter shows the coupon for this app; nothing
            // happens while the view is gone.
            detailAdapter.showCoupon(coupon, appData);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Gift gift) {
        AppDetailPagerAdapter detailAdapter = getDetailAdapter();
        if (detailAdapter != null) {
            detailAdapter.showGift(gift, appData);
        }
    }

    /**
     * updateTabVisibility runs first, so its tab selection still sees the article tab as it was
     * before this call.
     */
    private void tuneArticleTab(boolean show) {
        SentryLogcatAdapter.e("AppDetailFragment", "tuningArticleTab: " + show);
        updateTabVisibility(show, openServiceTab != null);

        if (show && tabLayout != null && articleTab == null) {
            articleTab = tabLayout.createHoverTab()
                    .setTitle(R.string.strategy_news);
            tabLayout.appendTab(articleTab);
        }

        if (!show && tabLayout != null && articleTab != null) {
            tabLayout.removeTab(articleTab);
            articleTab = null;
        }
    }

    /**
     * Removal happens only when the tab exists. A newly created strategy tab is selected right
     * away, so the pager has a default page.
     */
    private void tuneStrategyTab(boolean show) {
        if (!show && strategyTab != null) {

            if (tabLayout != null) {
                tabLayout.removeTab(strategyTab);
            }

            strategyTab = null;
        }

        if (show && strategyTab == null && tabLayout != null) {
            strategyTab = tabLayout.createHoverTab()
                    .setTitle(R.string.strategy);
            tabLayout.appendTab(strategyTab);
            strategyTab.select();
        }
    }

    /**
     * The strategy tab exists whenever there are articles or open-service data. The strip is shown
     * when it has child views, and the placeholder is shown otherwise. Selection follows the
     * requested tab if that tab exists, and otherwise falls back to the strategy tab.
     */
    private void updateTabVisibility(boolean hasStrategy, boolean hasOpenInfo) {
        tuneStrategyTab(hasStrategy || hasOpenInfo);
        if (tabLayout != null) {
            int count = tabLayout.getChildCount();
            ViewHelper.setVisibilitySafe(tabLayout, count > 0 ? View.VISIBLE : View.GONE);
            ViewHelper.setVisibilitySafe(noTabsPlaceholder, count > 0 ? View.GONE : View.VISIBLE);

            if (tab == 2 && strategyTab != null) {
                strategyTab.select();
            } else if (tab == 1 && articleTab != null) {
                articleTab.select();
            } else if (tab == 3 && openServiceTab != null) {
                openServiceTab.select();
            } else if (strategyTab != null) {
                strategyTab.select();
            }
        }
    }

    /**
     * Picks the app list of the timeline channel whose id equals the current package id. If there
     * are no channels or no package, the list stays null.
     */
    private void updateTimelineTab() {
        List<OpenTimelineData.TimelineChannel> channels = this.openTimelineChannels;
        List data = null;

        if (channels != null && pkgData != null) {
            int dataId=  pkgData.getId();
            for (OpenTimelineData.TimelineChannel item : channels) {
                if (item.getChnId() == dataId) {
                    data = item.getAppList();
                    break;
                }
            }
        }
        // The tab appears only for more than six entries; for example 7 apps show it and 6 do not.
        boolean show = data != null && !data.isEmpty() && data.size() > 6;

        AppDetailPagerAdapter detailAdapter = getDetailAdapter();
        if (detailAdapter != null) {
            // A null list also reaches the adapter, which clears the timeline page.
            detailAdapter.setRecommendations(data);
        }
        tuneOpenTimelineTab(show); // after the pager has the timeline page, so selecting its tab can show it

    }

    /**
     * Coupons come from the given package; null clears them, as done for appointment-only apps.
     */
    public void updateNoticeInfo(PkgData pkgData) {
        AppDetailPagerAdapter detailAdapter = getDetailAdapter();
        if (detailAdapter != null) {
            detailAdapter.setCouponList(pkgData != null ? pkgData.getCoupons() : null, appData);
        }
    }

    /**
     * Gifts follow the same rule as coupons: the package's list, or a clear when the package is
     * null.
     */
    public void updateBenefitInfo(PkgData pkgData) {
        AppDetailPagerAdapter detailAdapter = getDetailAdapter();
        if (detailAdapter != null) {
            detailAdapter.setGiftList(pkgData != null ? pkgData.getGifts() : null, appData);
        }
    }

    /**
     * Runs only with loaded app data, since activities belong to the app and not to the package.
     */
    private void updateAdapterInfo() {
        AppDetailPagerAdapter detailAdapter = getDetailAdapter();
        if (detailAdapter != null && appData != null) {
            detailAdapter.setActivityList(appData.getActivities());
        }
    }


    /**
     * The selection is recorded even before data or the adapter exist, so later checks against
     * articleTab see it. Page switching and tracking need both.
     */
    @Override
    public void onTabSelected(CommonTabLayout.Tab tab) {
        selectedTab = tab;
        if (viewPager == null || appData == null) return;
        AppDetailPagerAdapter detailAdapter = getDetailAdapter();
        if (detailAdapter == null) return;
        // Opening the article tab without a target article releases its page after 500 ms, but
        // only when the adapter reports it is not busy.
        if (selectedTab == articleTab && viewPager != null && articleId <= 0) {
            if (detailAdapter.isNotBusy()) {
                viewPager.postDelayed(() -> this.refreshIfAdded(detailAdapter), 500);
            }
        }
        if (scrollView != null) {
            scrollView.post(this::scrollToTop);
        }
        // 设置 viewPager
        int count = detailAdapter.getCount();
        int pos = tab.getIndex();
        // A tab index past the adapter's page count changes no page and sends no event. For
        // example, with 3 pages and an open-service tab, index 2 is tracked as the timeline; index
        // 1 with an article tab is tracked as articles.
        if (pos < count) {
            viewPager.setCurrentItem(pos);
            String pageType;
            if (pos == count -1  && openServiceTab != null) {
                pageType = "开服表";
            } else if (pos == 1 && articleTab != null) {
                pageType = "游戏文章";
            } else {
                pageType = "游戏内容";
            }
            InstallTracker.sendEvent("点击" + pageType, ImmutableMap.of("应用名字", appData.getName()));
            SensorTrackHelper.trackResourceClickWithProps(SensorTrackHelper.buildSinglePropJson("store_app_name", appData.getName()), pageType);
        }
    }

    @Override
    public void onTabUnselected(CommonTabLayout.Tab tab) {
        // Cleared only when the tab leaving selection is the recorded one, so a late unselect does
        // not wipe a newer selection.
        if (selectedTab == tab) {
            selectedTab = null;
        }
    }

    @Override
    public void onTabReselected(CommonTabLayout.Tab tab) {

    }

    /**
     * A cached AppData is shown directly through showApp; otherwise the presenter is asked by app
     * id and package name, and it answers through showApp.
     */
    private void loadAppData() {
        AppLog.logDebug("loadAppData getCached AppData: " +  cachedAppData);
        if (cachedAppData != null) {
            showApp(cachedAppData);
        } else {
            mPresenter.loadAppDetail(appId, packageName);
        }
    }

    /**
     * channelButton and stickyChannelButton are dereferenced without checks, so the layout must
     * provide them. channelSelectListener is built before the two popups so they receive it as listener.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_app_detail, container, false);
        if (view == null) return null;

        scrollView = view.findViewById(R.id.scroll_view);
        stickyHeader = view.findViewById(R.id.ll_title_container);
        backgroundImage = view.findViewById(R.id.iv_background);
        iconImage = view.findViewById(R.id.iv_play_bg_blur);
        if (iconImage != null) {
            ViewHelper.setRoundOutlineRes(iconImage, R.dimen.dp115);
        }

        titleText = view.findViewById(R.id.tv_title);
        sizeText = view.findViewById(R.id.tv_size);
        sizeLabel = view.findViewById(R.id.ll_size);
        sizeContainer = view.findViewById(R.id.ll_size_container);

        scoreText = view.findViewById(R.id.tv_score);
        scoreLabel = view.findViewById(R.id.ll_score);
        scoreContainer = view.findViewById(R.id.ll_score_container);

        tipAnchorText = view.findViewById(R.id.tv_tip_anchor);
        tipAnchorBackgroundView = view.findViewById(R.id.cl_tip);
        View tipView = view.findViewById(R.id.ll_tip);

        appLabel = view.findViewById(R.id.layout_label);
        if (appLabel != null) {
            appLabel.setClickFrom(getModuleName());
        }
        appointmentButton = view.findViewById(R.id.appointment_button);
        iconContainer = view.findViewById(R.id.fl_play_info);
        channelButton = view.findViewById(R.id.channel_button);
        // The main app button lives inside the channel button, which is why channelButton must be
        // present in the layout.
        appButton = channelButton.getAppBtn();

        appointmentCountText = view.findViewById(R.id.tv_appointment_count);

        announcementLayout = view.findViewById(R.id.layout_announcement);

        stickyHeader = view.findViewById(R.id.ll_title_container);
        stickyIcon = view.findViewById(R.id.iv_sticky_icon);
        if (stickyIcon != null) {
            ViewHelper.setRoundOutlineRes(stickyIcon, R.dimen.dp383);
        }
        stickyTitle = view.findViewById(R.id.tv_sticky_title);
        stickyAppointmentButton = view.findViewById(R.id.sticky_appointment_button);
        stickyChannelButton = view.findViewById(R.id.sticky_channel_button);
        stickyAppButton = stickyChannelButton.getAppBtn();

        bottomBar = view.findViewById(R.id.ll_background_title);
        topMaskView = view.findViewById(R.id.ll_background_title_mask);
        headerBackground = view.findViewById(R.id.view_background);
        tabLayout = view.findViewById(R.id.tab_layout);
        viewPager = view.findViewById(R.id.view_pager);
        scrollToTopView = view.findViewById(R.id.scroll_top);
        AppDetailMoreContainer moreContainer = view.findViewById(R.id.ll_more);
        noTabsPlaceholder = view.findViewById(R.id.cl_no_tabs_placeholder);

        coverImage = view.findViewById(R.id.iv_fans_package_cover);
        coverShadow = view.findViewById(R.id.iv_fans_package_shadow);

        View spaceView = view.findViewById(R.id.space_tag_select);

        Resources resources = getContext() != null ? getContext().getResources() : null;

        // 滚动监听
        if (scrollView != null) {
            scrollView.setSmoothScrollingEnabled(true);
            // Both the background color and the mask and scroll-to-top visibility follow whether
            // the scroll view reports it is at the top.
            scrollView.setScrollViewListener(new ScrollViewListener() {
                @Override
                public void onTopChanged(boolean topHit) {
                    if (topHit) {
                        if (headerBackground != null) {
                            headerBackground.setBackground(ContextCompat.getDrawable(headerBackground.getContext(), R.color.view_app_detail_bg_top));
                        }
                        ViewHelper.setVisibilitySafe(topMaskView, View.VISIBLE);
                        ViewHelper.setVisibilitySafe(scrollToTopView, View.VISIBLE);
                    } else {
                        if (headerBackground != null) {
                            headerBackground.setBackground(ContextCompat.getDrawable(headerBackground.getContext(), R.color.view_app_detail_bg_middle));
                        }
                        ViewHelper.setVisibilitySafe(topMaskView, View.GONE);
                        ViewHelper.setVisibilitySafe(scrollToTopView, View.GONE);
                    }
                }

                @Override
                public void onBottomChanged(boolean isVisible) {}

                @Override
                public void onScrollChanged(int l, int t, int oldl, int oldt) {
                    // Past the threshold, the header fades in over another half threshold. For
                    // example, with a threshold of 600 px, t = 750 gives 150 / 300 = 0.5 alpha,
                    // and t ≥ 900 gives 1. With a threshold of 0 the alpha is 1 at once.
                    ViewHelper.setVisibilitySafe(stickyHeader, t > stickyThreshold ? View.VISIBLE : View.GONE);
                    if (t > stickyThreshold) {
                        t -= stickyThreshold;
                        int threshold = (int)(stickyThreshold * 0.5f);
                        float alpha = (t <= threshold && stickyThreshold > 0) ? (float)t/threshold : 1f;
                        if (headerBackground != null && alpha != headerBackground.getAlpha()) {
                            headerBackground.setAlpha(alpha);
                        }
                    }
                }

            });
        }

        // 设置点击监听

        if (sizeText != null) {
            TextStrokeUtils.setLightStroke(sizeText);
        }

        if (scoreText != null) {
            TextStrokeUtils.setLightStroke(scoreText);
        }

        if (tipView != null) {
            tipView.setOnHoverListener(this::onHoverTrack);
            tipView.setOnClickListener(this::onTipClick);
        }

        if (appButton != null) {
            appButton.setEnableChannelUI(true);
            appButton.setOnClickListener(appClickHandler);
            // Built only when the main button exists; otherwise both popups get a null listener.
            channelSelectListener = new ChannelSelectCallback(appButton, stickyAppButton);
        }

        if (stickyAppButton != null) {
            stickyAppButton.setEnableChannelUI(true);
            stickyAppButton.setOnClickListener(this::onStickyButtonClick);
        }

        int spaceWidth = 0;
        if (resources != null) {
            spaceWidth = resources.getDimensionPixelSize(R.dimen.dp13);
        }

        if (channelButton != null) {
            // Both popups share one listener, so picking a channel in either one updates pkgData
            // and both buttons.
            channelPanel = new ChannelPopup(this, channelButton, channelButton, channelButton.getChannelSwitch(), spaceWidth, 2);
            channelPanel.setListener(channelSelectListener);
        }


        if (stickyChannelButton != null) {
            stickyChannelPanel = new ChannelPopup(this, stickyChannelButton, stickyChannelButton, stickyChannelButton.getChannelSwitch(), spaceWidth, 2);
            stickyChannelPanel.setListener(channelSelectListener);
        }

        if (stickyAppointmentButton != null) {
            stickyAppointmentButton.hideNumber();
        }

        if (moreContainer != null) {
            moreContainer.setBottomAnchor(bottomBar);
            // Passes a method reference, so the container reads pkgData at the moment it needs it
            // and not the value at view creation.
            moreContainer.setAppDetailMoreImpl(this::getCurrentPkgData);
        }

        if (tabLayout != null) {
            tabLayout.addTabListener(this);
        }

        if (viewPager != null) {
            if (viewPager.getChildCount() > 0) {
                viewPager.getChildAt(0).setOverScrollMode(View.OVER_SCROLL_NEVER);
            }
            // The adapter gets the scroll view so its pages can work with the outer scroll.
            viewPager.setAdapter(new AppDetailPagerAdapter(this, this.scrollView));
        }

        if (scrollToTopView != null) {
            scrollToTopView.setOnClickListener(this::onScrollTopClick);
        }

        if (spaceView != null) {
            ViewGroup.LayoutParams params = spaceView.getLayoutParams();
            if (params != null && resources != null) {
                int width = params.width;
                // The spacer width is the difference of two dimensions, set only when it differs,
                // to avoid a needless layout pass.
                int padding = resources.getDimensionPixelSize(R.dimen.dp172)
                        - resources.getDimensionPixelSize(R.dimen.dp59);
                if (width != padding) {
                    params.width = padding;
                    spaceView.setLayoutParams(params);
                }
            }
        }

        // Paired with the unregister in onDestroyView; the @Subscribe methods above only receive
        // events in between.
        EventBus.getDefault().register(this);

        if(this.from != null) {
            String paramFrom = this.from;
            // Two known sources are renamed before being given to both buttons; the desktop-search
            // source also fires its own event.
            if(this.from.equals("桌面搜索结果")) {
                paramFrom = "桌面搜索结果跳转";
                InstallTracker.trackEvent(paramFrom);
            } else if(this.from.equals("searchLauncherBanner")) {
                paramFrom = "桌面搜索轮播";
            }

            if(this.appButton != null) {
                this.appButton.setParamFrom(paramFrom);
            }

            if(this.stickyAppButton != null) {
                this.stickyAppButton.setParamFrom(paramFrom);
            }
        }

        return view;
    }

    /**
     * Only hover enter and hover exit change the style; any other action keeps the current look.
     */
    private void updateTipStyle(int action) {
        if (tipAnchorText == null || tipAnchorBackgroundView == null) {
            return;
        }

        Resources resources = tipAnchorText.getResources();
        if (resources == null) {
            return;
        }

        if (action == MotionEvent.ACTION_HOVER_ENTER) {
            tipAnchorText.setTextColor(ResourcesCompat.getColor(resources, R.color.color_157FE9_charm, null));
            tipAnchorBackgroundView.setBackgroundResource(R.drawable.shape_app_detail_size_bg);
        } else if (action == MotionEvent.ACTION_HOVER_EXIT) {
            tipAnchorText.setTextColor(ResourcesCompat.getColor(resources, R.color.white_100, null));
            tipAnchorBackgroundView.setBackgroundResource(R.drawable.shape_app_detail_size_bg_default);
        }
    }

    /**
     * 游戏详情的各种提示: 游戏大小, 渠道等
     */
    private void showAppInfoTip() {
        Context context = getContext();
        if (context == null) return;
        if (appData == null) return;

        try {
            // The size uses a shared formatter and is missing when there is no package.
            String size = pkgData == null ? null : com.obbedex.store.util.SizeFormatter.formatSize(pkgData.getSize());
            boolean hasSize = size != null && !size.isEmpty();

            StringBuilder builder = new StringBuilder();
            if (hasSize) {
                builder.append(getString(R.string.size)).append("：")
                        .append(size);
            }

            // Appointment-type apps show size plus release time; other apps show size, channel and
            // version. Each present line is joined with a newline, for example "size, channel,
            // version" gives three lines.
            boolean preRegister = appData.isCreateTypeTwo();

            if (preRegister) {
                String date = appData.getReservationGoLiveTime();
                if (date != null && !date.isEmpty()) {
                    if (hasSize) {
                        builder.append("\n");
                    }
                    builder.append(getString(R.string.release_time_format, date));
                }

            } else {
                String channel = pkgData == null ? null : pkgData.getDisplayChannelName();
                boolean hasChannel = channel != null && !channel.isEmpty();
                if (hasChannel) {
                    if (hasSize) {
                        builder.append("\n");
                    }
                    builder.append(getString(R.string.app_channel))
                            .append("：")
                            .append(channel);
                }

                String version = pkgData == null ? null : pkgData.getVersionName();
                if (version != null && !version.isEmpty()) {
                    if (hasSize || hasChannel) {
                        builder.append("\n");
                    }
                    builder.append(getString(R.string.version))
                            .append("：")
                            .append(version);
                }
            }

            // No popup is shown when every part is missing; any exception while building or
            // showing it is printed and ignored.
            if (builder.length() > 0) {
                TooltipPopup.create(context, builder.toString(), tipAnchorBackgroundView)
                        .show(tipAnchorText);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering before the adapter is cleared stops events from reaching pages that are
        // being torn down.
        EventBus.getDefault().unregister(this);

        AppDetailPagerAdapter detailAdapter = getDetailAdapter();
        if (detailAdapter != null) {
            detailAdapter.clearData();
        }
        if (scrollView != null) {
            scrollView.release();
        }
        if (channelButton != null) {
            channelButton.cancelAnimations();
        }
        if (stickyChannelButton != null) {
            stickyChannelButton.cancelAnimations();
        }
    }

    /**
     * Only the event for the app on screen updates the appointment UI; this relies on
     * AppData.equals.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AppData data) {
        if (data != null && data.equals(appData)) {
            updateAppointmentUi();
        }
    }

    /**
     * Binds both buttons to the current app and package, then updates the size, appointment and
     * channel-dependent sections. appData must be non-null, since it is read without a check
     * below.
     */
    private void updateAppDetailViews() {
        if (appButton != null) {
            appButton.setAppData(appData);
            appButton.setChannel(pkgData);
        }

        if (stickyAppButton != null) {
            stickyAppButton.setAppData(appData);
            stickyAppButton.setChannel(pkgData);
        }

        if (sizeText != null) {
            long size = pkgData != null ? pkgData.getSize() : 0;
            if (size > 0) {
                ViewHelper.setVisibilitySafe(sizeText, 0);
                ViewHelper.setVisibilitySafe(sizeLabel, 0);
                ViewHelper.setVisibilitySafe(sizeContainer, 0);

                try {
                    DecimalFormat format = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
                    // Bytes are converted to MB and then to GB from 1024 MB up. For example,
                    // 1572864 bytes gives 1.5MB, and 3221225472 bytes gives 3072 MB, which becomes
                    // "3" then 3.0, so "3.0GB". Using Locale.US keeps the dot that
                    // Double.parseDouble expects.
                    double sizeMb = size / 1024. / 1024;
                    String sizeString = sizeMb < 1024 ?
                            Double.parseDouble(format.format(sizeMb)) + "MB" :
                            Double.parseDouble(format.format(sizeMb / 1024)) + "GB";
                    sizeText.setText(sizeString);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                ViewHelper.setVisibilitySafe(sizeText, 8);
                ViewHelper.setVisibilitySafe(sizeLabel, 8);
                ViewHelper.setVisibilitySafe(sizeContainer, 8);
            }
        }

        bindAppointmentView(appointmentButton);
        bindAppointmentView(this.stickyAppointmentButton);


        // For pre-registered apps the coupon and gift blocks are cleared only when the channel
        // lacks them.
        if (appData.isCreateTypeTwo()) {
            if (pkgData == null || pkgData.getCoupons() == null) {
                updateNoticeInfo(null);
            }

            if (pkgData == null || pkgData.getGifts() == null) {
                updateBenefitInfo(null);
            }

        } else if (pkgData != null) {
            // Triggers the channel-switch check, shows the play bar and syncs both popups to the
            // chosen package before coupons and gifts are shown.
            loadingState.refresh();
            ViewHelper.setVisibilitySafe(iconContainer, View.VISIBLE);
            ViewHelper.setVisibilitySafe(bottomBar, View.VISIBLE);
            if (channelPanel != null) {
                channelPanel.selectChannel(pkgData);
            }
            if (stickyChannelPanel != null) {
                stickyChannelPanel.selectChannel(pkgData);
            }

            updateNoticeInfo(pkgData);
            updateBenefitInfo(pkgData);
        }
    }

    /**
     * Appointment-type apps show the button in state 2 once the user has reserved and state 1
     * before that, with the reservation count; other apps hide it.
     */
    private void bindAppointmentView(AppointmentBtnView view) {
        if (view == null || appData == null) {
            return;
        }
        view.setAppId(appData.getAppId());
        view.setListener(this::onAppointClick);
        if (appData.isCreateTypeTwo()) {
            view.setVisibility(View.VISIBLE);
            if (appData.isUserMakeReservation()) {
                view.updateState(2, appData.getReservationAmount());
            } else {
                view.updateState(1, appData.getReservationAmount());
            }
        } else {
            view.setVisibility(View.GONE);
        }
    }


    /**
     * Appointment-type apps hide the play bar and the channel switches and show the reservation
     * count. Other apps restore the play bar and let loadingState re-check the channel switches.
     */
    private void updateAppointmentUi() {
        if (appData == null) {
            return;
        }

        if (appData.isCreateTypeTwo()) {
            ViewHelper.setVisibilitySafe(iconContainer, View.GONE);
            ViewHelper.setVisibilitySafe(bottomBar, View.GONE);
            channelButton.setChannelVisible(false);
            stickyChannelButton.setChannelVisible(false);
            ViewHelper.setVisibilitySafe(appointmentCountText, View.VISIBLE);
            try {
                long num = appData.getReservationAmount();
                // From 10000 upward the count is given in units of 万 with one decimal; for example
                // 12345 becomes "1.2 万人预约", and 9999 stays "9999人预约".
                String txt = num >= 10000L
                        ? String.format(Locale.getDefault(), "%.1f 万", num / 10000f) + "人预约"
                        : num + "人预约";

                if (appointmentCountText != null) {
                    appointmentCountText.setText(txt);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            bindAppointmentView(appointmentButton);
            bindAppointmentView(stickyAppointmentButton);
            // Appointment-type apps always have their coupons and gifts cleared here.
            updateNoticeInfo(null);
            updateBenefitInfo(null);
        } else {
            ViewHelper.setVisibilitySafe(iconContainer, View.VISIBLE);
            ViewHelper.setVisibilitySafe(bottomBar, View.VISIBLE);
            ViewHelper.setVisibilitySafe(appointmentCountText, View.GONE);
            loadingState.refresh();
        }
    }

    /**
     * With scrollContent, the scroll is reset and pendingLoad is set even when appData is still
     * null, so updateArguments can prepare the next article load before data arrives.
     */
    private void showAppData(boolean scrollContent) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        Resources resources = context.getResources();
        if (scrollContent) {
            if (scrollView != null) {
                scrollView.scrollTo(0, 0);
            }
            pendingLoad = true;
        }
        if (appData == null) {
            return;
        }

        // A package is chosen first, because the buttons, channel popups and size below all read
        // pkgData.
        if (pkgData == null) {
            resolvePkgData();
        }

        // 背景图
        final String bgUrl = appData.getBgImage();
        if (backgroundImage != null) {
            if (bgUrl == null || bgUrl.isEmpty()) {
                backgroundImage.setImageDrawable(null);
            } else {
                ImageLoadUtil.loadImageForView(bgUrl, backgroundImage);
            }
        }

        // app 图标
        if (iconImage != null) {
            AppViewUtils.loadAppIconDefault(this, appData, iconImage);
        }


        if (stickyIcon != null) {
            AppViewUtils.loadAppIconDefault(this, appData, stickyIcon);
        }

        // 标题
        if (titleText != null) {
            titleText.setText(appData.getName());
        }

        // 吸顶部分标题
        if (stickyTitle != null) {
            stickyTitle.setText(appData.getName());
        }

        if (scoreText != null) {
            String score = appData.getRating();
            if (score != null && !score.isEmpty()) {
                ViewHelper.setVisibilitySafe(scoreText, 0);
                ViewHelper.setVisibilitySafe(scoreLabel, 0);
                ViewHelper.setVisibilitySafe(scoreContainer, 0);
                String scoreValue = appData.getRating() + "分";
                scoreText.setText(scoreValue);
            } else {
                ViewHelper.setVisibilitySafe(scoreText, 8);
                ViewHelper.setVisibilitySafe(scoreLabel, 8);
                ViewHelper.setVisibilitySafe(scoreContainer, 8);
            }
        }

        AppViewUtils.showLabels(appData, this.appLabel, 2);

        if (appData.isCreateTypeTwo()) {
            updateAppointmentUi();
        } else {
            ViewHelper.setVisibilitySafe(appointmentCountText, View.GONE);
        }

        if (!appData.isFromCache()) {
            if (appButton != null) {
                appButton.setAppData(appData);
                appButton.setChannel(pkgData);
            }

            if (stickyAppButton != null) {
                stickyAppButton.setAppData(appData);
                stickyAppButton.setChannel(pkgData);
            }
        }

        List channels = appData.getChannelsPackageInfo();
        // When local install is offered, the popups get the channel list plus the appended type-2
        // entry.
        if (appData.getShowLocalInstall() == 1)  {
            List pkgList = appendPkgDataItem(channels);
            if (channelPanel != null) {
                channelPanel.updateChannels(pkgList, pkgData);
                channelPanel.updateSwitchState();
            }

            if (stickyChannelPanel != null) {
                stickyChannelPanel.updateChannels(pkgList, pkgData);
                stickyChannelPanel.updateSwitchState();
            }

        } else {
            if (channelPanel != null) {
                channelPanel.updateChannels(channels, pkgData);
                channelPanel.updateSwitchState();
            }

            if (stickyChannelPanel != null) {
                stickyChannelPanel.updateChannels(channels, pkgData);
                stickyChannelPanel.updateSwitchState();
            }
        }

        loadingState.refresh();
        // Runs after the popups have the channel list, so selectChannel in updateAppDetailViews
        // can find the package.
        updateAppDetailViews();

        // 游戏公告
        if (announcementLayout != null) {
            // Old announcement views are removed first, so reloading does not duplicate them; each
            // item is bound with its index.
            announcementLayout.clearViews();
            List<Announcements> list = appData.getAnnouncements();
            if (list != null && !list.isEmpty()) {
                ViewHelper.setVisibilitySafe(announcementLayout, View.VISIBLE);
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                int i = 0;
                for (Announcements item : list) {
                    AnnouncementViewHolder holder = new AnnouncementViewHolder(inflater, announcementLayout);
                    holder.bind(item, i);
                    announcementLayout.addView(holder.itemView);
                    i++;
                }
            } else {
                ViewHelper.setVisibilitySafe(announcementLayout, View.GONE);
            }
        }

        updateAdapterHeader(appData);

        // The banner views are used without null checks, so the layout must contain both.
        if (!TextUtils.isEmpty(appData.getBannerImage())) {
            ImageLoadUtil.loadImageForFragment(this, appData.getBannerImage(), coverImage);
            coverImage.setVisibility(View.VISIBLE);
            coverShadow.setVisibility(View.VISIBLE);
        } else {
            coverImage.setVisibility(View.GONE);
            coverShadow.setVisibility(View.GONE);
        }

        updateAdapterInfo();
    }

    /**
     * Chooses pkgData and keeps channelId and packageName consistent with it. Without a channel
     * id, it takes the first package whose name matches, or the first package at all when no name
     * was given. With a channel id it looks that id up and falls back to the primary package. The
     * result is pushed to pkgDataLiveData.
     */
    private void resolvePkgData() {
        if (channelId <= 0) {
            if (pkgData != null) {
                channelId = pkgData.getId();
            } else if (appData.getChannelsPackageInfo() != null) {
                // 没有指定channelId, 根据 package name 取
                boolean noPackageName = TextUtils.isEmpty(packageName);
                List<PkgData> pkgList = appData.getChannelsPackageInfo();
                for (PkgData data : pkgList) {
                    // For example, with packageName "a.b", entries named "x.y" are skipped until
                    // one named "a.b" is found; if none matches, the primary-package fallback
                    // below applies.
                    if (!noPackageName && !packageName.equals(data.getPkgName())) {
                        continue;
                    }
                    pkgData = data;
                    channelId = pkgData.getId();
                    packageName = pkgData.getPkgName();
                    break;
                }
            }

        } else {
            // 指定了channel
            pkgData = appData.findPkgById(channelId);
            if (pkgData == null) {
                pkgData = appData.getPrimaryPkgData();
                if (pkgData != null) {
                    channelId = pkgData.getId();
                }
            }
        }
        if (pkgData == null) {
            pkgData = appData.getPrimaryPkgData();
        }
        pkgDataLiveData.setValue(pkgData);
    }

    /**
     * Prefers the loaded app's id, so it stays correct when the app was opened by package name and
     * the argument id was -1.
     */
    public int getAppId() {
        if (appData != null) {
            return appData.getAppId();
        }
        return appId;
    }

    public void selectOpenTimelineTab() {
        if (openServiceTab != null) {
            openServiceTab.select();
        }
    }

    @Override
    public void showOpenTimeline(List channels) {
        this.openTimelineChannels = channels;
        updateTimelineTab();
    }

    public void selectArticleTab() {
        if (articleTab != null) {
            articleTab.select();
        }
    }

    /**
     * Does nothing until the adapter has that article's page ready. When another tab is selected,
     * articleTab must exist, since it is selected without a check. The scroll stops a dp48 offset
     * above the pager.
     */
    public void scrollToArticleById(int articleId) {
        AppDetailPagerAdapter detailAdapter = getDetailAdapter();
        if (detailAdapter == null) {
            return;
        }
        if (!detailAdapter.isPageReady(articleId)) return;
        if (selectedTab != articleTab) {
            articleTab.select();
        }
        if (scrollView != null && viewPager != null) {
            scrollView.smoothScrollTo(0,  (int)viewPager.getY() - getResources().getDimensionPixelSize(R.dimen.dp48));
        }

        detailAdapter.onPageSelected(articleId);
    }


    /**
     * Ignores results that arrive after the fragment has left. Package state is cleared and
     * resolved anew, so a channel from the previous data cannot leak into the new app.
     */
    @Override
    public void showApp(AppData data) {
        if (!isAdded()) {
            return;
        }
        if (data == null) return;

        AppLog.logDebug("AppDetailFragment showApp");
        appData = data;
        pkgData = null;
        pkgDataLiveData.setValue(null);
        resolvePkgData();
        showAppData(true);
        this.appId = data.getAppId();
        // The flag is looked up by the new app's id; a missing entry counts as no download
        // request.
        Boolean choose = (Boolean) downloadFlags.get(appId);
        if (choose == null) {
            choose = false;
        }
        download = choose;
        int appId = data.getAppId();

        // The automatic click waits for non-cached data and, depending on the create type, needs a
        // package or common package info, or a reservation the user has not made yet.
        if (download && !data.isFromCache()) {
            if (download && data.getAppId() == appId) {
                download = false;
                downloadFlags.put(appId, false);
            }
            if (appButton != null) {
                if (appData.getCreateType() == 1 && (pkgData != null || appData.getCommonPackageInfo() != null)) {
                    appButton.performClick();
                } else if (appData.getCreateType() == 2 && !appData.isUserMakeReservation()) {
                    appButton.performClick();
                } else if (appData.getCreateType() == 3 && (pkgData != null || appData.getCommonPackageInfo() != null)) {
                    appButton.performClick();
                }
            }
        }

        // pendingLoad stays set while only cached data has arrived, so articles load for fresh
        // data only.
        if (pendingLoad && !data.isFromCache()) {
            pendingLoad = false;
            loadArticles();
        }

        if (data.isLoaded()) {
            if (appButton != null) {
                appButton.refreshView();
            }

            if (stickyAppButton != null) {
                stickyAppButton.refreshView();
            }
        }

        // Called last, so the report uses the package resolved above; trackPageView itself skips
        // cached data.
        trackPageView();
    }


    /**
     * Must be called before onViewCreated or updateArguments to take effect, since those call
     * loadAppData.
     */
    public void setCachedAppData(AppData data) {
        this.cachedAppData = data;
    }

    /**
     * Keeps both app buttons on the same channel. Only channel type 0 entries change pkgData; the
     * type 2 entry appended by appendPkgDataItem is left to the base handler.
     */
    private class ChannelSelectCallback extends ChannelPopup.ChannelClickHandler {
        private final AppButton linkedButton;

        public ChannelSelectCallback(AppButton button, AppButton appButton) {
            super(button);
            this.linkedButton = appButton;
        }

        @Override
        public void onChannelSelected(PkgData pkg) {
            super.onChannelSelected(pkg);
            if (pkg.getChannelType()== 0) {
                pkgData = pkg;
                // 更新 pkgData livedata
                pkgDataLiveData.setValue(pkg);

                updateAppDetailViews();
                if (linkedButton != null) {
                    linkedButton.setChannel(pkg);
                }
                trackPageView();
            }
        }
    }

    @Override
    public int getConversionType() {
        return 2;
    }

    @Override
    public String getModuleName() {
        return "游戏详情";
    }

    @Override
    public String getScreenTitle() {
        return "应用详情";
    }

    /**
     * Cached data is never reported. With a package present, the same app and package id pair is
     * reported once; for example, a second call for app 5, package 9 returns early. Without a
     * package, lastPkgId becomes -1 and every call reports. Exceptions are printed and dropped.
     */
    public void trackPageView() {
        try {
            if (appData == null || appData.isFromCache()) {
                return;
            }

            if(pkgData != null) {
                if(lastAppId == appData.getAppId() && lastPkgId == pkgData.getId()) {
                    return;
                }
            }
            lastAppId = appData.getAppId();
            if(pkgData != null) {
                lastPkgId = pkgData.getId();
            } else {
                lastPkgId = -1;
            }

            Map paramsMap = new HashMap();
            if(sourceExtras != null && !sourceExtras.isEmpty()) {
                // Extras go in first, so the name, source, package and module values below
                // override extras with the same keys.
                paramsMap.putAll(sourceExtras);
            }

            String name = appData.getName();
            if (name != null && !name.isEmpty()) {
                paramsMap.put("应用名字", name);
            }

            if(from != null && !from.isEmpty()) {
                paramsMap.put("来自", from);
            }

            if(pkgData != null) {
                paramsMap.put("包名", pkgData.getPkgName());
            }

            String module = getModuleName();
            if (module != null && !module.isEmpty()) {
                paramsMap.put("所在", module);
            }
            InstallTracker.reportExposureMap(paramsMap);
            SensorTrackHelper.trackResourceShowWithExtras(null, module, 0, SensorTrackHelper.buildEventProperties(getSensorTrackProperties(), this, appData, pkgData, from));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Pushes rewards, activities, gifts and coupons to the pager again; a failure is printed and
     * ignored.
     */
    public void refreshAll4Activity() {
        try {
            updateAdapterHeader(appData);
            updateAdapterInfo();
            updateBenefitInfo(pkgData);
            updateNoticeInfo(pkgData);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Closes the host activity only while no app data is loaded; once data exists, back is not
     * handled here.
     */
    @Override
    public void handleBack() {
        if (appData == null) {
            ComponentActivity activity = ActivityUtil.findActivity(getContext());
            if (activity != null) {
                activity.onBackPressed();
            }
        }
    }

    /**
     * The adapter gets the games of the selected tag along with the tag name and the entry source.
     */
    @Override
    public void onArticlesLoaded(List data, boolean fromCache) {
        AppDetailPagerAdapter adapter = getDetailAdapter();
        if (isAdded() && adapter != null) {
            adapter.setRelatedAppList(data, selectedTag, from);
        }
    }

    /**
     * A refresh result also requests the open-service timeline, which comes back through
     * showOpenTimeline. An app id below 0 skips that request.
     */
    @Override
    public void onArticlesResult(List data, boolean hasMore, boolean refresh) {
        if (refresh && mPresenter != null) {
            int appId = this.appId;
            if (appData != null) {
                appId = appData.getAppId();
            }
            if (appId >= 0) {
                mPresenter.loadOpenTimeline(appId);
            }
        }

        // Cleared before the attachment check, so a result arriving after detach does not block
        // later loads.
        loadingArticles = false;
        if (!isAdded()) return;
        if (appData == null) return;
        // The first card's title becomes the cursor only while it is empty; later pages keep the
        // first value.
        if (TextUtils.isEmpty(articleCursor) && data.size() > 0) {
            ArticleCard articleCard = (ArticleCard)data.get(0);
            articleCursor = articleCard.getTitle();
        }

        // 文章 tab 初始化需要用到 articleCursor, 所以要最后初始化 header
        if (!tagsLoaded) {
            initArticleTags();
        }

        // With no cursor and an empty page there is nothing to show, so the deep-link handling
        // below is skipped.
        if (TextUtils.isEmpty(articleCursor) && data.size() == 0) {
            return;
        }
        AppDetailPagerAdapter detailAdapter = getDetailAdapter();
        if (detailAdapter != null) {
            detailAdapter.updateItems(data, hasMore);
        }

        // A target article found in this page is scrolled to after 400 ms. Otherwise, when the
        // article tab is selected and the adapter is idle, its page is released after 400 ms.
        if (tabLayout != null && articleId > 0) {
            boolean containsArticleId = false;
            for (int i = 0; i < data.size(); i++) {
                if ( ((ArticleCard)(data.get(i))).getArticleId() == articleId) {
                    containsArticleId = true;
                }
            }

            if (containsArticleId) {
                tabLayout.postDelayed(this::scrollToArticleIfAdded, 400);
            } else if (selectedTab == articleTab && viewPager != null && detailAdapter != null && detailAdapter.isNotBusy()) {
                viewPager.postDelayed(() -> this.refreshPagerIfAdded(detailAdapter), 400);
            }
        }

    }

    /**
     * Order matters: new arguments reset the state, showAppData(true) resets the scroll and arms
     * pendingLoad, and tagsLoaded is cleared so the next article result rebuilds the tabs before
     * loadAppData fetches the data.
     */
    @Override
    public void updateArguments(Bundle bundle) {
        super.updateArguments(bundle);
        fetchArguments(bundle);

        showAppData(true);
        tagsLoaded = false;
        com.netease.mobidroid.DataTracker.getInstance().onFragmentUserVisibleHint(this, true);
        loadAppData();
    }

    /**
     * Observers are bound to the view lifecycle, so they stop with onDestroyView; loading starts
     * only after they are in place, so the first package update reaches updatePkgHeader.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pkgDataLiveData.observe(getViewLifecycleOwner(), (Observer<PkgData>)this::updatePkgHeader);
        loadingState.observe(getViewLifecycleOwner(), (Observer<Boolean>)this::updateChannelButtons);
        loadAppData();
    }

    @Override
    public JSONObject addExtraProperties(JSONObject properties) {
        return addExtraPropertiesByTrack(properties);
    }

    /**
     * When both source and name are null, the base result is returned untouched. Otherwise a JSON
     * object is created if needed, even when the values turn out empty. Resource keys are
     * normalized right after "from" is added, and JSON errors are printed and ignored.
     */
    @Override
    public JSONObject addExtraPropertiesByTrack(JSONObject properties) {
        JSONObject result = super.addExtraPropertiesByTrack(properties);
        String name = getAppName();

        // 精简 properties, 如果没有额外的属性, 就不要创建 JSONObject
        if (from == null && name == null) {
            return result;
        }

        try {
            if (result == null) {
                result = new JSONObject();
            }
            if (from != null && !from.isEmpty()) {
                result.put("from", from);
                result = SensorTrackHelper.normalizeResourceKey(result);
            }

            if (name != null && !name.isEmpty()) {
                result.put("store_app_name", name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
