/*
 * The store's main screen: a ViewPager of home tabs, with a fragment_container above it in which
 * floating fragments are stacked on the fragment back stack. MainPagerAdapter builds the tab list
 * and keeps one lazily created fragment per TabInfo, with the tab id as the item id. Opening or
 * closing floating fragments flips mainShown and posts refreshLayoutTask, which shows either the
 * container or the pager, sets currentFragment for tracking and tells the current tab fragment it
 * is shown or hidden. Deep links that arrive before the first tab selection are cached in
 * pendingIntent and replayed in onTabSelected. Local broadcasts, EventBus events and presenter
 * callbacks drive toasts, the system installer, force-update dialogs, search results and banners.
 */
package com.obbedex.store;

import kotlin.Unit;

import app.install.track.InstallTracker;
import app.install.track.SensorTrackHelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import appointment.AppointmentManager;

import com.google.android.material.tabs.TabLayout;
import com.obbedex.store.appList.AllAppFragment;
import com.obbedex.store.appdetail.AppDetailFragment;
import com.obbedex.store.base.AppLinkHandler;
import com.obbedex.store.base.BaseActivity;
import com.obbedex.store.base.BaseFloatFragment;
import com.obbedex.store.base.BaseFragment;
import com.obbedex.store.base.BaseMainFragment;
import com.obbedex.store.base.AppDetailNavigator;
import com.obbedex.store.config.StoreConfigManager;
import com.obbedex.store.data.AppData;
import com.obbedex.store.data.Banner;
import com.obbedex.store.data.StoreConfig;
import com.obbedex.store.data.SystemAppInfo;
import com.obbedex.store.install.AppStoreForceUpdateDialog;
import com.obbedex.store.management.AppManagementViewModel;
import com.obbedex.store.management.DownloadPopupView;
import com.obbedex.store.oversea.OverseaGamesFragment;
import com.obbedex.store.recommend.LaunchRecommendDialog;
import com.obbedex.store.recommend.fragment.MainGameRankFragment;
import com.obbedex.store.recommend.fragment.MainPageFragment2;
import com.obbedex.store.search.SearchResultView;
import com.obbedex.store.user.UserinfoFragment;
import com.obbedex.store.user.login.UiScale;
import com.obbedex.store.user.login.ViewHelper;
import com.obbedex.store.util.DeviceInfoManager;
import com.obbedex.store.util.ImageLoadUtil;
import com.obbedex.store.util.PhoneInfoUtil;
import com.obbedex.store.view.ToastUtil;
import com.obbedex.store.view.TopBar;
import com.obbedex.store.web.FullWebFragment;
import com.obbedex.store.web.activityCenter.ActivityCenterFragment;
import com.obbedex.store.welfare.WelfareFragment;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import event.ForceUpdateEvent;
import event.RefreshEvent;
import event.SearchStateEvent;

import fake.com.android.providers.downloads.DownloadService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import app.login.LoginProvider;
import app.tracking2.FragmentTrackingHost;

import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.android.FragmentEvent;

/**
 * 主界面
 */
public class MainActivity extends BaseActivity
        implements TabLayout.OnTabSelectedListener, FragmentTrackingHost, MainView, ViewPager.OnPageChangeListener {

    private TopBar topBar;
    private ViewPager viewPager;

    /**
     * 当前展示的Fragment，用于埋点
     */
    private BaseFragment currentFragment = null;
    /**
     * Set by selectTabWithBundle when tab id 2 has no fragment yet and the extras carry rank_id;
     * -1 is its starting value.
     */
    public int rankId = -1;

    /**
     * 是否已触发过tab选中，之前到达的Intent会先缓存
     */
    boolean tabSelected = false;

    /**
     * Last visibility that refreshLayoutTask applied to fragmentContainer, seeded from the layout
     * in onCreate. InstallTracker is only told about a change when the new visibility differs from
     * this value.
     */
    private int containerVisibility;

    /**
     * Hosts the banner ImageView that showFloatingBanner creates; banner holds the last Banner
     * passed in and is read by onBannerClick and setBannerVisible.
     */
    private FrameLayout bannerContainer;
    private Banner banner = null;
    /**
     * View model obtained in onCreate and handed to downloadPopup.setUp.
     */
    private AppManagementViewModel downloadManager;

    /**
     * Not assigned directly in onCreate; it is filled through setPresenter or assignPresenter, and
     * must be set before onCreate calls presenter.start(), or that call throws
     * NullPointerException.
     */
    MainPresenter presenter;

    private SearchResultView searchResultView;
    private DownloadPopupView downloadPopup;

    /**
     * Only the newest early intent is kept: a second intent that arrives before the first tab
     * selection overwrites the first.
     */
    Intent pendingIntent;

    /** Deep Link recommend 路径的from参数，作为tab Fragment的参数下传 */
    String recommendFrom;
    /** Deep Link appointment 路径的from参数 */
    String appointmentFrom;
    /** 来自Deep Link的from参数，用于启动埋点 */
    String fromSource;
    /** 来自Deep Link的fromid参数，用于启动埋点 */
    String fromId;

    /**
     * 记录主页面是否展示中，一旦新的Fragment显示
     * mainShown设置为false
     */
    private boolean mainShown = true;

    /**
     * True only while addOverseaTab runs notifyDataSetChanged, so onTabSelected calls raised by
     * the tab rebuild return at once.
     */
    private boolean addingTab;

    /**
     * Private and static: set true at the end of onCreate and not cleared in this class, so it
     * stays true for the rest of the process once any instance was created.
     */
    private static boolean sCreated;

    /**
     * 主页面Banner
     */
    private ImageView bannerImage;

    /** 处理深链接Intent，仅在tab可交互后执行 */
    private void handleIntent(Intent intent) {
        // Until onTabSelected has run once, the intent is kept and replayed from there.
        if (!tabSelected) {
            // tab尚未可交互，缓存Intent等待tab选中后处理
            pendingIntent = intent;
            return;
        }
        // parseDeepLink runs first so the from values are stored before AppLinkHandler acts on the
        // same intent.
        parseDeepLink(intent.getData());
        AppLinkHandler.handleUri(this, intent);
    }

    private void parseDeepLink(Uri deepLink) {
        if (deepLink == null) return;
        String scheme = deepLink.getScheme();
        if (!"mumu".equals(scheme)) return;
        String host = deepLink.getHost();
        if (!"store".equals(host)) return;
        fromSource = deepLink.getQueryParameter("from");
        fromId = deepLink.getQueryParameter("fromid");
        List<String> paths = deepLink.getPathSegments();
        // Only the first path segment is checked; a link with no path still sets fromSource and
        // fromId.
        if (paths.size() >= 1) {
            String action = paths.get(0);
            if ("recommend".equals(action)) {
                recommendFrom = deepLink.getQueryParameter("from");
            } else if ("appointment".equals(action)) {
                appointmentFrom = deepLink.getQueryParameter("from");
            }
        }
    }

    /**
     * Reports whether any MainActivity has run onCreate in this process.
     */
    public static boolean isCreated() {
        return sCreated;
    }

    /**
     * 管理按钮的hover态变更，同步到下载浮层
     */
    private Unit onManageHover(Boolean hovered) {
        downloadPopup.setPanelVisible(hovered);
        return null;
    }

    /**
     * Opens the banner URL with the "活动中心" source and tracks the click; a parse or navigation
     * exception is printed and swallowed. The SDK click tracking at the end runs even when banner
     * is null or navigation failed.
     */
    private void onBannerClick(View view) {

        if (banner != null) {
            try {
                String strUri = banner.getUrl();
                if (strUri != null) {
                    Uri uri = Uri.parse(strUri);
                    if (uri != null) {
                        AppDetailNavigator.gotoUri(this, uri, "活动中心", null);
                        // 神策：活动中心入口点击
                        SensorTrackHelper.trackResourceClickWithProps(
                                SensorTrackHelper.buildSinglePropJson("name", banner.getTitle()),
                                "活动中心");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Inserts tab id 4 at index 2. Example: the default ids [0,2,3,5,6] become [0,2,4,3,5,6]; tabs
     * that move right now have a stored position that differs from their index, so getItemPosition
     * reports them as moved. An exception, such as a non-MainPagerAdapter adapter, is printed and
     * nothing changes.
     */
    private void addOverseaTab() {
        try {
            MainPagerAdapter adapter = (MainPagerAdapter) viewPager.getAdapter();
            if (adapter != null) {
                List<TabInfo> tabs = adapter.tabs;
                if (tabs != null) {
                    // 插入为第三个tab
                    tabs.add(2, new TabInfo(4, R.string.main_tab_oversea, OverseaGamesFragment.class));
                    addingTab = true; // 重建tab时重选当前tab，不关闭已打开的浮层
                    adapter.notifyDataSetChanged();
                    addingTab = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only updates the flag; the layout changes when refreshLayoutTask next runs, which is why
     * callers follow it with hideFloatFragments or refreshFragmentContainer.
     */
    private void setMainShown(boolean shown) {
        if (mainShown == shown) {
            return;
        }
        mainShown = shown;
    }

    /**
     * Arguments are filled only when the dialog has none yet, with pkg_name, download_url,
     * force_update_title and force_update_content taken from the SystemAppInfo.
     */
    private void showForceUpdateDialog(SystemAppInfo info) {
        AppStoreForceUpdateDialog dialog = new AppStoreForceUpdateDialog();
        if (dialog.getArguments() == null) {
            Bundle bundle = new Bundle();
            bundle.putString("pkg_name", info.getPkgName());
            bundle.putString("download_url", info.getDownloadUrl());
            bundle.putString("force_update_title", info.getTitle());
            bundle.putString("force_update_content", info.getIntro());
            dialog.setArguments(bundle);
        }
        dialog.showSafely(this.getSupportFragmentManager());
    }

    /**
     * Registered only with LocalBroadcastManager in onCreate and unregistered in onDestroy;
     * actions other than the two handled cases, or a null action, are ignored.
     */
    BroadcastReceiver installReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    /* 显示Toast提示界面 */
                    case "ACTION_TOAST":
                        // only_text defaults to false, so a broadcast without it shows the tips
                        // style rather than a plain toast.
                        String text = intent.getStringExtra("text");
                        // only_text 为true时只显示单纯的Toast
                        boolean onlyText = intent.getBooleanExtra("only_text", false);
                        if(onlyText) {
                            ToastUtil.showInfoToast(MainActivity.this, text);
                        } else {
                            ToastUtil.showTips(MainActivity.this, text);
                        }
                        break;
                    case "ACTION_CALL_SYSTEM_INSTALLER":
                        try {
                            String path = intent.getStringExtra("apk_path");
                            // An empty or missing apk_path does nothing; any Throwable from
                            // building or starting the install intent is printed.
                            if (!TextUtils.isEmpty(path)) {
                                Uri uri = Uri.parse("file://" + path);
                                Intent installIntent = new Intent(Intent.ACTION_VIEW);
                                installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
                                startActivity(installIntent);
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        }
    };

    /**
     * Order matters: the pager adapter is set before TopBar is bound to the pager, the presenter
     * must be assigned before presenter.start(), and the receiver and EventBus registrations here
     * are undone in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The new presenter is not stored here; the field is filled through setPresenter or
        // assignPresenter.
        new MainPresenter(this, StoreManager.getAppComponent());

        setContentView(R.layout.activity_main);
        downloadManager = (AppManagementViewModel) getViewModel(AppManagementViewModel.class, this);

        bannerContainer = (FrameLayout) findViewById(R.id.fl_banner_container);
        topBar = (TopBar) findViewById(R.id.tb_top_bar);
        viewPager = (ViewPager) findViewById(R.id.vp_content);
        fragmentContainer = findViewById(R.id.fragment_container);
        searchResultView = (SearchResultView) findViewById(R.id.search_result_layout);
        downloadPopup = (DownloadPopupView) findViewById(R.id.download_popup);
        if (viewPager != null) {

            viewPager.setAdapter(new MainPagerAdapter(this.getSupportFragmentManager()));
            // Keeps pages within five of the current one attached, so with the five or six default
            // tabs every tab fragment stays alive once created.
            viewPager.setOffscreenPageLimit(5);
            viewPager.addOnPageChangeListener(this);

        }

        if (topBar != null) {
            topBar.registerEventBus();
            topBar.setupWithViewPager(viewPager);
            topBar.setFollowState(false);
            topBar.addTabListener(this);
            topBar.setManageHoverListener(hover -> onManageHover((Boolean) hover));

        }

        if (downloadPopup != null) {
            downloadPopup.setUp(downloadManager);
        }
        if (fragmentContainer != null) {
            // Seeds the comparison value so the first refreshLayoutTask run only reports a
            // visibility change if it differs from the layout's initial state.
            containerVisibility = fragmentContainer.getVisibility();

        }


        if (viewPager != null) {
            viewPager.getAdapter().notifyDataSetChanged();
        }

        if (searchResultView != null) {
            searchResultView.registerEventBus();
        }

        // Handled at once only if a tab selection already happened during the setup above;
        // otherwise cached for onTabSelected.
        handleIntent(this.getIntent());

        //初始化本地广播监听
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_TOAST");
        filter.addAction("ACTION_CALL_SYSTEM_INSTALLER");
        LocalBroadcastManager.getInstance(this).registerReceiver(installReceiver, filter);

        // The download service is started only when the activity is recreated from saved state; on
        // API 26 and above it must be started as a foreground service.
        if (savedInstanceState != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                this.startForegroundService(new Intent(this, DownloadService.class));
            else
                this.startService(new Intent(this, DownloadService.class));
        }
        presenter.start();
        sCreated = true;

        // 注册EventBus
        EventBus.getDefault().register(this);

        SystemAppUpdater.getInstance().checkUpdate(false);

        // Computes the login UI scale from the current screen width and height.
        UiScale.computeScale(PhoneInfoUtil.getScreenWidth(this), PhoneInfoUtil.getScreenHeight(this));

        // 神策启动事件埋点
        SensorTrackHelper.trackLaunch(fromSource, fromId);
        AppointmentManager.init();

        // The login provider may be null, in which case it is not notified.
        LoginProvider mgr = StoreManager.getLoginInfo();
        if (mgr != null) {
            mgr.onMainActivityResume(MainActivity.this);
        }

    }

    /**
     * All releases share one try block, so an exception in an early step skips the later ones.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(installReceiver);
            presenter.destroy();
            EventBus.getDefault().unregister(this);
            StoreManager.getActivityCallbacks().onActivityDestroyed(this);
            WebViewHandler.release();

            // 释放预约模块
            AppointmentManager.release(true);

            if (topBar != null) {
                topBar.unregisterEventBus();
            }

            if (searchResultView != null) {
                searchResultView.unregisterEventBus();
            }

            if (downloadPopup != null) {
                downloadPopup.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delivered on the main thread, so the dialog is created and shown there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ForceUpdateEvent event) {
        showForceUpdateDialog(event.getAppInfo());
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Releases every WebView held by WebViewHandler under memory pressure, while onDestroy
        // calls release().
        WebViewHandler.releaseAll();
    }

    /**
     * activity已运行时再次startActivity会调用该方法，
     * 此时{@link #onCreate(Bundle)}方法将不重新调用<br/>
     *
     * @param intent From {@link #startActivity(Intent)}
     * @see android.app.Activity#onNewIntent(Intent)
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 支持外部跳转至指定ViewPager页面
        int page = intent.getIntExtra("page", -1);
        if (page > -1) {
            viewPager.setCurrentItem(page);
        }
        handleIntent(intent);
    }


    /**
     * Item ids are tab ids, so FragmentPagerAdapter keys its fragments by tab type rather than by
     * position, and a tab moved by addOverseaTab keeps its fragment.
     */
    private class MainPagerAdapter extends FragmentPagerAdapter {

        public final List<TabInfo> tabs;

        public MainPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            // Expects a non-null list; a null one would throw NullPointerException here.
            List<String> enabledTabs = StoreConfigManager.getCachedHomeTabConfig();
            // Default id order is 0, 2, 3, then 7 when added, then 5 and 6: five or six tabs
            // before any oversea insertion.
            tabs = new ArrayList<TabInfo>(5);
            tabs.add(new TabInfo(0, R.string.main_tab_home, MainPageFragment2.class));
            tabs.add(new TabInfo(2, R.string.main_tab_rank, MainGameRankFragment.class));
            tabs.add(new TabInfo(3, R.string.main_tab_game_library, AllAppFragment.class));
            // 配置中不含"app"时追加应用tab
            if (!enabledTabs.contains("app")) {
                tabs.add(new TabInfo(7, R.string.word_app, AllAppFragment.class));
            }
            tabs.add(new TabInfo(5, R.string.main_tab_welfare, WelfareFragment.class));
            tabs.add(new TabInfo(6, R.string.main_tab_user, UserinfoFragment.class));
        }

        /**
         * 根据tab类型构建Fragment参数
         * @param position tab在列表中的位置
         * @return Fragment参数Bundle
         */
        private Bundle buildTabArguments(int position) {
            // Returns a new Bundle on each call, so callers may add to it. Example: id 7 gives
            // app_type=app, tag_type=1, tag_id=-1; id 2 gives type=app. Ids 0, 3, 5 and 6 fall to
            // the default case, where whichever of them builds arguments first takes a pending
            // recommendFrom and clears it.
            int tabType = tabs.get(position).id;
            switch (tabType) {
                case 1:
                    Bundle gameArgs = new Bundle();
                    gameArgs.putString("type", "game");
                    return gameArgs;

                case 2:
                    Bundle rankArgs = new Bundle();
                    rankArgs.putString("type", "app");
                    return rankArgs;

                case 4:
                    // 热门海外精品
                    Bundle overseaArgs = new Bundle();
                    overseaArgs.putString("app_type", "os_game");
                    return overseaArgs;

                case 7:
                    // 应用
                    Bundle appArgs = new Bundle();
                    appArgs.putString("app_type", "app");
                    appArgs.putInt("tag_type", 1);
                    appArgs.putInt("tag_id", -1);
                    return appArgs;

                default:
                    // 有待下传的from参数时，传递一次后清空
                    if (recommendFrom != null) {
                        Bundle recArgs = new Bundle();
                        recArgs.putString("from", recommendFrom);
                        recommendFrom = null;
                        return recArgs;
                    }
                    return null;
            }
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            CharSequence title = null;
            Resources resources = MainActivity.this.getResources();
            MainActivity.TabInfo info = tabs.get(position);
            if (info != null && resources != null && info.titleRes != -1) {
                title = resources.getText(info.titleRes);
            }
            return title;
        }

        @Override
        public Fragment getItem(int position) {
            TabInfo tabInfo = tabs.get(position);
            tabInfo.position = position;
            Bundle args = buildTabArguments(position);
            return tabInfo.getOrCreateFragment(args);
        }

        @Override
        public long getItemId(int position) {
            return tabs.get(position).id;
        }

        /**
         * 如果tab位置改变，返回{@link #POSITION_NONE}，
         * 否则返回{@link #POSITION_UNCHANGED}
         *
         * @param object fragment
         * @return {@link #POSITION_UNCHANGED}或者{@link #POSITION_NONE}
         */
        @Override
        public int getItemPosition(Object object) {

            for (int i = 0, count = tabs.size(); i < count; i++) {
                MainActivity.TabInfo tabInfo = tabs.get(i);
                if (tabInfo.fragment == object) {
                    return (tabInfo.position == i ? POSITION_UNCHANGED : POSITION_NONE);
                }
            }
            return POSITION_UNCHANGED;
        }
    }

    /**
     * tab信息：tab类型、标题及对应的Fragment
     */
    public static class TabInfo {

        public TabInfo(int tabId, int titleId, Class clazz) {
            this.id = tabId;
            this.titleRes = titleId;
            this.fragmentClass = clazz;
        }

        /**
         * The first call creates the fragment through its no-arg constructor and sets args only
         * then; later non-null args go to updateArguments. If creation fails or the class is not a
         * BaseFragment, the error is printed and null is returned, and the next call tries again.
         */
        public BaseFragment getOrCreateFragment(Bundle args) {
            if (fragment == null) {
                try {
                    fragment = (BaseFragment) fragmentClass.newInstance();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }
                if (fragment != null && args != null) {
                    fragment.setArguments(args);
                }
            } else if (args != null) {
                fragment.updateArguments(args);
            }
            return fragment;
        }

        /**
         * Pager index at the last getItem call; 0 until then.
         */
        private int position;

        /**
         * Tab type id used by getItemId, buildTabArguments, selectTabWithBundle and hasTab.
         */
        private int id;
        /**
         * tab标题资源id
         */
        private int titleRes;

        private Class fragmentClass;

        private BaseFragment fragment;
    }

    /**
     * An activity has no fragment events: it is bound to its own lifecycle instead.
     */
    @Override
    public <T> LifecycleTransformer<T> bindUntilEvent(FragmentEvent event) {
        return bindToLifecycle();
    }

    /**
     * Anything other than a MainPresenter throws ClassCastException.
     */
    @Override
    public void setPresenter(Object presenter) {
        assignPresenter((MainPresenter) presenter);
    }

    @Override
    public boolean isScreenTrackingEnabled() {
        return true;
    }

    /**
     * A new LaunchRecommendDialog is created for each call.
     */
    @Override
    public void showAppList(List<AppData> apps) {
        LaunchRecommendDialog dialog = new LaunchRecommendDialog();
        dialog.showWithApps(this.getSupportFragmentManager(), apps);
    }


    /**
     * 给埋点添加额外信息
     */
    public JSONObject addExtraTrackProperties(JSONObject properties) {
        if (this.currentFragment != null) {
            return this.currentFragment.addExtraPropertiesByTrack(properties);
        } else {
            return properties;
        }
    }

    public TopBar getTopBarInstance() {
        return topBar;
    }

    /**
     * Assumes searchResultView was found in onCreate; a null view would throw here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SearchStateEvent event) {
        if (event.isActive()) {
            searchResultView.setVisibility(View.VISIBLE);
            searchResultView.setRecommendedAndRefresh(event.isRecommend());
        } else {
            searchResultView.hideAndReset();
        }
    }


    /**
     * Container for floating fragments, looked up in onCreate; refreshLayoutTask and
     * setContainerFullscreen do nothing with it when it is null.
     */
    private View fragmentContainer;

    /**
     * 悬浮页异步弹出，需要延迟运行
     */
    Runnable refreshLayoutTask = new Runnable() {
        @Override
        public void run() {
            // Cleared first so it stays null when neither branch below assigns it.
            currentFragment = null;
            if (fragmentContainer != null) {
                Fragment last = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                if(last instanceof BaseFloatFragment) {
                    ((BaseFloatFragment)last).judgeFragmentFullscreen();
                }
                // mainShown hides the container even while floating fragments remain in it.
                boolean hidden = (last == null || mainShown);
                int visibility = (hidden ? View.GONE : View.VISIBLE);
                // Search results are hidden and reset on every run, whichever view ends up shown.
                searchResultView.hideAndReset();
                fragmentContainer.setVisibility(visibility);
                topBar.setFollowState(last != null);

                // A fragment hidden by the non-back-stack path of clearFloatFragments or
                // hideFloatFragments is shown again when it is on top; last is non-null here
                // because hidden is false.
                if (!hidden && last.isHidden()) {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.show(last);
                    transaction.commitAllowingStateLoss();
                }

                if (!hidden && last instanceof BaseFragment) {
                    currentFragment = (BaseFragment) last;
                }
                if (viewPager != null) {
                    int tabIndex = viewPager.getCurrentItem();
                    MainPagerAdapter adapter = (MainPagerAdapter) viewPager.getAdapter();
                    // The tab fragment may still be null if that page was never built.
                    BaseFragment first = adapter.tabs.get(tabIndex).fragment;
                    if (hidden) {
                        if (first != null) {
                            // InstallTracker hears only real changes of container visibility,
                            // while onPageShow and onPageHide run on every pass.
                            if (visibility != containerVisibility) {
                                InstallTracker.onFragmentVisibilityChanged(first, false);
                            }
                            currentFragment = first;
                        }
                        if ((first instanceof BaseMainFragment)) {
                            ((BaseMainFragment) first).onPageShow();
                        }
                    } else {
                        if (first != null) {
                            if (visibility != containerVisibility) {
                                InstallTracker.onFragmentVisibilityChanged(first, true);
                            }
                            if ((first instanceof BaseMainFragment)) {
                                ((BaseMainFragment) first).onPageHide();
                            }
                        }
                    }
                }

                if (viewPager != null) {
                    // The pager's visibility is always the opposite of the container's.
                    viewPager.setVisibility(!hidden ? View.GONE : View.VISIBLE);
                }
                containerVisibility = visibility;
            }
        }
    };

    /**
     * 是否存在指定类型的tab
     */
    public boolean hasTab(int tabId) {
        // Linear search by tab id; for example hasTab(4) is true only after addOverseaTab has run.
        List<TabInfo> tabs = ((MainPagerAdapter) viewPager.getAdapter()).tabs;
        int size = tabs.size();
        for (int i = 0; i < size; i++) {
            if (tabId == tabs.get(i).id) {
                return true;
            }
        }
        return false;
    }

    /**
     * 全屏时fragment容器去掉顶部边距，否则使用默认顶部边距
     */
    public void setContainerFullscreen(boolean fullscreen) {
        // Example: fullscreen gives a top margin of 0, otherwise the
        // main_fragment_container_margin_top dimension. The container's layout params must be
        // FrameLayout.LayoutParams, and they are reassigned only when the margin actually changes.
        int topMargin = getResources().getDimensionPixelSize(R.dimen.main_fragment_container_margin_top);
        if (fullscreen) {
            topMargin = 0;
        }
        if (fragmentContainer != null) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) fragmentContainer.getLayoutParams();
            if (layoutParams.topMargin != topMargin) {
                layoutParams.setMargins(layoutParams.leftMargin, topMargin, layoutParams.rightMargin,
                        layoutParams.bottomMargin);
                fragmentContainer.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * 管理页显示时隐藏顶栏管理角标，关闭后恢复
     */
    public void setManagementShowing(boolean showing) {
        // The static flag is set before posting so subscribers handling the badge event read the
        // new value.
        RefreshEvent.managementHidden = showing;
        RefreshEvent.post(new RefreshEvent(RefreshEvent.TYPE_MANAGEMENT_BADGE));
    }

    public void setTopBarEnabled(boolean enabled) {
        // Assumes topBar was found in onCreate.
        topBar.setEnabled(enabled);
    }

    /**
     * 更新fragment容器最外层界面布局，使得悬浮fragment显示在tab列表最下方
     */
    public void refreshFragmentContainer() {
        // Posting defers the layout decision to a later main-thread pass, after the asynchronous
        // commits made by the callers; each post runs the task once, and nothing happens while the
        // container is null.
        if (fragmentContainer != null) {
            fragmentContainer.post(refreshLayoutTask);
        }
    }

    /**
     * 关闭悬浮fragment
     * @param tag 退栈到的tag
     * @param backStage true时按tag退栈，否则隐藏所有可见的悬浮fragment
     */
    public void clearFloatFragments(String tag, boolean backStage) {
        // An IllegalStateException from the pop or commit is printed, and the layout refresh is
        // still posted.
        try {
            FragmentManager manager = getSupportFragmentManager();
            if (backStage) {
                // 退栈到tag（包含tag本身）
                manager.popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);

            } else {
                FragmentTransaction transaction = manager.beginTransaction();
                List<Fragment> list = manager.getFragments();
                for (int i = 0; i < list.size(); i++) {
                    Fragment fragment = list.get(i);
                    if (fragment instanceof BaseFloatFragment && !fragment.isHidden()) {
                        transaction.hide(fragment);
                    }
                }
                transaction.commitAllowingStateLoss();
            }


        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        refreshFragmentContainer();
    }

    /**
     * backStage true pops the whole back stack (null name with POP_BACK_STACK_INCLUSIVE); false
     * hides each visible BaseFloatFragment that is not also a BaseMainFragment. Either way the
     * layout refresh is posted.
     */
    public void hideFloatFragments(boolean backStage) {
        try {
            FragmentManager manager = getSupportFragmentManager();
            if (backStage) {
                manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

            } else {
                FragmentTransaction transaction = manager.beginTransaction();
                List<Fragment> list = manager.getFragments();
                for (int i = 0; i < list.size(); i++) {
                    Fragment fragment = list.get(i);
                    if (fragment instanceof BaseFloatFragment
                            && !(fragment instanceof BaseMainFragment)
                            && !fragment.isHidden()) {
                        transaction.hide(fragment);
                    }
                }
                transaction.commitAllowingStateLoss();
            }


        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        refreshFragmentContainer();
    }

    public void assignPresenter(MainPresenter presenter) {
        this.presenter = presenter;
    }


    /**
     * Every call pushes a back stack entry named by the fragment's class name, which also serves
     * as its tag, so openFragmentWithData can find it with findFragmentByTag. backStack true pops
     * the top entry and replaces the container contents; false adds on top and hides the previous
     * fragment unless directAdd.
     */
    public void showFragment(Fragment fragment, boolean backStack, boolean directAdd) {
        setMainShown(false); // 主界面被关闭
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        Fragment lastFragment = manager.findFragmentById(R.id.fragment_container);
        if (backStack) {
            try {
                manager.popBackStack();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            transaction.replace(R.id.fragment_container, fragment, fragment.getClass().getName());
        } else {
            transaction.add(R.id.fragment_container, fragment, fragment.getClass().getName());

            if (lastFragment != null) {
                if (!directAdd) {
                    transaction.hide(lastFragment);
                }
            }
        }
        transaction.addToBackStack(fragment.getClass().getName());
        transaction.commitAllowingStateLoss();

    }

    public void openFragment(Class fragClass, Bundle args) {
        openFragmentWithData(fragClass, args, null);
    }

    /**
     * 打开悬浮fragment，同类的悬浮fragment在顶部时优先复用
     *
     * @param fragClass
     */
    public void openFragmentWithData(Class fragClass, Bundle args, AppData data) {
        // A null class does nothing; from here on mainShown is false even if no fragment ends up
        // opening.
        if (fragClass == null) {
            return;
        }
        setMainShown(false); // 主界面被关闭
        String name = fragClass.getName();
        FragmentManager manager = getSupportFragmentManager();
        Fragment fragment = manager.findFragmentById(R.id.fragment_container);
        // 回退栈达到5层时，若已有同类浮层则退栈回到该浮层复用
        int size = manager.getBackStackEntryCount();
        // At five or more back stack entries, an existing fragment of the same class found by tag
        // is reused by popping back to it, except for FullWebFragment.
        if(size >= 5) {
            Fragment tempFragment = manager.findFragmentByTag(name);
            // 是已有的浮层并且不是全屏Web页面
            if (tempFragment instanceof BaseFloatFragment && !(tempFragment instanceof FullWebFragment)) {
                try {
                    // Flag 0 pops the entries above the named one and leaves it on top.
                    manager.popBackStackImmediate(name, 0);
                    refreshFragmentContainer();
                    fragment = tempFragment;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Reuse applies only when the top fragment is a BaseFloatFragment of exactly the requested
        // class.
        if (fragment instanceof BaseFloatFragment && fragment.getClass().getName().equals(name)) {
            if (fragment instanceof AppDetailFragment && args != null) {
                // 回退栈达到5层，或打开的是同一个AppId时复用详情页
                boolean reuse = false;
                // At five or more entries a detail page is reused even for a different app_id;
                // below that, only when app_id is present and equal to the shown one. An
                // AppDetailFragment with null args falls through and a new one opens.
                if (size >= 5) {
                    reuse = true;
                } else {
                    int appId = ((AppDetailFragment) fragment).getAppId();
                    int nowId = args.getInt("app_id", -1);
                    if (nowId != -1 && appId == nowId) {
                        reuse = true;

                    }
                }
                if (reuse) {
                    ((AppDetailFragment) fragment).setCachedAppData(data);
                    ((AppDetailFragment) fragment).updateArguments(args);
                    return;
                }
            } else if (!(fragment instanceof FullWebFragment)) {
                //非AppDetailFragment、非FullWebFragment：更新参数
                if (args != null) {
                    ((BaseFloatFragment) fragment).updateArguments(args);
                }

                // Same-class floating pages other than the detail page and the full web page are
                // always reused, with their arguments updated only when args is non-null.
                return;
            }
        }

        // 不复用时，新建newInstance
        Fragment newFrag = null;
        try {
            // The class needs an accessible no-arg constructor; a failure is printed and nothing
            // is opened.
            newFrag = (Fragment) fragClass.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (newFrag != null) {
            if (newFrag instanceof AppDetailFragment) {
                ((AppDetailFragment) newFrag).setCachedAppData(data);
            }
            // directAdd stays false when args is null, so the previous fragment is hidden.
            boolean directAdd = false;
            if (args != null) {
                newFrag.setArguments(args);
                // 为true时不隐藏上一个fragment，叠加显示
                directAdd = args.getBoolean("param_ignore_hide", false);
            }
            showFragment(newFrag, false, directAdd);
        }
    }

    public void selectTab(int tab, String recommendFrom) {
        selectTabWithBundle(tab, recommendFrom, null);
    }

    /**
     * 选中子tab页。可携带bundle参数，合并到Fragment arguments中
     */
    public void selectTabWithBundle(int tab, String recommendFrom, Bundle extras) {
        setMainShown(true); // 主页被展示
        if (tab == 0 && recommendFrom != null) {
            // Only tab 0 stores the from value. It is delivered through buildTabArguments, either
            // right below when the fragment exists or later when getItem creates it.
            // A null one keeps the from that parseDeepLink stored for a recommend link.
            this.recommendFrom = recommendFrom;
        }
        // 如果切换的tab页与当前tab一致，也需要隐藏掉浮层
        hideFloatFragments(true);
        MainPagerAdapter adapter = (MainPagerAdapter) viewPager.getAdapter();
        List<TabInfo> list = adapter.tabs;
        int count = list.size();
        int position = -1;
        TabInfo info = null;
        // info keeps the last element when no id matches, but position stays -1, so it is not
        // used.
        for (int i = 0; i < count; i++) {
            info = list.get(i);
            if (tab == info.id) {
                position = i;
                break;
            }
        }
        if (position >= 0) {
            // With no fragment yet, the extras are dropped except rank_id for tab 2; the tab 0
            // from value waits in recommendFrom until getItem builds the fragment.
            BaseFragment f = info.fragment;
            if (f != null) {
                // 根据tab类型获取默认参数，并合并调用方传入的bundle
                Bundle defaultArgs = adapter.buildTabArguments(position);
                if (defaultArgs != null) {
                    if (extras != null) {
                        defaultArgs.putAll(extras);
                    }
                    f.updateArguments(defaultArgs);
                } else if (extras != null) {
                    f.updateArguments(extras);
                }
            } else if (tab == 2 && extras != null && extras.containsKey("rank_id")) {
                // Fragment尚未创建时缓存rank_id
                rankId = extras.getInt("rank_id");
            }

            // Only switches when the page differs, so selecting the current tab does not move the
            // pager.
            if (viewPager.getCurrentItem() != position) {
                viewPager.setCurrentItem(position);
            }
        }
    }

    /**
     * 热门海外精品开关开启：延迟插入tab
     */
    public void addOverseaTabLater() {
        // Posting delays the insertion to a later main-loop pass instead of changing the adapter
        // inside the caller.
        if (viewPager == null) return;
        viewPager.post(this::addOverseaTab);
    }

    /**
     * 控制banner显示隐藏
     */
    public void setBannerVisible(boolean show) {
        // Does nothing until showFloatingBanner has stored a banner and created its image.
        if (banner != null && bannerImage != null) {
            ViewHelper.setVisibilitySafe(bannerImage, show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void showFloatingBanner(Banner banner) {
        this.banner = banner;
        try {
            if (banner == null) {
                if (bannerImage != null) {
                    ViewParent parent = bannerImage.getParent();
                    if (parent instanceof ViewGroup) {
                        ((ViewGroup) parent).removeView(bannerImage);
                    }
                    bannerImage = null;
                }
            } else {
                String imageUrl = banner.getImageUrl();
                Resources resources = getResources();
                if (resources != null && imageUrl != null && !imageUrl.isEmpty()) {
                    ImageView image = bannerImage;
                    if (image == null) {
                        int width = resources.getDimensionPixelSize(R.dimen.main_banner_width);
                        image = new ImageView(this);
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width,
                                (int) (width * 3.145F + 0.5F));
                        params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
                        image.setLayoutParams(params);
                        // Without a banner container the image is still kept in bannerImage but
                        // never attached.
                        if (bannerContainer != null) {
                            bannerContainer.addView(image);
                        }
                    }
                    ImageLoadUtil.loadImage(imageUrl, image);
                    image.setOnClickListener(view -> onBannerClick(view));
                    // 活动中心入口曝光
                    SensorTrackHelper.trackResourceShowWithExtras(banner.getTitle(), "活动中心", 0, null);
                    bannerImage = image;
                    // The banner is hidden while an ActivityCenterFragment is in the floating
                    // container.
                    setBannerVisible(!(getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                            instanceof ActivityCenterFragment));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }




    /**
     * 当前tab选中后，
     * 需要检测上面的悬浮窗，隐藏掉或重置state
     *
     * @param tab
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Selections raised by addOverseaTab's rebuild are ignored, so open floating fragments
        // stay.
        if (addingTab) return;
        // 如果选中的tab与当前tab一致，也需要隐藏掉浮层
        setMainShown(true);
        hideFloatFragments(true);
        // The first selection marks tabs as ready and replays the cached deep link once.
        if (!tabSelected) {
            tabSelected = true;
            if (pendingIntent != null) {
                handleIntent(pendingIntent);
                pendingIntent = null;
            }
        }
        if (tab != null) {
            notifyTabFragment(tab.getPosition(), false);
        }
        //神策自动埋点
        SensorsDataAutoTrackHelper.trackTabLayoutSelected(this, tab);
    }

    /**
     * 通知ViewPager中BaseMainFragment子Fragment可见性变化
     *
     * @param position tab位置
     * @param hidden   是否隐藏
     */
    private void notifyTabFragment(int position, boolean hidden) {
        // Only a BaseMainFragment that is attached is told; an out-of-range position or a
        // non-MainPagerAdapter adapter does nothing, and exceptions are printed.
        if (viewPager == null) return;
        try {
            PagerAdapter adapter = viewPager.getAdapter();
            if (adapter instanceof MainPagerAdapter) {
                List<MainActivity.TabInfo> tabs = ((MainPagerAdapter) adapter).tabs;
                if (tabs != null && position >= 0 && position < tabs.size()) {
                    Fragment fragment = tabs.get(position).fragment;
                    if (fragment instanceof BaseMainFragment && fragment.isAdded()) {
                        ((BaseMainFragment) fragment).onVisibilityChanged(hidden);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        // The tab being left also clears floating fragments and is notified as hidden, the
        // counterpart of onTabSelected.
        setMainShown(true);
        hideFloatFragments(true);
        //通知被取消选中的Tab所属Fragment变为隐藏状态
        if (tab != null) {
            notifyTabFragment(tab.getPosition(), true);
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    /**
     * 提供当前页面的路由地址
     *
     * @return 当前页面的路由地址
     */
    @Override
    public String getScreenUrl() {
        // Screen url and title are both the constant "main".
        return "main";
    }

    /**
     * 提供当前页面的标题
     *
     * @return 当前页面的标题
     */
    @Override
    public String getScreenTitle() {
        return "main";
    }

    /**
     * 当前页面的埋点自定义属性
     *
     * @return 属性map
     */
    @Override
    public Map getTrackProperties() {
        // Tracking properties for this screen are the device parameters.
        return DeviceInfoManager.buildDeviceParams();

    }

    /**
     * 商店配置加载完成：开启海外精品时延迟插入对应tab
     * @param config 配置
     */
    @Override
    public void applyStoreConfig(StoreConfig config) {
        super.applyStoreConfig(config);
        // A null config stops after the base class handling; only a config with the oversea switch
        // on inserts the tab.
        if (config == null) {
            return;
        }
        if (config.isOsSwitch()) {
            addOverseaTabLater();
        }
    }

    @Override
    public void showTopBanner(Banner banner) {
        // Forwards the banner to the top bar when it exists.
        if (this.topBar != null) {
            this.topBar.setBanner(banner);
        }
    }


    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment instanceof FullWebFragment && ((FullWebFragment) fragment).onCanGoBack()) {
            ((FullWebFragment) fragment).onBackPressed();
        } else if (fragment != null && fragment.isHidden() && mainShown) {
            setMainShown(false); // 主页面关闭
            refreshFragmentContainer();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Page changes need no handling here; tab changes are handled through the TabLayout callbacks
     * above.
     */
    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
