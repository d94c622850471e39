/*
 * Shows a swipeable carousel of banners, each page with a cover image, an optional inline video
 * and an optional app row, plus dot indicators kept in step with the pager. A main-thread handler
 * advances the page every 5000 ms. Touch, mouse hover, window focus and attach state feed the
 * shared flags touching, hovering and scrolling, which decide whether a tick advances and whether
 * the current page's video should start. Hovering the current card scales its cover up and, after
 * a 1000 ms settle, asks the adapter to play that page's video through a change payload.
 * Auto-advance only moves once a fragment is set and reports itself visible, and playback only
 * starts once the video list has been set.
 */
package com.obbedex.store.recommend.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.obbedex.store.R;
import com.obbedex.store.base.AppDetailNavigator;
import com.obbedex.store.base.TrackedAppClickHandler;
import com.obbedex.store.data.AppData;
import com.obbedex.store.data.Banner;
import com.obbedex.store.recommend.VideoCardRecyclerView;
import com.obbedex.store.recommend.fragment.MainPageFragment2;
import com.obbedex.store.user.login.ViewHelper;
import com.obbedex.store.util.AppViewUtils;
import com.obbedex.store.util.ImageLoadUtil;
import com.obbedex.store.util.TextStrokeUtils;
import com.obbedex.store.view.AppButton;
import com.obbedex.store.view.LabelView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import home.presenter.BaseBannerHandler;
import recommend.MiniGameProxy;

public class HotGameBannerView extends HoverScaleViewImpl.HoverScaleConstraintLayout {
    /**
     * Carries only the auto-advance ticks, so scheduleAutoPlay can clear every pending tick with
     * removeCallbacksAndMessages(null). Runnables posted through bannerPager go to a different
     * queue entry and are not cleared by that call.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private VideoCardRecyclerView videoCardRecyclerView;
    private MainPageFragment2 mainPageFragment;
    private ViewPager2 bannerPager;
    private BannerPageListener pageListener = null;
    /**
     * Size of the last list given to setBannerData. It gates auto-advance (more than one page is
     * needed), bounds setStep, and is the modulus for the wrap-around in autoPlayTick.
     */
    private int bannerCount = 0;
    /**
     * Set on every touch release so the first tick after the timer restarts is consumed without
     * moving. With the 5000 ms period, a release at time T means the next advance comes near
     * T+10000 ms rather than T+5000 ms.
     */
    private boolean skipNextAutoPlay = false;
    /**
     * True between a down and the matching up or cancel seen by dispatchTouchEvent. While it is
     * set, ticks do not advance and no video resume is scheduled.
     */
    private boolean touching = false;
    /**
     * Mouse hover state for the whole view, changed only through setHovering. It is separate from
     * the hover helper's own hovered flag, which drives the cover scale.
     */
    private boolean hovering = false;
    // true while the pager is dragging or settling
    private boolean scrolling = false;
    /**
     * Event time of the last hover transition that was allowed to cancel auto-advance. A
     * transition within 1000 ms of it leaves the timer running.
     */
    private long lastHoverTime = 0;
    /**
     * Touch-down position; onInterceptTouchEvent measures later moves against it.
     */
    private float downX = 0;
    private float downY = 0;
    /**
     * Filled with the system touch slop on the first move; 0 means it has not been read yet.
     */
    private float touchSlop = 0;
    /**
     * Horizontal inset of each page, read from the same dimension setupViews uses. Hover and hit
     * tests treat a strip this wide on each side as outside the card.
     */
    private int edgeSafeWidth = 0;

    public HotGameBannerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Installs the hover helper, then inflates the banner layout into this view and wires the
     * pager and dots.
     */
    public HotGameBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final Resources resources = context.getResources();
        if (resources != null) {
            // edgeSafeWidth stays 0 when resources are unavailable, which turns off the edge
            // strips.
            edgeSafeWidth = resources.getDimensionPixelSize(R.dimen.home_recycler_padding);
        }

        HoverScaleViewImpl viewImpl = new HoverScaleViewImpl() {
            // Drops incomplete events. Any failure in the hover logic is printed and swallowed, so
            // a pointer event never throws out of the view.
            @Override
            public void onHoverEvent(MotionEvent event, View view) {
                if (event == null || view == null) {
                    return;
                }
                try {
                    float x = event.getX();
                    // The side strips of width edgeSafeWidth match the page margins set in
                    // setupViews. A pointer there counts as not hovering the card.
                    if (x < edgeSafeWidth || x > HotGameBannerView.this.getWidth() - edgeSafeWidth) {
                        setHovered(false);
                    } else {
                        // Inside the card, the base helper's handling decides the hovered state.
                        super.onHoverEvent(event, view);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Maps a touch to the hover state by testing its screen coordinates against the
            // on-screen rectangle of the current page. Nothing changes when no page can be found.
            @Override
            public void updateHoveredFromTouch(final MotionEvent event) {
                if (event == null) {
                    return;
                }
                try {
                    View pagerView = ViewHelper.findCurrentPageView(bannerPager);
                    if (pagerView == null) {
                        return;
                    }

                    // 记录rawX, rawY
                    final float rawX = event.getRawX();
                    final float rawY = event.getRawY();

                    boolean inside;
                    // The rectangle is reused across calls instead of being allocated for each
                    // touch event.
                    if (visibleRect == null) {
                        visibleRect = new Rect();
                    }
                    pagerView.getGlobalVisibleRect(visibleRect);
                    // Raw coordinates are screen-relative, matching getGlobalVisibleRect, and
                    // points on the edges count as inside.
                    inside = rawX >= visibleRect.left && rawX <= visibleRect.right
                            && rawY >= visibleRect.top && rawY <= visibleRect.bottom;

                    setHovered(inside);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Records the requested state on the helper, then brings the current page's cover to
            // scale 1.04 when hovered or 1.0 otherwise. The state belongs to the helper, not to a
            // page, so the pager callbacks call this again after a page change to apply it to
            // whichever page is now current.
            @Override
            public void setHovered(boolean hovering) {
                try {
                    if (this.hovered != hovering) {
                        this.hovered = hovering;
                    }
                    if (bannerPager == null) {
                        return;
                    }
                    ViewGroup pagerRc = (ViewGroup) bannerPager;
                    // ViewPager2 keeps its pages in an internal RecyclerView as its first child;
                    // without one there is no current page to look up.
                    if (!(pagerRc.getChildAt(0) instanceof RecyclerView)) {
                        return;
                    }
                    View activeView = ViewHelper.findCurrentPageView(bannerPager);
                    if (activeView == null) {
                        return;
                    }
                    ImageView cover = activeView.findViewById(R.id.banner_img);
                    if (cover == null) {
                        return;
                    }
                    // The cover's tag remembers the last state applied to it, so a repeated call
                    // with the same state returns here and does not restart a running animation. A
                    // missing tag reads as not hovered.
                    Object curTag = cover.getTag(R.id.tag_last_hover);
                    boolean last = (curTag instanceof Boolean) && (boolean) curTag;
                    if (last == hovering) {
                        return;
                    }
                    // Any animation still heading toward the previous scale is stopped before the
                    // new target is set and the tag is updated.
                    cover.animate().cancel();
                    cover.setTag(R.id.tag_last_hover, hovering);

                    float scale = hovering ? 1.04f : 1.0f;
                    // Skips animating when the cover already sits at the target, for example a
                    // freshly bound cover at 1.0 being told it is not hovered.
                    if (scale != cover.getScaleX() || scale != cover.getScaleY()) {
                        cover.animate().scaleX(scale).scaleY(scale).start();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // Gives the helper a test for whether a point falls on the current page's action button or
        // ad label; see isTouchOnButton for how the coordinates are offset.
        viewImpl.setHitTester((x, y) -> isTouchOnButton(x, y));
        setViewImpl(viewImpl);

        LayoutInflater.from(context).inflate(R.layout.home_header_multi_app_view, this, true);
        initViews(this);
    }

    /**
     * Stops or restarts the auto-advance timer. Every pending tick is dropped, and a new one is
     * queued 5000 ms out only when enabled and there are at least two banners. With no adapter it
     * returns before clearing, so pending ticks stay queued. Each tick queues the next one itself,
     * so a single queued tick keeps the cycle going.
     */
    private void scheduleAutoPlay(boolean enabled) {
        BannerAdapter adapter = getBannerViewAdapter();
        if (adapter == null) {
            return;
        }
        final boolean delay = enabled && bannerCount > 1;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            if (delay) {
                handler.postDelayed(this::autoPlayTick, 5000);
            }
        }
    }

    /**
     * Queues refreshCurrentItem 1000 ms later when the pointer is hovering and no touch or page
     * scroll is in progress; refreshCurrentItem checks the same conditions again when it runs. It
     * returns early without the video list, because playback goes through it.
     */
    private void scheduleResumePlay() {
        if (videoCardRecyclerView == null || bannerPager == null) {
            return;
        }
        try {
            if (hovering && !touching && !scrolling) {
                bannerPager.postDelayed(this::refreshCurrentItem, 1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the pager and dot strip in the inflated layout. If either is missing, nothing is wired
     * and later calls find no adapter, so setting data, stepping and auto-advance all return
     * early.
     */
    private void initViews(View view) {
        if (view == null) {
            return;
        }
        bannerPager = view.findViewById(R.id.banner_viewer);
        final TabLayout tabs = view.findViewById(R.id.banner_tabs);
        if (bannerPager == null || tabs == null) {
            return;
        }

        BannerAdapter adapter = new BannerAdapter();
        bannerPager.setAdapter(adapter);
        // Keeps the scrolling flag in step with the pager's scroll state and reapplies the hover
        // scale whenever the pager settles or a page is selected.
        bannerPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // Returning to idle after a scroll starts the hover-gated video resume. An idle
                // report with no prior scroll only reapplies the scale.
                if (state == ViewPager2.SCROLL_STATE_IDLE) {
                    if (scrolling) {
                        scrolling = false;
                        scheduleResumePlay();
                    }
                    HoverScaleViewImpl impl = getViewImpl();
                    if (impl != null) {
                        impl.setHovered(impl.hovered);
                    }
                } else if (!scrolling) {
                    scrolling = true;
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (bannerPager != null) {
                    // Reapplies the hover scale 100 ms after selection, to whichever page is
                    // current at that moment.
                    bannerPager.postDelayed(() -> {
                        HoverScaleViewImpl impl = getViewImpl();
                        if (impl != null) {
                            impl.setHovered(impl.hovered);
                        }
                    }, 100);
                }
            }
        });

        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            // Dot selection follows the pager through the mediator below. Each change swaps the
            // dot drawable and is forwarded to the page listener.
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                updateTabState(tab, true);
                // 埋点
                SensorsDataAutoTrackHelper.trackTabLayoutSelected(this, tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                updateTabState(tab, false);
            }
        });

        // The mediator builds one tab per adapter item and keeps the selected tab on the current
        // page; customizeTab gives each tab a plain dot view.
        new TabLayoutMediator(tabs, bannerPager, (tab, position) -> customizeTab(tab, position)).attach();
    }

    /**
     * Returns the pager's adapter only when it is this class's own adapter, otherwise null;
     * callers treat null as not ready.
     */
    private BannerAdapter getBannerViewAdapter() {
        if (bannerPager == null) {
            return null;
        }
        RecyclerView.Adapter<?> rawAdapter = bannerPager.getAdapter();
        if (!(rawAdapter instanceof BannerAdapter)) {
            return null;
        }
        return (BannerAdapter) rawAdapter;
    }

    /**
     * Runs after the 1000 ms resume delay and stops if the hover ended or a touch or scroll began
     * in the meantime. Otherwise it sends a play payload for the current item, and the adapter's
     * partial bind turns that into a video start.
     */
    private void refreshCurrentItem() {
        if (!hovering || touching || scrolling) {
            return;
        }
        BannerAdapter adapter = getBannerViewAdapter();
        if (adapter != null) {
            adapter.notifyPageChanged(bannerPager.getCurrentItem(), true);
        }
    }

    /**
     * Each dot is a bare view, banner_dot_size on each side, with the off drawable; updateTabState
     * swaps its background on selection. Without a context the tab gets no custom view, and
     * updateTabState then leaves its look alone.
     */
    private void customizeTab(TabLayout.Tab tab, int position) {
        Context context = getContext();
        if (context != null) {
            View tabView = new View(context);
            final Resources resources = context.getResources();
            if (resources != null) {
                final int size = resources.getDimensionPixelOffset(R.dimen.banner_dot_size);
                tabView.setLayoutParams(new ViewGroup.LayoutParams(size, size));
            }
            tabView.setBackgroundResource(R.drawable.home_section_dot_off);
            tab.setCustomView(tabView);
        } else {
            tab.setCustomView(null);
        }
    }

    /**
     * Tests a point in this view's coordinates against the current page's action button and ad
     * label. Left and right are shifted by edgeSafeWidth, the page's start inset, while top and
     * bottom are used as they are. With edgeSafeWidth 16 and a button spanning 200 to 300, any x
     * from 216 to 316 hits. Any failure counts as a miss.
     */
    private boolean isTouchOnButton(float x, float y) {
        if (bannerPager == null) {
            return false;
        }
        try {
            View activeView = ViewHelper.findCurrentPageView(bannerPager);
            if (activeView == null) {
                return false;
            }
            AppButton button = activeView.findViewById(R.id.home_app_button);
            if (button != null) {
                float left = edgeSafeWidth + button.getLeft();
                float top = button.getTop();
                float right = edgeSafeWidth + button.getRight();
                float bottom = button.getBottom();
                if (x >= left && x <= right && y >= top && y <= bottom) {
                    return true;
                }
            }

            LabelView labelView = activeView.findViewById(R.id.ad_label_view);
            if (labelView != null) {
                float left = edgeSafeWidth + labelView.getLeft();
                float top = labelView.getTop();
                float right = edgeSafeWidth + labelView.getRight();
                float bottom = labelView.getBottom();
                if (x >= left && x <= right && y >= top && y <= bottom) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Turns mouse hover into the hovering flag and the auto-advance timer. A pointer in either
     * edge strip counts as leaving: hover is cleared and the timer restarted. Entering or moving
     * over the card sets hovering, but only a real transition, at most once per 1000 ms of event
     * time and with no finger down, also cancels the timer. The event always continues to the base
     * class.
     */
    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        if (event == null) {
            return super.dispatchGenericMotionEvent(event);
        }
        final int width = getWidth();
        Resources resources = getResources();
        if (width > 0 && resources != null) {
            // The same dimension as edgeSafeWidth, read again for each event; the strip test is
            // skipped while the view has no width yet.
            final int edgePadding = resources.getDimensionPixelSize(R.dimen.home_recycler_padding);
            final float x = event.getX();
            if (x < edgePadding || x > width - edgePadding) {
                setHovering(false);
                scheduleAutoPlay(true);
                return super.dispatchGenericMotionEvent(event);
            }
        }
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_HOVER_MOVE:
            case MotionEvent.ACTION_HOVER_ENTER:
                if (setHovering(true)) {
                    final long hoverTime = event.getEventTime();
                    // A transition at 8000 ms after one recorded at 7500 ms is only 500 ms apart,
                    // so the timer keeps running; autoPlayTick still refuses to advance while
                    // hovering.
                    if (lastHoverTime <= 0 || hoverTime - lastHoverTime > 1000) {
                        lastHoverTime = hoverTime;
                        if (handler != null && !touching) {
                            scheduleAutoPlay(false);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_HOVER_EXIT:
                setHovering(false);
                scheduleAutoPlay(true);
                break;
            default:
                break;
        }
        return super.dispatchGenericMotionEvent(event);
    }

    /**
     * Returns true only when the value changes, which dispatchGenericMotionEvent relies on to act
     * once per transition. A change while no finger is down asks for a video resume, and that
     * request does nothing unless the new state is hovering.
     */
    public boolean setHovering(boolean hovering) {
        if (hovering == this.hovering) {
            return false;
        }
        this.hovering = hovering;
        if (!touching) {
            scheduleResumePlay();
        }
        return true;
    }

    /**
     * Attaching starts the auto-advance timer, provided the adapter exists and there are at least
     * two banners.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        scheduleAutoPlay(true);
    }

    /**
     * Stops the ticks first so no further advance is queued, then stops a banner video still
     * playing in the shared list and re-selects the current page without animation.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        scheduleAutoPlay(false);
        releasePlayer();
        resetPager();
    }

    /**
     * Decides who owns a drag. On down the parent is blocked from intercepting. On move, once
     * either distance passes the touch slop, the block is kept or released depending on the drag's
     * direction.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event == null || bannerPager == null) {
            return super.dispatchTouchEvent(event);
        }
        ViewParent parent = getParent();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // 禁用上级View获取事件
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // 计算滑动的距离
                float dx = (event.getX() - downX) * 0.5f;
                float dy = event.getY() - downY;
                // Halving the horizontal distance favours the parent: a drag of 40 px across and
                // 25 px down gives dx 20 against dy 25, so it reads as vertical.
                if (dx < 0) {
                    dx = -dx;
                }
                if (dy < 0) {
                    dy = -dy;
                }
                // 如果滑动的距离超过了最小距离
                if (touchSlop == 0 && getContext() != null) {
                    touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                }
                // Until the drag passes the slop, the block set on down stays. After that, dy
                // greater than dx releases the parent and anything else keeps it blocked.
                if (parent != null && (dx > touchSlop || dy > touchSlop)) {
                    // 根据滑动距离和方向进行判断是否拦截事件
                    parent.requestDisallowInterceptTouchEvent(dy <= dx);
                }
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 防止当前View获取事件后上级控件再来获取事件
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        return super.onTouchEvent(event);
    }

    /**
     * Losing focus stops the ticks, stops this banner's video and re-selects the current page;
     * regaining focus restarts the ticks.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        scheduleAutoPlay(hasWindowFocus);
        if (!hasWindowFocus) {
            releasePlayer();
            resetPager();
        }
    }

    /**
     * Runs for every event delivered to this view, including ones a child consumes. Down stops the
     * timer. Up or cancel clears touching, restarts the timer with its first tick skipped, and
     * asks for a hover-gated video resume.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event == null || bannerPager == null) {
            return super.dispatchTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                scheduleAutoPlay(false);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                skipNextAutoPlay = true;
                scheduleAutoPlay(true);
                scheduleResumePlay();
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Replaces the banner list. The playing banner video is stopped first, and the count is
     * updated before the adapter so timer decisions use the new size. Ticks are then cleared, and
     * the restart is posted to the pager so it runs after the current message. A null list or a
     * missing adapter changes nothing.
     */
    public void setBannerData(List<Banner> list) {
        if (bannerPager == null || list == null) {
            return;
        }
        BannerAdapter adapter = getBannerViewAdapter();
        if (adapter == null) {
            return;
        }
        releasePlayer();
        bannerCount = list.size();
        adapter.setData(list);
        scheduleAutoPlay(false);
        bannerPager.post(this::startAutoPlay);
    }

    private void startAutoPlay() {
        scheduleAutoPlay(true);
    }

    public void setBannerPageCallback(BannerPageListener listener) {
        pageListener = listener;
    }

    /**
     * Auto-advance asks this fragment whether the page is visible, so without a fragment the ticks
     * never move the pager. The view also registers itself with the fragment as a touch listener.
     */
    public void setMainPageFragment(MainPageFragment2 fragment) {
        mainPageFragment = fragment;
        if (fragment != null) {
            fragment.addTouchListener(this);
        }
    }

    /**
     * Moves to a page with a smooth scroll on a later pager message, then restarts the timer. The
     * timer is stopped even when the step is rejected, so a negative step, or one at or past
     * bannerCount, leaves auto-advance off until another call restarts it.
     */
    public void setStep(int step) {
        try {
            scheduleAutoPlay(false);
            if (bannerPager == null || step < 0 || step >= bannerCount) {
                return;
            }
            bannerPager.post(() -> stepTo(step));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * onCreateViewHolder passes whatever list the adapter holds at that moment to each new holder,
     * and partial binds use it to play or stop videos.
     */
    public void setVideoCardRecyclerView(VideoCardRecyclerView recyclerView) {
        videoCardRecyclerView = recyclerView;
        BannerAdapter adapter = getBannerViewAdapter();
        if (adapter != null) {
            adapter.bindRecycler(recyclerView);
        }
    }

    /**
     * Runs every 5000 ms on the handler. With no finger down and no hover, it either consumes the
     * skip flag or, if the fragment's page is visible, posts a move to (current + 1) %
     * bannerCount; with 3 banners, page 2 wraps to 0. It always queues the next tick, even when it
     * did not advance.
     */
    private void autoPlayTick() {
        try {
            if (!touching && !hovering) {
                if (skipNextAutoPlay) {
                    skipNextAutoPlay = false;
                } else if (bannerPager != null) {
                    if (mainPageFragment != null && mainPageFragment.isPageVisible()
                            && getBannerViewAdapter() != null) {
                        final int next = (bannerPager.getCurrentItem() + 1) % bannerCount;
                        bannerPager.post(() -> goToPage(next));
                    }
                }
            }
            handler.postDelayed(this::autoPlayTick, 5000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posted by setStep. It checks the bound again because bannerCount may change before it runs,
     * then smooth-scrolls and restarts the timer.
     */
    private void stepTo(int step) {
        if (step < bannerCount) {
            bannerPager.setCurrentItem(step, true);
            scheduleAutoPlay(true);
        }
    }

    /**
     * Smooth scroll used by auto-advance. Unlike stepTo it leaves the timer alone, because the
     * tick has already queued the next one.
     */
    private void goToPage(int position) {
        bannerPager.setCurrentItem(position, true);
    }

    /**
     * Stops the shared list's playing holder only when it is a holder of this banner type, so
     * other kinds of video in that list keep running.
     */
    private void releasePlayer() {
        if (videoCardRecyclerView != null) {
            MiniGameProxy playingHolder = videoCardRecyclerView.getPlayingViewHolder();
            if (playingHolder instanceof BannerViewHolder) {
                videoCardRecyclerView.stopHolderVideo(playingHolder);
            }
        }
    }

    /**
     * Posts refreshPager to the pager's queue. refreshPager re-selects the current item without
     * animation and prints and ignores any failure.
     */
    private void resetPager() {
        if (bannerPager != null) {
            bannerPager.post(this::refreshPager);
        }
    }

    private void refreshPager() {
        try {
            final int position = bannerPager.getCurrentItem();
            bannerPager.setCurrentItem(position, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns -1 when the pager was not found in the layout.
     */
    public int getCurrentItem() {
        if (bannerPager == null) {
            return -1;
        }
        return bannerPager.getCurrentItem();
    }

    /**
     * Null tabs are ignored. A tab without a custom view still reports its position and state to
     * the listener.
     */
    private void updateTabState(TabLayout.Tab tab, boolean selected) {
        if (tab == null) {
            return;
        }
        View customView = tab.getCustomView();
        if (customView != null) {
            if (selected) {
                customView.setBackgroundResource(R.drawable.home_section_dot_on);
            } else {
                customView.setBackgroundResource(R.drawable.home_section_dot_off);
            }
        }
        if (pageListener != null) {
            pageListener.onTabStateChanged(tab.getPosition(), selected);
        }
    }

    /**
     * Receives each dot's selection change as its position and new state: one call for the tab
     * being selected and one for the tab being unselected.
     */
    public interface BannerPageListener {
        void onTabStateChanged(int position, boolean selected);
    }

    /**
     * Adapter for the pager. Full binds fill a page from its banner; a payload of 1 plays that
     * page's video and a payload of 2 stops it, both through the shared video list.
     */
    private static class BannerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<Banner> items;
        private VideoCardRecyclerView recyclerView;

        public void bindRecycler(VideoCardRecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        /**
         * Ignores null and the list it already holds. The check is by reference, so changes made
         * inside that same list are not announced.
         */
        public void setData(List<Banner> data) {
            if (data != null && this.items != data) {
                this.items = data;
                notifyDataSetChanged();
            }
        }

        /**
         * Payloads 1 and 2 are read back by the three-argument onBindViewHolder below.
         */
        public void notifyPageChanged(int position, boolean selected) {
            notifyItemChanged(position, selected ? 1 : 2);
        }

        @Override
        public int getItemCount() {
            if (items == null) {
                return 0;
            }
            return items.size();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return new BannerViewHolder(inflater, parent, recyclerView);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Positions outside the current list are ignored.
            if (holder instanceof BannerViewHolder && items != null) {
                int size = items.size();
                if (position >= 0 && position < size) {
                    BannerViewHolder viewHolder = (BannerViewHolder) holder;
                    viewHolder.bind(items.get(position), position);
                }
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
            // Without a video list, or with neither payload, this falls through to the base
            // implementation, which does a full rebind.
            if (recyclerView != null && holder instanceof BannerViewHolder) {
                if (payloads.contains(1)) {
                    recyclerView.playVideo((BannerViewHolder) holder);
                    return;
                } else if (payloads.contains(2)) {
                    recyclerView.stopHolderVideo((BannerViewHolder) holder);
                    return;
                }
            }
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    /**
     * One page: cover image, player view, and an app row with icon, name, caption, labels and
     * action button over a mask. Each of these views, and the page itself, shares one click
     * handler that opens the banner's link.
     */
    private static class BannerViewHolder extends BaseBannerHandler {
        private ImageView coverImage;
        private TextView titleText;
        private TextView subtitleText;
        private ImageView iconImage;
        private LabelView labelView;
        private AppButton appButton;
        private PlayerView playerView;
        private View maskView;
        private Banner banner;
        private int position;
        private AppData appData = null;

        public BannerViewHolder(
                LayoutInflater inflater,
                ViewGroup container,
                VideoCardRecyclerView recyclerView
        ) {
            super(inflater, container, R.layout.home_multi_app_item, recyclerView);
            setupViews(itemView, container.getResources());
        }

        private static Banner getBanner(BannerViewHolder holder) {
            return holder.banner;
        }

        /**
         * Stores the banner and position before the bind steps, because bindApp reads the banner
         * for its caption and the click handler reads it at click time. A null banner clears the
         * video, hides the app row, clears the name and skips onDataBound.
         */
        public void bind(Banner data, int position) {
            this.banner = data;
            this.position = position;
            if (data == null) {
                appData = null;
                bindVideo(null);
                bindApp(null);
                setVideoName(null);
                return;
            }
            bindVideo(banner.getVideoUrl());
            if (coverImage != null) {
                ImageLoadUtil.loadImageForView(data.getImageUrl(), coverImage);
            }
            bindApp(data.getAppInfo());
            setVideoName(banner.getTitle());
            onDataBound();
        }

        @Override
        public ImageView getCoverView() {
            return coverImage;
        }

        @Override
        public PlayerView getPlayerView() {
            return playerView;
        }

        /**
         * One-based position for tracking: the first page reports 1.
         */
        @Override
        public int getListPosition() {
            return position + 1;
        }

        @Override
        public String getModuleName() {
            // Fixed module name, also given to the label as its click source and passed to
            // navigation on click.
            return "时下热门";
        }

        @Override
        public HashMap getTrackParams() {
            return new HashMap(0);
        }

        /**
         * An app counts only when it is present with a non-negative id; otherwise icon, name,
         * caption, labels, button and mask are all hidden. The caption prefers the banner's
         * description and falls back to the app's intro when that is null or empty. Labels stay
         * visible only if showBannerLabels leaves at least one. The button receives any non-null
         * app, even one hidden for a negative id.
         */
        private void bindApp(AppData app) {
            appData = app;
            Context context = itemView.getContext();
            boolean hasApp = app != null && app.getAppId() >= 0;
            int visibility = hasApp ? View.VISIBLE : View.GONE;
            ViewHelper.setVisibilitySafe(iconImage, visibility);
            ViewHelper.setVisibilitySafe(titleText, visibility);
            ViewHelper.setVisibilitySafe(subtitleText, visibility);
            ViewHelper.setVisibilitySafe(labelView, visibility);
            ViewHelper.setVisibilitySafe(appButton, visibility);
            ViewHelper.setVisibilitySafe(maskView, visibility);

            if (iconImage != null && hasApp) {
                AppViewUtils.loadAppIcon(context, app, iconImage);
            }
            if (titleText != null && hasApp) {
                titleText.setText(app.getName());
            }
            if (subtitleText != null && hasApp) {
                String caption = banner != null ? banner.getDescription() : null;
                final String modifiedCaption;
                if (caption == null || caption.isEmpty()) {
                    modifiedCaption = app.getIntro();
                } else {
                    modifiedCaption = caption;
                }
                subtitleText.setText(modifiedCaption);
            }
            if (labelView != null) {
                if (hasApp) {
                    AppViewUtils.showBannerLabels(app, labelView, banner);
                    final int badgeVisibility = labelView.getLabelCount() > 0 ? View.VISIBLE : View.GONE;
                    ViewHelper.setVisibilitySafe(labelView, badgeVisibility);
                } else {
                    ViewHelper.setVisibilitySafe(labelView, View.GONE);
                }
            }
            if (appButton != null && app != null) {
                appButton.setAppData(app);
            }
        }

        /**
         * Insets each page by the edge padding on both sides: as margins when the page has margin
         * params or none yet, and as padding when it has another kind. The outer view's
         * edgeSafeWidth uses the same dimension, which keeps its hover strips and hit-test offsets
         * lined up with the card.
         */
        private void setupViews(View view, Resources resources) {
            if (view == null) {
                return;
            }
            if (resources != null) {
                final int edgePadding = resources.getDimensionPixelSize(R.dimen.home_recycler_padding);
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                ViewGroup.MarginLayoutParams marginParams = null;
                if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                    marginParams = (ViewGroup.MarginLayoutParams) layoutParams;
                } else if (layoutParams == null) {
                    marginParams = new ViewGroup.MarginLayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                    );
                }

                if (marginParams != null) {
                    marginParams.setMarginStart(edgePadding);
                    marginParams.setMarginEnd(edgePadding);
                    view.setLayoutParams(marginParams);
                } else {
                    view.setPadding(edgePadding, 0, edgePadding, 0);
                }
            }

            ViewHelper.setDefaultRoundOutline(view);
            playerView = view.findViewById(R.id.player_view);
            coverImage = view.findViewById(R.id.banner_img);
            maskView = view.findViewById(R.id.home_mask);
            iconImage = view.findViewById(R.id.home_app_icon);
            if (iconImage != null) {
                ViewHelper.setRoundOutlineRes(iconImage, R.dimen.billboard_item_app_radius);
            }

            titleText = view.findViewById(R.id.home_app_name);
            TextStrokeUtils.setBoldStroke(titleText);

            subtitleText = view.findViewById(R.id.prob_item_title);
            labelView = view.findViewById(R.id.ad_label_view);
            if (labelView != null) {
                labelView.setClickFrom(getModuleName());
            }
            appButton = view.findViewById(R.id.home_app_button);
            // Tracking properties gain the banner title as "name" when a banner is bound. A click
            // runs the base handling and then opens the banner URL, doing nothing more when there
            // is no banner or no URL.
            TrackedAppClickHandler clickHandler = new TrackedAppClickHandler(this) {
                @Override
                public String getLogDetailCallEntry() {
                    return "首页";
                }

                @Override
                public JSONObject getBaseProperties() {
                    JSONObject properties = super.getBaseProperties();
                    try {
                        if (getBanner(BannerViewHolder.this) == null) {
                            return properties;
                        }
                        // Starts a fresh object when the base class gives none, so the title is
                        // still recorded.
                        if (properties == null) {
                            properties = new JSONObject();
                        }
                        properties.put("name", getBanner(BannerViewHolder.this).getTitle());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return properties;
                }

                @Override
                public void onItemViewClick(View view) {
                    super.onItemViewClick(view);
                    if (getBanner(BannerViewHolder.this) == null) {
                        return;
                    }
                    try {
                        final String linkUrl = getBanner(BannerViewHolder.this).getUrl();
                        if (linkUrl == null) {
                            return;
                        }
                        Uri uriData = Uri.parse(linkUrl);
                        AppDetailNavigator.gotoUri(
                                view.getContext(),
                                uriData,
                                BannerViewHolder.this.getModuleName(),
                                null
                        );
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            ViewHelper.setClickListenerSafe(appButton, clickHandler);
            ViewHelper.setClickListenerSafe(playerView, clickHandler);
            ViewHelper.setClickListenerSafe(coverImage, clickHandler);
            ViewHelper.setClickListenerSafe(maskView, clickHandler);
            ViewHelper.setClickListenerSafe(iconImage, clickHandler);
            ViewHelper.setClickListenerSafe(titleText, clickHandler);
            ViewHelper.setClickListenerSafe(subtitleText, clickHandler);
            ViewHelper.setClickListenerSafe(view, clickHandler);
        }

        /**
         * Never returns null: without an app, an empty AppData is returned.
         */
        @Override
        public AppData getTrackApp() {
            return appData == null ? new AppData() : appData;
        }
    }
}
