/*
 * Shows a floating screen with a list of tabs on the left and a web view that loads the page of
 * the chosen tab. onCreate builds a presenter if there is none. onCreateView builds the views,
 * wires the adapter, attaches the web view and its bridge, asks the presenter for the tab list and
 * registers with EventBus. When the list arrives through showActivityCenterResult, the first entry
 * is selected: it is highlighted in the adapter, its URL is loaded and a tab-click event is
 * tracked. App and package updates from the bus or the presenter are passed to the page through
 * the bridge, and onDestroyView undoes the registration and web view setup.
 */
package com.obbedex.store.web.activityCenter;

import web.bridge.WebViewBridge;

import app.install.track.SensorTrackHelper;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.fragment.app.FragmentActivity;

import app.recommend.SpaceItemDecoration;

import com.obbedex.store.StoreManager;
import com.obbedex.store.MainActivity;
import com.obbedex.store.R;
import com.obbedex.store.WebViewHandler;
import com.obbedex.store.base.BaseFloatFragment;
import com.obbedex.store.data.AppData;
import com.obbedex.store.data.PkgData;
import com.obbedex.store.user.login.ViewHelper;
import com.obbedex.store.web.wrap.WebViewEx;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import event.CardEvent;

public class ActivityCenterFragment extends BaseFloatFragment<ActivityCenterContract.Presenter> implements ActivityCenterContract.View {

    private RecyclerView leftNavigatorContentRv;

    private WebViewEx webViewEx;
    private WebViewBridge webViewController;

    /**
     * Time of the last accepted selection; 0 means none yet, so the first selection always passes
     * the time check.
     */
    private long selectActivityCenterMills = 0;

    /**
     * Asks MainActivity to clear the floating fragments under this class name. It does nothing
     * without a context or with another host type, and any exception is printed rather than
     * rethrown.
     */
    private void goBack() {
        try {
            Context context = getContext();
            if (context == null) {
                return;
            }
            FragmentActivity activity = getActivity();
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).clearFloatFragments(this.getClass().getName(), true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reached both from a row tap and from showActivityCenterResult. The order is: highlight in
     * the adapter, load the page, then track the event.
     */
    private void selectActivityCenterItem(ActivityCenterItem activityCenterItem, int position) {
        if (activityCenterItem == null) {
            return;
        }
        long currentMills = System.currentTimeMillis();
        // Ignore selections made within 500 ms of the previous one
        if (selectActivityCenterMills != 0) {
            // For example, with the last accepted selection at 1000 ms, a call at 1300 ms gives
            // 300 and is dropped, while a call at 1600 ms gives 600 and passes. Dropped calls do
            // not move the timestamp.
            long differenceMills = currentMills - selectActivityCenterMills;
            if (differenceMills < 500) {
                return;
            }
        }
        // Stored before the list null check, so even a call that stops at that check starts a new
        // 500 ms window.
        selectActivityCenterMills = currentMills;
        if (leftNavigatorContentRv == null) {
            return;
        }
        RecyclerView.Adapter adapter = leftNavigatorContentRv.getAdapter();
        if (adapter instanceof ActivityCenterAdapter) {
            ((ActivityCenterAdapter) adapter).selectActivityCenterItem(activityCenterItem);
        }
        // A null URL leaves the current page loaded, even though the adapter has already
        // highlighted the new tab.
        selectActivityCenterWebUrl(activityCenterItem.getWebUrl());
        SensorTrackHelper.trackEvent("TabClick",
                SensorTrackHelper.buildTriplePropJson(
                        "click_at", "活动中心",
                        "tab_name", activityCenterItem.getTitle(),
                        "position", position
                ));
    }

    private void selectActivityCenterWebUrl(String webUrl) {
        if (webUrl == null) {
            return;
        }
        if (webViewController != null) {
            webViewController.loadUrl(webUrl);
        }
    }

    @Override
    public String getScreenTitle() {
        return "活动中心";
    }

    /**
     * An existing web view is reused, but a new bridge is built and bound to the presenter on
     * every call.
     */
    public void initWebView(FrameLayout webContainer) {
        if (webContainer == null) {
            return;
        }
        if (webViewEx == null) {
            webViewEx = WebViewHandler.attachWebView(webContainer);
        }
        webViewEx.setBackgroundColor(Color.TRANSPARENT);
        webViewController = new WebViewBridge(webViewEx, "活动中心", "活动中心");
        webViewController.attachDelegate(mPresenter, false, getClass().getName());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mPresenter == null) {
            // The new instance is not assigned here; onCreateView checks mPresenter again before
            // requesting the list.
            new ActivityCenterPresenter(StoreManager.getAppComponent(), this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_activity_center, container, false);
        View topView = rootView.findViewById(R.id.fragment_activity_center_top);
        TextView backView = rootView.findViewById(R.id.fragment_activity_center_back);
        leftNavigatorContentRv = rootView.findViewById(R.id.fragment_activity_center_navigator_item_left_content);
        FrameLayout webContainer = rootView.findViewById(R.id.fragment_activity_center_web_container);

        Context context = getContext();
        Resources resources = null;
        if (context != null) {
            resources = context.getResources();
        }

        if (topView != null && resources != null) {
            int color = ResourcesCompat.getColor(resources, R.color.blue, null);
            topView.setBackgroundColor(color);
            ViewHelper.applyOutline(topView, resources, -1, 0, 20);
        }

        if (backView != null) {
            if (resources != null) {
                Drawable drawable = ResourcesCompat.getDrawable(resources, R.drawable.icon_document_back, null);
                if (drawable != null) {
                    // The size is set explicitly because setCompoundDrawables draws the drawable
                    // with its own bounds, which are otherwise unset.
                    int iconWidth = resources.getDimensionPixelSize(R.dimen.dp_24);
                    int iconHeight = resources.getDimensionPixelSize(R.dimen.dp_15);
                    drawable.setBounds(0, 0, iconWidth, iconHeight);
                    backView.setCompoundDrawablePadding(resources.getDimensionPixelSize(R.dimen.dp_8));
                    backView.setCompoundDrawables(drawable, null, null, null);
                }
            }
            // The finally block tracks the click after goBack, however goBack ends.
            backView.setOnClickListener(v -> {
                try {
                    goBack();
                } finally {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }

        if (leftNavigatorContentRv != null) {
            leftNavigatorContentRv.setLayoutManager(new LinearLayoutManager(context));
            // Row taps go through selectActivityCenterItem, so they are subject to its 500 ms
            // check.
            ActivityCenterAdapter adapter = new ActivityCenterAdapter((item, position) -> selectActivityCenterItem(item, position));
            leftNavigatorContentRv.setAdapter(adapter);
            if (resources != null) {
                // Integer division drops the remainder; for example, a 63 px size gives 31.
                int height = resources.getDimensionPixelSize(R.dimen.dp_42) / 2;
                leftNavigatorContentRv.addItemDecoration(new SpaceItemDecoration(0, height, 0, height));
            }
        }

        // Attached before the list request, so the bridge exists when the first entry's URL is
        // loaded; otherwise selectActivityCenterWebUrl would skip the load.
        initWebView(webContainer);

        if (mPresenter != null) {
            mPresenter.getActivityCenterResult();
        }

        // Paired with the unregister in onDestroyView, so each created view registers once.
        EventBus.getDefault().register(this);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        // The bridge is destroyed before the web view is recycled, and both fields are cleared, so
        // a later initWebView attaches a fresh web view.
        if (webViewController != null) {
            webViewController.destroyWebView(false);
            webViewController = null;
        }
        WebViewHandler.recycleWebView(webViewEx);
        webViewEx = null;
        // Shows the banner again, undoing the hide done in onResume.
        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).setBannerVisible(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CardEvent event) {
        if (webViewController != null) {
            webViewController.sendCookies(event);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).setBannerVisible(false);
        }
    }

    @Override
    public void showActivityCenterResult(List<ActivityCenterItem> result) {
        if (leftNavigatorContentRv == null) {
            return;
        }
        // The first entry is always chosen.
        int position = 0;
        {
            RecyclerView.Adapter adapter = leftNavigatorContentRv.getAdapter();
            if (adapter instanceof ActivityCenterAdapter) {
                ((ActivityCenterAdapter) adapter).setData(result);
            }
        }
        // With a null or empty result, the list is cleared and nothing is selected, so the web
        // view keeps its page. A first-entry selection that comes within 500 ms of a tap is
        // dropped by the time check.
        if (result != null && !result.isEmpty()) {
            ActivityCenterItem item = result.get(0);
            selectActivityCenterItem(item, position);
        }
    }

    @Override
    public void showAppDetailByWeb(AppData data) {
        if (data == null) {
            return;
        }
        if (webViewController != null) {
            webViewController.sendPkgStatus(data);
        }
    }

    @Override
    public void showAppDetailToClickByWeb(AppData data) {
        if (data == null) {
            return;
        }
        if (webViewController != null) {
            webViewController.openAppDetail(data);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AppData data) {
        if (data == null) {
            return;
        }
        if (webViewController != null) {
            webViewController.sendPkgStatus(data);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PkgData pkgEvent) {
        if (pkgEvent == null) {
            return;
        }
        if (webViewController != null) {
            webViewController.sendPkgStatus(pkgEvent.getAppData());
        }
    }
}
