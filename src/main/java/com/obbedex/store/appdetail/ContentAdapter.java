/*
 * Serves the two pages of the app detail pager. Page 0 is an introduction page with screenshots, a
 * foldable description and recommended apps. Page 1 is a web view that loads a URL and exists only
 * when that URL is non-empty. setData stores the app and URL and notifies the pager, and because
 * getItemPosition returns POSITION_NONE the pager asks for its pages again. instantiateItem builds
 * each page view once, keeps it in a field, and refreshes it on later calls. Tags on each view
 * record which AppData it last showed, so repeated instantiation skips work that is already done,
 * and release tears down the web view and clears the data.
 */
package com.obbedex.store.appdetail;

import android.content.res.Resources;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obbedex.store.App;
import com.obbedex.store.R;
import com.obbedex.store.data.AppData;
import com.obbedex.store.track.ExposureTracker;
import com.obbedex.store.util.ImageLoader;
import com.obbedex.store.view.ArrowClickListener;
import com.obbedex.store.view.ArrowScrollController;
import com.obbedex.store.view.CommonTabLayout;
import com.obbedex.store.view.DetailWebView;

import java.util.List;

public class ContentAdapter extends PagerAdapter implements View.OnClickListener {
    private final int pageCount = 2;
    /**
     * View tag keys. tagAppKey stores the AppData object last bound into a page, and tagDetailKey
     * stores a Boolean telling whether that binding had real content, meaning an intro or a URL.
     */
    private final int tagAppKey = R.id.tag_app, tagDetailKey = R.id.tag_detail;

    @BindView(R.id.rv_snapshot)
    RecyclerView mSnapshotRv;
    @BindView(R.id.iv_previous)
    ImageView mPreviousIv;
    @BindView(R.id.iv_next)
    ImageView mNextIv;
    @BindView(R.id.tv_desc)
    TextView mDescTv;
    @BindView(R.id.iv_unfold)
    ImageView mUnfolderIv;
    @BindView(R.id.tl_more)
    CommonTabLayout mCommonTabLayout;
    @BindView(R.id.gv_ref_apps)
    GridView mRefAppsGv;

    private AppDetailFragment detailFragment;

    private View contentView;
    private WebView webView;
    private AppData appData;
    private String url;

    /**
     * Kept so updateAppContent can pass it to ImageLoader.loadSnapshots together with the
     * screenshot list on every rebind.
     */
    ArrowScrollController snapshotScroller;


    public ContentAdapter(AppDetailFragment fragment) {
        this.detailFragment = fragment;
    }

    @Override
    public int getCount() {
        // A null or empty URL gives only the introduction page; any non-empty URL adds the web
        // page, for a count of 2.
        return TextUtils.isEmpty(url) ? 1 : pageCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    // Always recreate pages so that a changed page count is picked up
    @Override
    public int getItemPosition(Object object) {
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Position 0 gets the game introduction title, and any other position gets the editor
        // review title.
        return App.getInstance().getString(position == 0 ? R.string.game_introduce : R.string.estimate_by_editor);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view;
        // The same cached View object comes back for a position on every call, which is what
        // isViewFromObject's identity check relies on.
        if (position == 0) {
            if (contentView == null) {
                initContentView(container);
            }
            updateAppContent();
            view = contentView;
        } else {
            if (webView == null) {
                initWebView(container);
            }
            updateWebContent();
            view = webView;
        }
        view.setTag(R.id.my_pos, position);
        // destroyItem usually leaves the cached view attached, and adding a view that already has
        // a parent throws IllegalStateException, so it is added only when detached.
        if (view.getParent() == null) {
            container.addView(view);
        }
        return view;
    }

    private void initContentView(ViewGroup container) {
        contentView = LayoutInflater.from(container.getContext())
                .inflate(R.layout.layout_app_content, container, false);
        Resources res = container.getResources();
        // Must run before the field uses below, because it fills the @BindView fields from
        // contentView through ContentAdapter_ViewBinding.
        ButterKnife.bind(this, contentView);
        mCommonTabLayout.appendTab(mCommonTabLayout.createTab().setTitle(R.string.more_recommended));
        LinearLayoutManager layoutManager = new LinearLayoutManager(container.getContext(),
                LinearLayoutManager.HORIZONTAL, false);
        mSnapshotRv.setLayoutManager(layoutManager);
        mSnapshotRv.addItemDecoration(new SpacingDecoration(res.getDimensionPixelSize(R.dimen.spacing_snapshot)));
        mSnapshotRv.setAdapter(new SnapshotAdapter(detailFragment));
        // The scroll controller gets the same arrow views as the click listener on the next lines,
        // and it is saved in snapshotScroller so later rebinds can reach it.
        mSnapshotRv.addOnScrollListener(snapshotScroller = new ArrowScrollController(layoutManager, mPreviousIv, mNextIv));
        ArrowClickListener l = new ArrowClickListener(mSnapshotRv, mPreviousIv, mNextIv);
        mPreviousIv.setOnClickListener(l);
        mNextIv.setOnClickListener(l);
        RefAppsAdapter adapter = new RefAppsAdapter(detailFragment);
        mRefAppsGv.setAdapter(adapter);
        // Registers the recommendation grid and its adapter with ExposureTracker under the
        // fragment's page name.
        ExposureTracker.attach(mRefAppsGv, adapter, detailFragment.getPageName(), true);
    }

    private void initWebView(ViewGroup container) {
        webView = new DetailWebView(container.getContext());
        WebSettings settings = webView.getSettings();
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // Page text is drawn at 80 percent of its default size.
        settings.setTextZoom(80);
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // setMediaPlaybackRequiresUserGesture exists only from API 17, so older devices skip the
        // call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            settings.setMediaPlaybackRequiresUserGesture(false);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView1, String s) {
                super.onPageFinished(webView1, s);
                // The outer webView field is used here instead of the callback argument. A new
                // layout is requested after the page finishes and after each resource load, so the
                // view is measured again as content arrives.
                webView.requestLayout();
            }

            @Override
            public void onLoadResource(WebView webView1, String s) {
                super.onLoadResource(webView1, s);
                webView.requestLayout();
            }
        });
        webView.setWebChromeClient(new WebChromeClient());
    }

    private void updateAppContent() {
        // Nothing can be bound before the view exists or before setData has supplied an app;
        // instantiateItem still returns the unfilled view.
        if (contentView == null || appData == null) {
            return;
        }
        // Skip rebinding when this app's details are already shown
        if (contentView.getTag(tagAppKey) == appData) {
            // For the same AppData object, matched by identity, the work is skipped when it still
            // has no intro, or when the last binding already had one. It rebinds only when the
            // object changed, or when the same object has since gained an intro.
            if (appData.getIntro() == null) {
                return;
            }
            Object obj = contentView.getTag(tagDetailKey);
            if (obj instanceof Boolean && (Boolean) obj) {
                return;
            }
        }

        // Clears any earlier two-line limit so updateDescFold sees the full line count of the new
        // text once it has been laid out.
        mDescTv.setMaxLines(Integer.MAX_VALUE);
        mDescTv.setText(appData.getIntro());
        // updateDescFold depends on getLineCount, which has no laid-out text to count until after
        // this pass, so the call is posted rather than made directly.
        mDescTv.post(this::updateDescFold);
        // Clicks on the fold arrow reach this adapter's onClick, which calls toggleDescFold.
        mUnfolderIv.setOnClickListener(this);

        ImageLoader.loadSnapshots(mSnapshotRv, appData.getPreviews(), snapshotScroller);

        List<AppData> refList = appData.getRecommendApps();
        // With no recommendations, both the More tab header and the grid are hidden. Otherwise the
        // RefAppsAdapter installed in initContentView receives the app id and the list.
        if (refList == null || appData.getRecommendApps().isEmpty()) {
            mCommonTabLayout.setVisibility(View.GONE);
            mRefAppsGv.setVisibility(View.GONE);
        } else {
            RefAppsAdapter adapter = (RefAppsAdapter) mRefAppsGv.getAdapter();
            adapter.setData(appData.getAppId(), appData.getRecommendApps());
            mCommonTabLayout.setVisibility(View.VISIBLE);
            mRefAppsGv.setVisibility(View.VISIBLE);
        }

        // These tags feed the skip check at the top of this method on the next instantiateItem
        // call.
        contentView.setTag(tagAppKey, appData);
        contentView.setTag(tagDetailKey, appData.getIntro() != null);
    }

    private void updateWebContent() {
        if (webView == null || appData == null) {
            return;
        }
        // Skip reloading when this app's page is already loaded
        if (webView.getTag(tagAppKey) == appData) {
            // This follows the same skip rule as updateAppContent, with the URL in place of the
            // intro.
            if (url == null) {
                return;
            }
            Object obj = webView.getTag(tagDetailKey);
            if (obj instanceof Boolean && (Boolean) obj) {
                return;
            }
        }

        // Reached when the app object changed, or when the last load for the same app was recorded
        // as having no URL.
        webView.loadUrl(url);

        webView.setTag(tagAppKey, appData);
        webView.setTag(tagDetailKey, url != null);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The only view removed is the web page, and only once the URL is empty and the count has
        // dropped to 1. The intro page and a still-valid web page stay attached so instantiateItem
        // can reuse them.
        if (position == 1 && TextUtils.isEmpty(url)) {
            container.removeView((View) object);
        }
    }

    /**
     * Both values are replaced together. Combined with POSITION_NONE, the notification makes the
     * pager call instantiateItem again, which refreshes the cached views against the new app.
     */
    public void setData(AppData data, String url) {
        this.appData = data;
        this.url = url;
        notifyDataSetChanged();
    }

    /**
     * Clearing the data drops the count to 1. The web view is then detached from its parent,
     * unhooked from its clients and destroyed, and a later page 1 would build a fresh one. Any
     * Throwable raised during teardown is printed and not rethrown.
     */
    public void release() {
        appData = null;
        url = null;
        if (webView != null) {
            try {
                ViewParent parent = webView.getParent();
                if (parent != null) {
                    ((ViewGroup) parent).removeView(webView);
                }
                webView.setWebChromeClient(null);
                webView.setWebViewClient(null);
                webView.stopLoading();
                webView.setTag(null);
                webView.removeAllViews();
                webView.clearHistory();
                webView.clearView();
                webView.destroy();
                webView = null;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        toggleDescFold();
    }

    private void updateDescFold() {
        // More than two laid-out lines means the text is folded. For example, 5 lines show the
        // arrow at rotation 0 and clamp the text to 2 lines; 2 lines hide the arrow.
        boolean fold = mDescTv.getLineCount() > 2;
        mUnfolderIv.setVisibility(fold ? View.VISIBLE : View.GONE);
        mUnfolderIv.setRotation(fold ? 0 : 180);
        if (fold) {
            mDescTv.setMaxLines(2);
        }
    }

    private void toggleDescFold() {
        // A max of Integer.MAX_VALUE means the text is expanded, so a click folds it to 2 lines
        // with the arrow at 0. Otherwise the click expands it and turns the arrow to 180.
        boolean fold = mDescTv.getMaxLines() == Integer.MAX_VALUE;
        mDescTv.setMaxLines(fold ? 2 : Integer.MAX_VALUE);
        mUnfolderIv.setRotation(fold ? 0 : 180);
    }
}
