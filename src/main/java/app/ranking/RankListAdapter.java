/*
 * Drives a paged ranking list in a RecyclerView. The first loaded app fills a top banner, the
 * remaining apps become numbered rank rows framed by two spacer rows above and two below, and a
 * footer closes the list. The footer's load-more callback calls loadNextPage, which asks the
 * presenter for the first page or for the page after the last loaded app id. setData takes each
 * page's result, appends it, clears the loading flag and notifies the list. Item count, view types
 * and the position-to-item mapping in onBindViewHolder all derive from the same list size, so they
 * must change together.
 */
package app.ranking;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.obbedex.store.R;
import com.obbedex.store.base.AppDetailNavigator;
import com.obbedex.store.base.TrackedAppClickHandler;
import com.obbedex.store.data.AppData;
import com.obbedex.store.data.RankGameData;
import com.obbedex.store.data.RankingInfo;
import com.obbedex.store.user.login.ViewHelper;
import com.obbedex.store.util.AppViewUtils;
import com.obbedex.store.util.ImageLoadUtil;
import com.obbedex.store.view.AppButton;
import com.obbedex.store.view.ExposureAdapter;
import com.obbedex.store.view.ExposureViewHolder;
import com.obbedex.store.view.LabelView;
import com.obbedex.store.view.RecommendViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RankListAdapter extends ExposureAdapter {
    /**
     * View types. SPACER_2 marks the two spacers right after the banner and SPACER_4 the two
     * before the footer, matching the boolean that onCreateViewHolder passes to SpacerHolder.
     */
    private static final int VIEW_TYPE_TOP_BANNER = 1;
    private static final int VIEW_TYPE_RANK_ITEM = 2;
    private static final int VIEW_TYPE_FOOTER = 3;
    private static final int VIEW_TYPE_SPACER_2 = 4;
    private static final int VIEW_TYPE_SPACER_4 = 5;

    private final GameRankPresenter loader;
    private final int category;
    /**
     * Apps in load order, cast to AppData when read. Index 0 goes to the banner and never to a
     * rank row, and the last element's app id is the paging cursor.
     */
    private final List items = new ArrayList();
    private String title;
    /**
     * True from a page request until setData runs, so loadNextPage issues no second request
     * meanwhile; the footer also displays it.
     */
    private boolean loading;
    /**
     * Starts true so the first request can go out. setData sets it from each response, and once it
     * is false loadNextPage does nothing.
     */
    private boolean hasMore = true;
    /**
     * Tint for the badges and numbers of the first three ranks, handed to bindRank.
     */
    private final int rankColor;

    public RankListAdapter(int category, int rankColor, GameRankPresenter loader) {
        this.loader = loader;
        this.category = category;
        this.rankColor = rankColor;
    }

    /**
     * Requests the next page unless there is no loader, no more data, or a request already
     * pending. With no apps yet, lastId stays 0 and the first page is requested; otherwise the
     * last app's id is sent, e.g. apps with ids 5, 9, 12 give loadMoreRanking(category, 12).
     */
    private void loadNextPage() {
        if (loader == null || !hasMore || loading) {
            return;
        }
        int count = this.
                items.size();
        int lastId = 0;
        if (count > 0) {
            // the last loaded app's id is the last_id for the next page
            lastId = ((AppData) this.
                    items.get(count - 1)).
                    getAppId();
        }
        // Set before the presenter call so a repeated footer trigger during the request is ignored
        // and a footer rebind shows the loading state.
        loading = true;
        if (lastId == 0) {
            loader.loadRanking(this.
                    category);
        } else {
            loader.loadMoreRanking(this.
                    category, lastId);
        }
    }

    /**
     * Null data or an empty page adds nothing, but the footer (last position) is still refreshed
     * so it drops its loading state and shows whether more data exists.
     */
    public void setData(RankGameData data, boolean hasMore) {
        loading = false;
        if (this.hasMore != hasMore) this.hasMore = hasMore;
        if (data == null) {
            notifyItemChanged(getItemCount() - 1);
            return;
        }
        title = data.getRankName();
        List next = data.getAppList();
        if (next == null || next.isEmpty()) {
            notifyItemChanged(getItemCount() - 1);
            return;
        }
        items.addAll(next);
        // Exactly one app only turns a lone footer into banner plus footer, so an insert at 0 and
        // a footer refresh suffice. With two or more apps, spacers and rows shift, so the whole
        // list is redrawn.
        if (this.
                items.size() <= 1) {
            notifyItemInserted(0);
            notifyItemChanged(getItemCount() - 1);
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * With 0 or 1 apps the list is the footer plus, for one app, the banner. With c > 1 it is
     * banner, two upper spacers, the remaining c-1 apps, two lower spacers and footer, i.e. c+5,
     * and an even c adds one more row: c=3 gives 8, c=4 gives 10.
     */
    @Override
    public int getItemCount() {
        int c = this.
                items.size();
        if (c > 1) {
            return c % 2 == 0 ? c + 6 : c + 5;
        }
        return this.
                items.size() + 1;
    }

    /**
     * Position 0 is the banner and the last is the footer; an empty list has only the footer. With
     * more than one app, positions 1-2 and the two before the footer are spacers and everything
     * between is a rank row. For c=4 (10 rows): 0 banner, 1-2 upper spacers, 3-6 rank rows, 7-8
     * lower spacers, 9 footer.
     */
    @Override
    public int getItemViewType(int position) {
        int c = this.
                items.size();
        int allItemCount = getItemCount();
        if (c == 0) {
            return VIEW_TYPE_FOOTER;
        }
        if (position == 0) {
            return VIEW_TYPE_TOP_BANNER;
        }
        if (position == allItemCount - 1) {
            return VIEW_TYPE_FOOTER;
        }
        if (c > 1) {
            if (position == 1 || position == 2) {
                return VIEW_TYPE_SPACER_2;
            } else if (position == allItemCount - 2 || position == allItemCount - 3) {
                return VIEW_TYPE_SPACER_4;
            }
        }
        return VIEW_TYPE_RANK_ITEM;
    }

    /**
     * A rank row at position p shows app p-2, because the banner holds app 0: the first row at
     * position 3 shows app 1. With c=4, rows 3-6 map to indexes 1-4, and index 4 lies past the
     * list.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TopBannerHolder && !items.isEmpty()) {
            TopBannerHolder bh = (TopBannerHolder) holder;
            bh.bind((AppData) items.get(0), title);
        } else if (holder instanceof RankItemHolder && !items.isEmpty()) {
            int c = this.
                    items.size();
            int index = position;
            if (c > 1) {
                index = position - 2;
            }
            // Reached by the extra row of an even count. Binding null hides that row's views
            // instead of reading past the list.
            if (index < 0 || index >= c) {
                //边界情况
                ((RankItemHolder) holder).bind(null);
                return;
            }
            RankItemHolder rh = (RankItemHolder) holder;
            // bindRank gets the zero-based index, so app 1 is displayed as 2 and numbering
            // continues after the banner's app.
            rh.bindRank(index, rankColor);
            rh.bind((AppData) items.get(index));
        }
        // The footer shows the loading and end-of-list states taken from the two flags at bind
        // time.
        if (holder instanceof FooterHolder) {
            ((FooterHolder) holder).bindFooter(loading, !hasMore);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case VIEW_TYPE_TOP_BANNER:
                return new TopBannerHolder(inflater, parent, category);
            case VIEW_TYPE_RANK_ITEM:
                return new RankItemHolder(inflater, parent, category);
            case VIEW_TYPE_SPACER_2:
                return new SpacerHolder(parent, true);
            case VIEW_TYPE_SPACER_4:
                return new SpacerHolder(parent, false);
            case VIEW_TYPE_FOOTER:
            default:
                // Any unknown view type also falls back to a footer. Its callback is the only
                // caller of loadNextPage in this adapter.
                return new FooterHolder(inflater, parent, () -> loadNextPage());
        }
    }

    /**
     * Rank row that reuses the shared base holder and only shifts the margins of the badge, icon,
     * title and button after the base layout is inflated.
     */
    private class RankItemHolder extends TopListAdapter.BaseRankItemHolder {
        public RankItemHolder(LayoutInflater inflater, ViewGroup parent, int category) {
            super(inflater, parent, category);
            applyMargins(itemView, parent.getResources());
        }

        /**
         * Each view is adjusted only if present and only if its layout params carry margins.
         * setLayoutParams is called again so the changed margin takes effect.
         */
        private void applyMargins(View item, Resources res) {
            if (item == null || res == null) return;
            // rank badge
            if (rankBadge != null) {
                ViewGroup.LayoutParams lp = rankBadge.getLayoutParams();
                if (lp instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                    int px = res.getDimensionPixelOffset(R.dimen.mu_dp_21);
                    mlp.setMarginStart(px);
                    rankBadge.setLayoutParams(mlp);
                }
            }
            // icon
            if (iconImage != null) {
                ViewGroup.LayoutParams lp = iconImage.getLayoutParams();
                if (lp instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                    int px = res.getDimensionPixelOffset(R.dimen.mu_dp_9);
                    mlp.setMarginStart(px);
                    iconImage.setLayoutParams(mlp);
                }
            }
            // title
            if (titleText != null) {
                ViewGroup.LayoutParams lp = titleText.getLayoutParams();
                if (lp instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                    int px = res.getDimensionPixelOffset(R.dimen.mu_dp_19);
                    mlp.topMargin = px;
                    titleText.setLayoutParams(mlp);
                }
            }

            // button
            if (actionButton != null) {
                ViewGroup.LayoutParams lp = actionButton.getLayoutParams();
                if (lp instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                    int px = res.getDimensionPixelOffset(R.dimen.mu_dp_15);
                    mlp.setMarginEnd(px);
                    actionButton.setLayoutParams(mlp);
                }
            }
        }

        /**
         * Reads the adapter's title when called, so tracking after setData carries the ranking
         * name.
         */
        @Override
        public String getModuleName() {
            if (title != null && !title.isEmpty()) {
                return "榜单-" + title;
            }
            return "榜单";
        }

        /**
         * Replaces the base scheme color with a fixed color; bindRank uses it only for the number
         * text of rank 4 and beyond.
         */
        @Override
        protected int getRankColor(Resources res) {
            return res != null ? ResourcesCompat.getColor(res, R.color.mu_88ffffff, null) : -1;
        }
    }

    /**
     * Banner holder for the list's first app. It keeps the bound app and the ranking title for
     * click handling and exposure tracking.
     */
    private static class TopBannerHolder extends ExposureViewHolder {
        private final int category;
        private ImageView bannerImage;
        private View backgroundView;
        private ImageView iconImage;
        private TextView titleText;
        private LabelView labelView;
        private TextView subtitleText;
        private AppButton actionButton;
        private AppData app = null;
        private String rankTitle;

        public TopBannerHolder(LayoutInflater inflater, ViewGroup parent, int category) {
            super(inflater.inflate(R.layout.holder_rank_list_top, parent, false));
            this.category = category;
            initViews(itemView, category);
        }

        /**
         * Stores the app and title before binding so later clicks and module-name lookups use the
         * new values, then refreshes exposure.
         */
        public void bind(AppData app, String title) {
            this.app = app;
            this.rankTitle = title;
            bindViews(app);
            refreshExposure();
        }

        private void bindViews(AppData data) {
            Context context = this.
                    itemView.
                    getContext();
            Resources res = this.
                    itemView.
                    getResources();

            // hidden when there is no app or its rank is negative
            int visibility = data != null && data.getAppId() >= 0 ? View.VISIBLE : View.GONE;
            // The visibility test above checks the app id. Every view below is shown or hidden
            // together by that one value.
            if (bannerImage != null) {
                applyVisibility(bannerImage, visibility);

                //banner
                if (data != null) {
                    RankingInfo rankingInfo = data.getRankingInfo();
                    if (rankingInfo != null) {
                        String banner = rankingInfo.getBannerUrl();
                        if (banner != null) {
                            // The thumbnail URL is sized from the view's current laid-out width
                            // and height.
                            int w = bannerImage.getWidth();
                            int h = bannerImage.getHeight();
                            //填充 banner
                            String url = ImageLoadUtil.toThumbUrl(banner, w, h);
                            ImageLoadUtil.loadImageSafe(context, url, bannerImage);
                        }
                    }
                }
            }
            //icon
            if (iconImage != null) {
                applyVisibility(iconImage, visibility);
                if (data != null) {
                    AppViewUtils.loadAppIcon(context, data, iconImage);
                }
            }
            //title
            if (titleText != null) {
                applyVisibility(titleText, visibility);
                if (data != null) {
                    titleText.setText(data.getName());
                }
            }
            //label
            if (labelView != null) {
                applyVisibility(labelView, visibility);
                // Both category branches show the default labels.
                if (category == 2) {
                    AppViewUtils.showDefaultLabels(data, labelView);
                } else {
                    AppViewUtils.showDefaultLabels(data, labelView);
                }
            }
            //subtitle
            if (subtitleText != null) {
                applyVisibility(subtitleText, visibility);
                if (data != null) {
                    subtitleText.setText(data.getSlogan());
                }
            }
            //action button
            if (actionButton != null) {
                applyVisibility(actionButton, visibility);
                if (data != null) {
                    actionButton.setAppData(data);
                }
            }
        }

        /**
         * Changes visibility only when it differs from the current value.
         */
        private void applyVisibility(View v, int visibility) {
            if (v != null && v.
                    getVisibility() != visibility) {
                v.
                        setVisibility(visibility);
            }
        }

        /**
         * Finds the views once per holder. The background uses one drawable for category 29,
         * another for 2 and a third for any other category.
         */
        private void initViews(View root, int category) {
            if (root == null) return;
            //banner
            bannerImage = root.findViewById(R.id.layout_top_banner_banner_image);
            if (bannerImage != null) {
                ViewHelper.setRoundOutlineRes(bannerImage, R.dimen.mu_dp_8);
            }
            //背景
            backgroundView = root.findViewById(R.id.layout_top_banner_background);
            if (backgroundView != null) {
                int res;
                switch (category) {
                    case 29:
                        res = R.drawable.bg_rank_list_banner;
                        break;
                    case 2:
                        res = R.drawable.bg_rank_list_banner1;
                        break;
                    default:
                        res = R.drawable.bg_rank_list_banner2;
                        break;
                }
                backgroundView.setBackgroundResource(res);
            }
            //icon
            iconImage = root.findViewById(R.id.layout_top_banner_icon_image);
            if (iconImage != null) {
                ViewHelper.setRoundOutlineRes(iconImage, R.dimen.mu_dp_11);
            }
            // 标题
            titleText = root.findViewById(R.id.layout_top_banner_title);
            // label
            labelView = root.findViewById(R.id.layout_top_banner_label);
            if (labelView != null) {
                // Runs during construction, before bind has set rankTitle, so the label's click
                // source is the module name without a title.
                labelView.setClickFrom(getModuleName());
            }
            //副标题
            subtitleText = root.findViewById(R.id.layout_top_banner_subtitle);
            //按钮
            actionButton = root.findViewById(R.id.layout_top_banner_download_button);

            // One handler serves both the button and the banner image. It runs the base click
            // logic first, then opens the detail page only when an app is bound, using this
            // holder's module name and fixed list position.
            TrackedAppClickHandler clickHandler = new TrackedAppClickHandler(this) {
                @Override
                public void onItemViewClick(View v) {
                    super.onItemViewClick(v);
                    if (app != null) AppDetailNavigator.gotoAppDetailByData(v.getContext(), app, TopBannerHolder.this.getModuleName(), TopBannerHolder.this.getListPosition());
                }

                @Override
                public String getLogDetailCallEntry() {
                    return "榜单";
                }
            };
            if (actionButton != null) {
                actionButton.
                        setOnClickListener(clickHandler);
            }
            if (bannerImage != null) {
                bannerImage.
                        setOnClickListener(clickHandler);
            }
        }

        @Override
        public AppData getTrackApp() {
            // Returns null while nothing is bound.
            return app == null ? null : app;
        }

        @Override
        public HashMap getTrackParams() {
            return new HashMap(0);
        }

        /**
         * Fixed at 1: the banner is reported as the first position of the list.
         */
        @Override
        public int getListPosition() {
            return 1;
        }

        @Override
        public String getModuleName() {
            if (rankTitle != null && !rankTitle.
                    isEmpty()) {
                return "榜单顶部Banner-" + rankTitle;
            }
            return "榜单顶部Banner";
        }
    }

    /**
     * A plain view used as a divider row, mu_dp_27 high. upper selects the drawable for the pair
     * below the banner, otherwise the pair above the footer.
     */
    private static class SpacerHolder extends RecyclerView.ViewHolder {
        public SpacerHolder(ViewGroup parent, boolean upper) {
            super(new View(parent.getContext()));
            applyLayout(itemView, parent.getResources(), upper);
        }

        private void applyLayout(View spacer, Resources res, boolean upper) {
            if (spacer == null || res == null) return;
            int h = res.getDimensionPixelSize(R.dimen.mu_dp_27);
            spacer.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, h));
            spacer.setBackgroundResource(upper ? R.drawable.shape_division_2 : R.drawable.shape_division_1);
        }
    }

    /**
     * Footer that hands its load-more event to the callback given at creation; here that callback
     * is loadNextPage.
     */
    private static class FooterHolder extends RecommendViewHolder {
        private final LoadMoreCallback loadMoreCallback;

        public FooterHolder(LayoutInflater inflater, ViewGroup parent, LoadMoreCallback loadMoreCallback) {
            super(inflater, parent);
            this.loadMoreCallback = loadMoreCallback;
        }

        @Override
        public void onLoadMore() {
            if (loadMoreCallback != null) {
                loadMoreCallback.onLoadMore();
            }
        }
    }

    private interface LoadMoreCallback {
        void onLoadMore();
    }
}
