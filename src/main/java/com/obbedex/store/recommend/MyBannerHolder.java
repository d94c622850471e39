/*
 * Binds a list of banners to a carousel and to a separate indicator list, keeps the two in step,
 * and sends click and exposure events. Page changes come from the carousel into onPageSelected,
 * which moves the indicator and times how long the previous page stayed. Taps on an indicator row
 * go back through the adapter's listener to selectPage. bindBanners resets the shared state:
 * currentPosition, lastSwitchTime and exposedPositions. Each exposure is sent at most once per
 * position until that set is cleared by a rebind or by the holder turning invisible.
 */
package com.obbedex.store.recommend;

import android.graphics.Rect;
import android.net.Uri;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obbedex.store.R;
import com.obbedex.store.base.AppDetailNavigator;
import com.obbedex.store.data.Banner;
import com.obbedex.store.recommend.banner.BannerAdapter;
import com.obbedex.store.recommend.banner.BannerIndicator;
import com.obbedex.store.recommend.banner.OnBannerSelectListener;
import com.obbedex.store.track.Tracker;

import app.install.track.InstallTracker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holder for the banner carousel and its indicator list. It forwards page changes to the indicator
 * and reports clicks and exposures to InstallTracker.
 */
public class MyBannerHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
        MyBannerView.PageChangeListener {
    @BindView(R.id.banner)
    MyBannerView mBannerView;

    @BindView(R.id.banner_indicator)
    BannerIndicator indicator;

    BannerAdapter adapter;

    List<Banner> banners;

    /**
     * Real index of the page shown last. It is -1 until bindBanners reads it from the carousel.
     */
    int currentPosition = -1;

    /**
     * Time in milliseconds when currentPosition was last set. trackExposure uses it to measure how
     * long that page stayed.
     */
    long lastSwitchTime;

    /**
     * Maps a banner index to 1 once its exposure has been sent. A missing key reads as 0, which
     * means not sent yet.
     */
    SparseIntArray exposedPositions = new SparseIntArray(3);

    /**
     * Reused buffer for the carousel's on-screen bounds, so each visibility check allocates
     * nothing.
     */
    Rect visibleRect = new Rect();

    public MyBannerHolder(LayoutInflater inflater, ViewGroup parent, Fragment fragment) {
        super(inflater.inflate(R.layout.my_banner, parent, false));
        ButterKnife.bind(this, itemView);
        mBannerView.setOnClickListener(this);
        mBannerView.setOnPageChangeListener(this);
        mBannerView.setFragment(fragment);
    }

    public void bindBanners(List<Banner> bannerList) {
        // Only the first non-empty list is taken. Later calls return here and keep the original
        // banners, just as MyBannerView.setBanners ignores them.
        if (banners != null && banners.size() > 0) {
            return;
        }
        banners = bannerList;
        mBannerView.setBanners(bannerList);
        int size = bannerList == null ? 0 : bannerList.size();
        if (size > 0) {
            if (adapter == null) {
                adapter = new BannerAdapter();
            }
            adapter.setData(bannerList);
            // Tapping an indicator row scrolls the carousel to that page.
            adapter.setOnBannerSelectListener(new OnBannerSelectListener() {
                @Override
                public void onBannerSelected(int position) {
                    mBannerView.selectPage(position);
                }
            });
            indicator.setLayoutManager(new LinearLayoutManager(indicator.getContext()));
            indicator.setAdapter(adapter);
        }
        // Starts the first page's timer now and forgets exposures recorded before this bind.
        currentPosition = mBannerView.getCurrent();
        lastSwitchTime = System.currentTimeMillis();
        exposedPositions.clear();
    }

    @Override
    public void onClick(View view) {
        int current = mBannerView.getCurrent();
        int id = view.getId();
        // getCurrent returns -1 when there are no banners, so a tap on an empty carousel does
        // nothing.
        if (current > -1) {
            Banner banner = mBannerView.getBanners().get(current);
            String link = banner.getUrl();
            // Events report positions 1-based, so the first banner is sent as 1.
            int position = current + 1;
            if (link != null) {
                HashMap<String, String> params = new HashMap<>(2);
                params.put("banner标题", banner.getTitle());
                params.put("位置", Integer.toString(position));
                AppDetailNavigator.gotoUri(view.getContext(), Uri.parse(link), "Banner", params);
            }
            InstallTracker.sendEvent("点击Banner", buildTrackParams(banner, position));

            // With isSwitch false, the exposure counts only if the page has been shown for less
            // than the exposure duration, and visibility is not checked.
            trackExposure(current, false, false);
        }
    }


    @Override
    public void onPageSelected(int position) {
        // Only a real change checks the page being left. With isSwitch true, that page counts only
        // if it stayed at least the exposure duration and enough of the carousel was on screen.
        if (position != currentPosition) {
            trackExposure(currentPosition, true, true);
        }

        Log.d("onPageChanged", "onPageChanged: " + position);
        indicator.setSelectedItem(position);
        currentPosition = position;
        // Restarts the timer for the new page. The next switch or click measures from here.
        lastSwitchTime = System.currentTimeMillis();
    }

    public void setVisibleState(boolean visible) {
        if (visible) {
            mBannerView.startAutoScroll();
        } else {
            mBannerView.stopAutoScroll();
            // Clearing lets each banner be reported again the next time the carousel becomes
            // visible.
            exposedPositions.clear();
        }
    }

    /**
     * Sends one exposure event for position unless one was already sent. The timing rule depends
     * on isSwitch. Example with a 1000 ms duration: a switch after 600 ms returns early, while a
     * click after 600 ms goes on.
     */
    private void trackExposure(int position, boolean isSwitch, boolean checkVisible) {
        long elapsed = System.currentTimeMillis() - lastSwitchTime;
        if (isSwitch && elapsed < Tracker.exposureDuration
                || !isSwitch && elapsed >= Tracker.exposureDuration) {
            return;
        }

        Banner banner = banners.get(position);
        if (exposedPositions.get(position) == 0) {
            boolean isExposed = false;
            if (checkVisible) {
                if (mBannerView.getGlobalVisibleRect(visibleRect)) {
                    // Share of the carousel's height that is on screen. A height of 0 is replaced
                    // by 1 to avoid dividing by zero. Example: 150 visible of 300 gives 0.5, which
                    // counts only if it reaches the threshold.
                    float ratio = (float) visibleRect.height()
                            / (mBannerView.getHeight() == 0 ? 1 : mBannerView.getHeight());
                    if (ratio >= com.tmall.wireless.viewtracker.internal.globals.GlobalsContext.dimThreshold) {
                        isExposed = true;
                    }
                }
            } else {
                isExposed = true;
            }

            if (isExposed) {
                exposedPositions.put(position, 1);
                InstallTracker.sendEvent("曝光", buildTrackParams(banner, position + 1));
            }
        }
    }

    /**
     * Callers pass position already 1-based.
     */
    private Map<String, String> buildTrackParams(Banner banner, int position) {
        HashMap<String, String> params = new HashMap<>(3);
        params.put("所在", "Banner");
        params.put("banner标题", banner.getTitle());
        params.put("位置", Integer.toString(position));
        return params;
    }
}
