/*
 * Holds the article section of an app detail page: a horizontal, page-snapping list of articles
 * above a WebView. initViews routes the ArticleAdapter's (id, url) callback to loadUrl, which
 * loads the URL through the WebViewBridge. bindData appends items and posts a page-arrow update
 * with the new count. scrollToItem and scrollToDefault bring an article into full view and click
 * its row. reset clears the list and stops the web view so the holder can be reused.
 */
package app.detail;

import web.bridge.WebViewBridge;

import androidx.recyclerview.widget.PagerSnapHelper;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obbedex.store.R;
import com.obbedex.store.appdetail.AppDetailFragment;
import com.obbedex.store.recommend.view.PageArrowView;
import com.obbedex.store.user.login.ViewHelper;
import com.obbedex.store.util.TextStrokeUtils;
import com.obbedex.store.view.PageArrowPresenter;
import com.obbedex.store.web.wrap.WebViewEx;

import app.article.ArticleAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.recommend.SpaceItemDecoration;

public class AppDetailSectionViewHolder extends RecyclerView.ViewHolder {

    private final AppDetailFragment fragment;
    private RecyclerView recyclerView;
    private WebViewEx webView;
    private WebViewBridge webContent;
    private PageArrowView arrowView;
    private PageArrowPresenter scrollController;

    /**
     * Returns null when the list view is missing or its adapter is not an ArticleAdapter, so every
     * caller checks the result before use.
     */
    @Nullable
    private ArticleAdapter getDetailAdapter() {
        if (recyclerView == null) return null;
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter instanceof ArticleAdapter) {
            return (ArticleAdapter) adapter;
        }
        return null;
    }

    public AppDetailSectionViewHolder(LayoutInflater inflater, ViewGroup parent, AppDetailFragment fragment) {
        super(inflater.inflate(R.layout.app_detail_section, parent, false));

        this.fragment = fragment;
        // This call must stay after the fragment assignment, because initViews passes fragment to
        // the ArticleAdapter it creates.
        initViews(itemView, parent.getContext());
    }

    private void initViews(View view, Context context) {
        // iconSize stays 0 when the context or its resources are missing. The value serves both as
        // the adapter's icon size and as the gap between items.
        int iconSize = 0;
        if (view == null) return;

        TextView title = view.findViewById(R.id.title);
        recyclerView = view.findViewById(R.id.recyclerView);
        arrowView = view.findViewById(R.id.arrow);
        webView = view.findViewById(R.id.webView);
        TextStrokeUtils.setMediumStroke(title);

        if (context != null) {
            Resources resources = context.getResources();
            if (resources != null) {
                iconSize = resources.getDimensionPixelSize(R.dimen.item_icon_size);
            }
        }

        ArticleAdapter adapter = new ArticleAdapter(fragment, iconSize, false);
        adapter.setListener((id, url) -> {loadUrl(id, url);});
        if (recyclerView != null) {
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));

            // iconSize is reassigned above, so the anonymous class cannot capture it. itemMargin
            // is an effectively final copy that it can capture.
            int itemMargin = iconSize;
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                private final int spacing;
                {
                    spacing = itemMargin;
                }

                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    try {
                        RecyclerView.Adapter parentAdapter = parent.getAdapter();
                        if (parentAdapter == null) return;
                        // Only the last item gets no right gap, so the list ends flush. With 3
                        // items, positions 0 and 1 get spacing and position 2 gets 0. A negative
                        // position, such as a view not yet bound, also gets spacing.
                        int pos = SpaceItemDecoration.getChildPosition(view, parent);
                        if (pos >= 0 && pos == parentAdapter.getItemCount() - 1) {
                            outRect.right = 0;
                        } else {
                            outRect.right = spacing;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            // The snap helper makes a fling settle on a single item instead of stopping part-way
            // between items.
            PagerSnapHelper pagerSnapHelper = new PagerSnapHelper();
            pagerSnapHelper.attachToRecyclerView(recyclerView);
        }

        if (recyclerView != null && arrowView != null) {
            scrollController = new PageArrowPresenter(recyclerView, arrowView, 4);
        }

        // Settings are fixed here, once: pages fit the viewport at 80% text size, media may
        // autoplay, and JavaScript stays off. Background color 0 is fully transparent ARGB.
        if (webView != null) {
            WebSettings settings = webView.getSettings();
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setTextZoom(80);
            settings.setMediaPlaybackRequiresUserGesture(false);
            settings.setJavaScriptEnabled(false);
            webView.setBackgroundColor(0);

            webContent = new WebViewBridge(webView, "文章", "应用详情");
            webContent.attachDelegate(null, true, null);
        }
    }

    private void updateArrow(int itemCount) {
        if (scrollController != null) {
            scrollController.updateItemCount(itemCount);
        }
    }

    private void refreshWebLayout() {
        if (webView != null) {
            webView.requestLayout();
        }
    }

    /**
     * When the bridge exists, it does the loading. Otherwise the page is loaded directly with the
     * "cv" header after clearing history. In both cases a relayout is posted, so it runs after
     * this call returns.
     */
    private void loadUrl(int id, String url) {
        if (webView != null) {
            WebViewBridge bridge = webContent;
            if (bridge != null) {
                bridge.loadUrl(url);
            } else {
                webView.clearHistory();
                Map<String, String> hdrs = new HashMap<>();
                hdrs.put("cv", String.valueOf(1004));
                webView.loadUrl(url, hdrs);
                com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop.loadUrl(webView, url, hdrs);
            }
            webView.post(this::refreshWebLayout);
        }
    }

    /**
     * The item count is read right after appending. The arrow update is posted so it runs after
     * the RecyclerView has taken in the new items.
     */
    public void bindData(List dataList, boolean autoSelect) {
        try {
            ArticleAdapter adapter = getDetailAdapter();
            if (adapter != null) {
                adapter.appendItems(dataList, autoSelect);
                int size = adapter.getItemCount();
                RecyclerView rv = recyclerView;
                if (rv != null) {
                    rv.post(() -> {updateArrow(size);});
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Clears the items only when the list exists, hides the arrow, and stops any page load so a
     * reused holder starts empty. Exceptions are printed and swallowed.
     */
    public void reset() {
        try {
            ArticleAdapter adapter = getDetailAdapter();
            if (recyclerView != null && adapter != null) {
                adapter.clear();
            }
            ViewHelper.setVisibilitySafe(arrowView, View.GONE);
            if (webView != null) {
                webView.clearHistory();
                webView.stopLoading();
                webView.requestLayout();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * True only when the adapter can find the id. A missing adapter gives false.
     */
    public boolean containsItem(int id) {
        ArticleAdapter adapter = getDetailAdapter();
        return adapter != null && adapter.indexOfArticle(id) >= 0;
    }

    /**
     * The result depends on whether a selection exists, not on the item count. A selected id of 0
     * or less counts as none.
     */
    public boolean hasItems() {
        ArticleAdapter adapter = getDetailAdapter();
        if (adapter == null) return false;
        return adapter.getSelectedId() > 0;
    }

    /**
     * Cleared while a scroll-and-click is pending, so a second call does nothing until the click
     * happens in view or the scroll listener sees the idle state.
     */
    private boolean scrollEnabled = true;
    public void scrollToItem(final int id) {
        if (recyclerView == null) return;

        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (!(lm instanceof LinearLayoutManager)) return;
        final LinearLayoutManager layoutManager = (LinearLayoutManager) lm;

        ArticleAdapter adapter = getDetailAdapter();
        if (adapter == null) return;
        final int position = adapter.indexOfArticle(id);
        // Only completely visible positions count. A partly shown item is scrolled to first. When
        // nothing is fully visible, both values are -1 and the scroll path is taken. For example,
        // with positions 2 to 4 visible, position 3 is clicked at once and position 6 is scrolled
        // to.
        final int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
        final int lastVisible = layoutManager.findLastCompletelyVisibleItemPosition();

        if (position >= 0 && scrollEnabled) {
            scrollEnabled = false;
            if (position >= firstVisible && position <= lastVisible) {
                View targetView = layoutManager.findViewByPosition(position);
                if (targetView != null) {
                    targetView.performClick();
                    scrollEnabled = true;
                }
            } else {
                // The listener is added before the smooth scroll starts, so it sees the idle state
                // at the end of that scroll. It removes itself on the first idle state, so it
                // fires once.
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            AppDetailSectionViewHolder.this.recyclerView.removeOnScrollListener(this);
                            RecyclerView.LayoutManager innerLm = AppDetailSectionViewHolder.this.recyclerView.getLayoutManager();
                            if (!(innerLm instanceof LinearLayoutManager)) return;
                            LinearLayoutManager lm2 = (LinearLayoutManager) innerLm;
                            View targetView = lm2.findViewByPosition(position);
                            if (targetView != null) {
                                targetView.performClick();
                            }
                            scrollEnabled = true;
                        }
                    }
                });
                recyclerView.smoothScrollToPosition(position);
            }
        }
    }

    /**
     * Acts only when nothing is selected yet. It then scrolls to and clicks the first article,
     * provided that article's id is positive.
     */
    public void scrollToDefault() {
        ArticleAdapter adapter = getDetailAdapter();
        if (adapter == null) return;
        if (adapter.getSelectedId() > 0) return;

        int id = adapter.getFirstArticleId();
        if (id > 0)
            scrollToItem(id);
    }
}
