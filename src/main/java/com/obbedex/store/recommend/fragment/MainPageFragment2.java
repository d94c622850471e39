/*
 * Fragment that shows the store home page as one RecyclerView, fills it through a chain of
 * presenter requests and starts video items once scrolling settles. Each presenter callback sends
 * the next request: the top banner comes first, then the first page, then either the card group
 * followed by the rank list or the rank list alone, and finally the second page. The scroll
 * listener, the wheel handler and the delayed main-thread callbacks share isScrolling, isAutoPlay
 * and the last playing position, and all of them feed updatePlayingVideo. EventBus delivery to the
 * banner handler is switched on after a web detail callback and off in onDestroy.
 */
package com.obbedex.store.recommend.fragment;

import hover.SystemInfo;

import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obbedex.store.R;
import com.obbedex.store.StoreManager;
import com.obbedex.store.WebViewHandler;
import com.obbedex.store.base.BaseMainFragment;
import com.obbedex.store.data.AppData;
import com.obbedex.store.data.Banner;
import com.obbedex.store.data.PkgData;
import com.obbedex.store.recommend.MainPageRecyclerView;
import com.obbedex.store.recommend.data.CardGroupData;
import com.obbedex.store.recommend.data.MainPageFirstData;
import com.obbedex.store.recommend.data.MainPageRankInfo;
import com.obbedex.store.recommend.data.MainPageSecondData;
import com.obbedex.store.recommend.data.MainPageTopBannerData;
import com.obbedex.store.recommend.topBanner.MainPageTopBannerHandler;
import com.obbedex.store.util.AccountPrefs;

import app.recommend.MainPageAdapter;
import app.recommend.MainPagePresenter;
import app.recommend.MainPageView;
import app.recommend.MainPagePresenterImpl;
import app.recommend.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import event.CardEvent;

/**
 * 首页fragment
 */
public class MainPageFragment2 extends BaseMainFragment<MainPagePresenter> implements MainPageView {

    /**
     * Stays null if the layout lacks the view; every later use checks for null first.
     */
    private MainPageRecyclerView recyclerView;
    // EventBus 是否已注册
    private boolean eventBusRegistered = false;
    // 顶部大图
    private MainPageTopBannerHandler topBannerHandler;
    /**
     * Time of the last accepted mouse-wheel scroll, or -1 before the first one;
     * handleGenericMotion uses it to accept at most one wheel check per 2000 ms.
     */
    private long touchTime = -1;

    /**
     * Set by onPageShow and onPageHide and read only through isPageVisible.
     */
    private boolean visible;
    /**
     * Reused for each getGlobalVisibleRect call so that playback checks create no new Rect.
     */
    private final Rect globalRect = new Rect();
    /**
     * Adapter position picked by the last playback check, or NO_POSITION; it stops playVideoAt
     * from being called again for the item that is already chosen.
     */
    private int playingVideoHolderPosition = RecyclerView.NO_POSITION;
    /**
     * Main-looper handler for the delayed autoplay and wheel checks; cancelPendingCallbacks
     * empties all of it at once.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * True from the first non-idle scroll state until the list is idle again; non-forced playback
     * checks return early while it is set.
     */
    private boolean isScrolling;

    /**
     * Receivers added through addTouchListener, each told when a touch on the list ends; the list
     * is cleared in onDestroyView.
     */
    private final ArrayList<SystemInfo> hoverScalableArrayList = new ArrayList<>();

    /**
     * Local copy of the auto_play setting; when it is false, updatePlayingVideo does nothing.
     */
    private boolean isAutoPlay = true; // 自动播放开关

    /**
     * Lets onResume skip its first call.
     */
    private boolean mHasResumedOnce = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without being attached; the fragment framework attaches the
        // returned view itself.
        return inflater.inflate(R.layout.fragment_main_page, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.main_page_view);
        if (null != recyclerView) {
            // updatePlayingVideo works only with a LinearLayoutManager, so this choice must not
            // change without updating it.
            recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));

            MainPageAdapter adapter = new MainPageAdapter(this, recyclerView);
            recyclerView.setAdapter(adapter);

            int verticalSpace = getResources().getDimensionPixelOffset(2131165279);
            int horizontalSpace = getResources().getDimensionPixelOffset(R.dimen.home_horizontal_space);

            // Offsets are set per view type; any type not listed falls back to the base decoration
            // built from the two spacing values.
            recyclerView.addItemDecoration(new SpaceItemDecoration(horizontalSpace, verticalSpace) {
                // Top gap equal to the large gap minus the small gap. For example, 24 px and 8 px
                // give 16 px; with no resources it is 0.
                private int computeGap(final Resources res) {
                    if (res == null) return 0;
                    return res.getDimensionPixelSize(R.dimen.home_gap_large) - res.getDimensionPixelSize(R.dimen.home_gap_small);
                }
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    final Resources res = view.getResources();
                    if (res == null) {
                        super.getItemOffsets(outRect, view, parent, state);
                        return;
                    }
                    // Types 9 and 10 get side insets here and are also the only types that
                    // updatePlayingVideo treats as video items.
                    switch (SpaceItemDecoration.getChildViewType(view, parent)) {
                        case 3:
                        case 4:
                            outRect.top = res.getDimensionPixelSize(R.dimen.home_section_top);
                            break;
                        case 5:
                        case 7:
                        case 8:
                            outRect.top = computeGap(res);
                            break;
                        case 9:
                        case 10:
                            outRect.top = res.getDimensionPixelSize(R.dimen.home_card_space_small);
                            outRect.left = res.getDimensionPixelSize(R.dimen.home_banner_card_side);
                            outRect.right = res.getDimensionPixelSize(R.dimen.home_banner_card_side);
                            break;
                        case 11:
                            outRect.top = res.getDimensionPixelSize(R.dimen.home_horizontal_space);
                            outRect.bottom = res.getDimensionPixelSize(R.dimen.home_footer_bottom);
                            break;
                        default:
                            super.getItemOffsets(outRect, view, parent, state);
                            break;
                    }
                }
            });

            // The wheel handler returns false, so wheel events still scroll the list as usual.
            recyclerView.setOnGenericMotionListener(this::handleGenericMotion);

            // 添加滑动监听
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    try {
                        // The idle branch acts only when a scroll was really in progress, so
                        // repeated idle states do not cancel callbacks or post new checks.
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            if (MainPageFragment2.this.isScrolling) {
                                MainPageFragment2.this.isScrolling = false;
                                cancelPendingCallbacks();
                                // This is posted on the RecyclerView, not on handler, so
                                // cancelPendingCallbacks does not remove it. If scrolling has
                                // started again by then, the non-forced check returns early.
                                recyclerView.postDelayed(() -> this.resetPlaying(), 1000);
                            }
                        } else {
                            // Only the first non-idle state of a gesture acts, so a SETTLING that
                            // follows DRAGGING does not schedule a second loop.
                            if (MainPageFragment2.this.isScrolling) return;
                            MainPageFragment2.this.isScrolling = true;
                            // Only a drag starts the 2-second autoplay loop; other non-idle states
                            // only set the flag.
                            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                                scheduleAutoPlay();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Each vertical scroll delta is passed to the banner handler so it can follow
                    // the list's movement.
                    if (null != topBannerHandler && recyclerView instanceof MainPageRecyclerView) {
                        topBannerHandler.onScrolled((MainPageRecyclerView) recyclerView, dy);
                    }
                }

                // A non-forced check, so it does nothing if a new scroll has begun within the 1000
                // ms delay.
                private void resetPlaying() {
                    updatePlayingVideo(false);
                }
            });

            // The listener only watches touches: it returns false and never claims the gesture.
            recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
                @Override
                public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                    try {
                        if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
                            // Every receiver gets the same copy of the event, and the copy is
                            // recycled after the loop, so receivers must not keep it after the
                            // call returns.
                            MotionEvent me = MotionEvent.obtain(e);
                            for (SystemInfo hoverScalable : hoverScalableArrayList) {
                                hoverScalable.onParentTouchEnd(me);
                            }
                            me.recycle();
                        }
                    } catch (Exception err) {
                        err.printStackTrace();
                    }
                    return false;
                }

                @Override
                public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {

                }

                @Override
                public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

                }
            });

        }

        // Starts the data chain; each later step is started from the callback of the one before
        // it.
        if (null != mPresenter)
            mPresenter.getMainPageTopBannerData();
    }

    // 调度自动播放
    private void scheduleAutoPlay() {
        // Together with autoPlayNow this runs a forced check every 2000 ms for as long as
        // isScrolling stays true.
        handler.postDelayed(this::autoPlayNow, 2 * 1000);
    }

    // 取消自动播放和视频更新
    private void cancelPendingCallbacks() {
        // A null token removes every callback and message on handler, including wheel-triggered checks
        // from handleGenericMotion.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * The check is forced, so it runs even during a scroll; the loop ends when isScrolling is
     * false or when the handler is cleared.
     */
    private void autoPlayNow() {
        updatePlayingVideo(true);
        if (isScrolling) {
            scheduleAutoPlay();
        }
    }

    private void scheduleAutoPlayUpdate() {
        // The setting is read on the main thread after the current work; cancelPendingCallbacks
        // removes it if it is still pending.
        handler.post(this::applyAutoPlaySetting);
    }

    // 读取自动播放开关并应用到播放器
    private void applyAutoPlaySetting() {
        try {
            // A missing auto_play key counts as enabled.
            android.content.SharedPreferences prefs = AccountPrefs.getSettingsPrefs(StoreManager.getApplication());
            boolean auto = prefs.getBoolean("auto_play", true);
            if (null != recyclerView) {
                // The list's play switch is set first and the local flag after it; if reading the
                // preferences throws, both keep their old values.
                recyclerView.setPlaySwitch(auto);
            }
            isAutoPlay = auto;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 更新当前可见视频Holder的播放
    private void updatePlayingVideo(boolean force) {
        // 先检查设置开关
        if (!isAutoPlay) return; // 关闭时滑动不触发播放

        // The check needs the list, a MainPageAdapter and a LinearLayoutManager; without any of
        // them it returns quietly.
        MainPageAdapter adapter = getPageAdapter();
        if (null == recyclerView || null == adapter) return;
        if (!force && isScrolling) return;
        final RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (!(lm instanceof LinearLayoutManager)) return;
        try {
            int bestHolderPosition = RecyclerView.NO_POSITION;
            final int firstVisible = ((LinearLayoutManager) lm).findFirstVisibleItemPosition();
            int firstCompletelyVisible = ((LinearLayoutManager) lm).findFirstCompletelyVisibleItemPosition();
            final int lastCompletelyVisible = ((LinearLayoutManager) lm).findLastCompletelyVisibleItemPosition();
            // When no item is fully visible, the first fully visible position can be NO_POSITION
            // (-1), below the first visible position. For example, -1 and 3 give a start of 3, and
            // the loop bound then comes from the last fully visible position.
            if (firstCompletelyVisible < firstVisible) firstCompletelyVisible = firstVisible;

            // 自底向上判断，对满足条件的视频item开始播放
            for (int i = lastCompletelyVisible; i >= firstCompletelyVisible; --i) {
                final int type = adapter.getItemViewType(i);
                // 只处理视频类型的item
                if (type != 9 && type != 10) {
                    continue;
                }
                // The child index is the adapter position minus the first visible position. For
                // example, position 7 with first visible 5 reads child 2.
                View view = recyclerView.getChildAt(i - firstVisible);
                if (null != view) {
                    view.getGlobalVisibleRect(globalRect);

                    // The gaps compare the item's visible rectangle with the list's top and bottom
                    // edges.
                    int gapAbove = globalRect.top - recyclerView.getTop();
                    int gapBelow = recyclerView.getBottom() - globalRect.bottom;

                    // An item qualifies when either gap exceeds 160 px. For example, a visible top
                    // of 400 with a list top of 100 gives gapAbove = 300.
                    if (gapAbove > 160 || gapBelow > 160) {
                        bestHolderPosition = i;
                        // Skips the restart for the item chosen by the previous check.
                        if (i != this.playingVideoHolderPosition) {
                            adapter.playVideoAt(i);
                        }
                    }
                }
            }

            // Becomes NO_POSITION when nothing qualified, so the next check may start that item
            // again.
            if (this.playingVideoHolderPosition != bestHolderPosition) {
                this.playingVideoHolderPosition = bestHolderPosition;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The first wheel event, or one more than 2000 ms after the last accepted one, schedules a
     * forced check 2 s later. For example, wheel events at 0, 1500 and 2500 ms schedule checks for
     * 2000 and 4500 ms, and the one at 1500 is ignored.
     */
    private boolean handleGenericMotion(View v, MotionEvent event) {
        if (null != event) {
            if (event.getAction() == MotionEvent.ACTION_SCROLL) {
                final long currTime = System.currentTimeMillis();
                if (touchTime == -1 || currTime - touchTime > 2000) {
                    touchTime = currTime;
                    handler.postDelayed(() -> {
                        try {
                            updatePlayingVideo(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }, 2 * 1000);
                }
            }
        }
        return false;
    }

    /**
     * Returns null when there is no list or its adapter is of another type; callers check for
     * this.
     */
    private MainPageAdapter getPageAdapter() {
        MainPageAdapter adapter = null;
        RecyclerView.Adapter rawAdapter = null;
        if (null != recyclerView) {
            rawAdapter = recyclerView.getAdapter();
        }
        if (rawAdapter instanceof MainPageAdapter) {
            adapter = (MainPageAdapter) rawAdapter;
        }
        return adapter;
    }

    /**
     * The registered flag makes repeated calls do nothing. If register or unregister throws, the
     * error is printed and the flag keeps its old value.
     */
    public void setEventBusEnabled(boolean enabled) {
        try {
            if (enabled && !eventBusRegistered) {
                EventBus.getDefault().register(this);
                eventBusRegistered = true;
            } else if (!enabled && eventBusRegistered) {
                EventBus.getDefault().unregister(this);
                eventBusRegistered = false;
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Events arrive on the main thread and only while the bus is registered; they are dropped when
     * there is no banner handler.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AppData app) {
        if (app != null) {
            if (null != topBannerHandler) {
                topBannerHandler.notifyAppShow(app);
            }
        }
    }

    /**
     * Package events are unwrapped to their AppData and passed to the same banner notification as
     * AppData events.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PkgData pkg) {
        if (null != pkg) {
            if (null != topBannerHandler) {
                topBannerHandler.notifyAppShow(pkg.getAppData());
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CardEvent evt) {
        if (null == evt || null == topBannerHandler) return;
        topBannerHandler.reportEvent(evt);
    }

    /**
     * The bus is registered after the download notice, so later AppData and PkgData events reach
     * the banner handler.
     */
    @Override
    public void showAppDetailByWeb(AppData app) {
        if (null == app || null == topBannerHandler) return;
        topBannerHandler.notifyAppDownload(app);
        setEventBusEnabled(true);
    }

    /**
     * Same pattern as showAppDetailByWeb, but it reports a click.
     */
    @Override
    public void showAppDetailToClickByWeb(AppData app) {
        if (null == app || null == topBannerHandler) return;
        topBannerHandler.notifyAppClick(app);
        setEventBusEnabled(true);
    }

    @Override
    public void showTopBanner(MainPageTopBannerData topBannerData) {
        // The banner counts as loaded when hasLink is true or it has a non-empty url or deep link.
        // On failure a pooled WebView is warmed up, and the first-data request below still runs.
        boolean bannerLoadSuccess = false;
        if (null != topBannerData) {
            Banner banner = topBannerData.getTopBanner();
            boolean hasLink = MainPageTopBannerHandler.hasLink(banner);
            if (null != banner) {
                if (hasLink) {
                    bannerLoadSuccess = true;
                } else {
                    String bannerUrl = banner.getUrl();
                    String deeplink = banner.getUrl();
                    bannerLoadSuccess = (bannerUrl != null && !bannerUrl.isEmpty())
                            || (deeplink != null && !deeplink.isEmpty());
                }
            }
            if (!bannerLoadSuccess) {
                WebViewHandler.warmUp(getContext());
            }
            // Reserves 74.2% of the list height above item 0 for the banner. For example, a height
            // of 2000 gives (int)(1484 + 0.5) = 1484 px; before layout, ten banner units stand in
            // for the height.
            if (bannerLoadSuccess && null != recyclerView) {
                recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                        int pos = parent.getChildAdapterPosition(view);
                        int height = parent.getHeight();
                        if (height <= 0 && parent.getResources() != null) {
                            height = parent.getResources().getDimensionPixelSize(R.dimen.home_top_banner_unit) * 10;
                        }
                        if (pos == 0) {
                            outRect.top = (int) (height * 0.742f + 0.5F);
                        }
                    }
                });
                // A banner handler is built only when the fragment's root view is a FrameLayout;
                // the old handler's web content is destroyed before it is replaced.
                View parentView = MainPageFragment2.this.getView();
                if (parentView instanceof FrameLayout) {
                    if (null != topBannerHandler)
                        topBannerHandler.destroyWeb();
                    topBannerHandler = new MainPageTopBannerHandler((FrameLayout) parentView,
                            recyclerView, mPresenter, banner);
                }
            }
        } else {
            WebViewHandler.warmUp(getContext());
        }
        // The first-page request goes out whether the banner loaded or not.
        if (null != mPresenter) {
            mPresenter.getMainPageFirstData();
        }
    }

    @Override
    public void showFirstPage(MainPageFirstData firstData) {
        // Ranks count as loaded unless top_recommend is -1; null data or null rank info also count
        // as loaded.
        boolean isRankLoaded = true;
        if (null != firstData) {
            MainPageRankInfo rankInfo = firstData.getRankInfo();
            if (rankInfo != null && rankInfo.getTop_recommend() == -1) {
                isRankLoaded = false;
            }
        }
        if (null != mPresenter) {
            // With ranks loaded the chain goes through the card group, whose callback then asks
            // for the rank list; otherwise it asks for the rank list directly.
            if (isRankLoaded) {
                mPresenter.getCardGroupData();
            } else {
                mPresenter.getRankList();
            }
        }
        // The adapter gets the first page after the next request has been sent.
        MainPageAdapter adapter = getPageAdapter();
        if (null != adapter && null != firstData) {
            adapter.setFirstPageData(firstData);
        }
    }

    @Override
    public void showSecondPage(MainPageSecondData secondData) {
        MainPageAdapter adapter = getPageAdapter();
        if (null != adapter) {
            // The second-page data is handed over even when it is null.
            adapter.setSecondPageData(secondData);
        }
    }

    @Override
    public void showRankList(List dataList) {
        // Asks for the last step of the chain before giving the ranks to the adapter.
        if (null != mPresenter) {
            mPresenter.getMainPageSecondData();
        }
        MainPageAdapter adapter = getPageAdapter();
        if (null != adapter) {
            adapter.setRankLists(dataList);
        }
    }

    @Override
    public void showCardGroup(final CardGroupData cardGroup) {
        if (null != mPresenter) {
            // A card group always leads to a rank data request, even when cardGroup is null.
            mPresenter.getRankList();
        }
        MainPageAdapter adapter = getPageAdapter();
        if (null != adapter && null != cardGroup) {
            adapter.setCardGroup(cardGroup);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null == mPresenter) {         //如果没有传递mPresenter，那么new一个
            // The new presenter is not stored here; it gets the fragment only through this
            // constructor argument.
            new MainPagePresenterImpl(this, StoreManager.getAppComponent());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The bus is unregistered first so that no event reaches the banner handler after its web
        // content is destroyed.
        setEventBusEnabled(false);
        if (null != topBannerHandler)
            topBannerHandler.destroyWeb();
        if (null != recyclerView)
            recyclerView.release();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the flag stops autoPlayNow from scheduling itself again.
        if (isScrolling)
            isScrolling = false;
        // Only handler callbacks are cancelled here; callbacks posted on the RecyclerView are not.
        cancelPendingCallbacks();
        // Drops touch receivers held from the old view.
        hoverScalableArrayList.clear();
    }

    @Override
    public String getScreenTitle() {
        return "首页";
    }

    @Override
    public void onPageShow() {
        // The auto_play setting is read again each time the page is shown, after the onPageHide
        // pause or the onLowMemory switch-off.
        super.onPageShow();
        visible = true;
        scheduleAutoPlayUpdate();
    }

    @Override
    public void onPageHide() {
        super.onPageHide();
        visible = false;
        // Hiding the page pauses playback but leaves isAutoPlay unchanged.
        if (null != recyclerView)
            recyclerView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume is skipped. Later resumes preload a pooled WebView unless the banner handler
        // has a link.
        if (!mHasResumedOnce) {
            mHasResumedOnce = true;
            return;
        }
        if (null == topBannerHandler || !topBannerHandler.hasBannerLink()) {
            WebViewHandler.preloadWebView(getContext(), null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing the fragment pauses playback in the same way as hiding the page.
        if (null != recyclerView)
            recyclerView.pause();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        try {
            if (null != recyclerView) {
                // Only the list's play switch is turned off; isAutoPlay stays as it was, so the
                // next onPageShow re-reads the setting and can turn it back on.
                recyclerView.setPlaySwitch(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isPageVisible() {
        return visible;
    }

    /**
     * Null receivers are ignored, and contains stops the same receiver from being added twice.
     */
    public void addTouchListener(SystemInfo hoverScalable) {
        if (null == hoverScalable) return;
        try {
            if (!hoverScalableArrayList.contains(hoverScalable)) {
                hoverScalableArrayList.add(hoverScalable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
