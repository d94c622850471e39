/*
 * Fills one scrolling app-detail header with up to nine sections: tags, activities, rewards,
 * coupons, gifts, screenshots, description, articles and related apps. The constructor inflates
 * the layout and calls initViews, which looks up every section view and sets up the horizontal
 * lists, their spacing decorations and the "more" links. Each public setter shows or hides its
 * section and then fills it. The flow-layout sections (activities, coupons, gifts, related apps)
 * are filled inside a posted runnable, after layout, because item widths are computed from the
 * flow's measured width. setActivities, setCoupons and setGifts remember the last list reference,
 * and bindAppData stores the bound app in view tags, so repeated calls with the same data do no
 * work.
 */
package app.detail;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obbedex.store.R;
import com.obbedex.store.appList.view.FoldButton;
import com.obbedex.store.appdetail.AppDetailFragment;
import com.obbedex.store.appdetail.adapter.AppDetailRewardAdapter;
import com.obbedex.store.data.Activity;
import com.obbedex.store.data.AppData;
import com.obbedex.store.data.Coupon;
import com.obbedex.store.data.Gift;
import com.obbedex.store.data.Snapshot;
import com.obbedex.store.recommend.view.AppDetailScrollView;
import com.obbedex.store.recommend.view.PageArrowView;
import com.obbedex.store.user.login.ViewHelper;
import com.obbedex.store.util.TextStrokeUtils;
import com.obbedex.store.view.AppViewHolder;
import com.obbedex.store.view.PageArrowPresenter;
import com.obbedex.store.view.FlowLayout;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import app.article.ArticleAdapter;

import app.text.TextLayoutUtils;


import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * View holder for the whole navigator block. Views and listeners are set once in the constructor,
 * and the setters below can then be called in any order.
 */
public class AppDetailNavigator extends RecyclerView.ViewHolder {

    /**
     * One related-app tile. It adds the caller's source value to the analytics properties that
     * AppViewHolder builds.
     */
    public static class MoreAppsItem extends AppViewHolder {
        /**
         * Reported as the "from" property. When it is null or empty, no property is added.
         */
        private final String source;

        public MoreAppsItem(LayoutInflater inflater, ViewGroup parent, String source) {
            // Passes two fixed labels to AppViewHolder. The first must match getModuleName below.
            super(inflater, parent, "更多应用","应用详情");
            this.source = source;
        }

        /**
         * Takes the superclass's property object and adds "from" only when source is non-empty. If
         * the superclass returned null, a new object is created for it. With an empty source the
         * superclass result, possibly null, is returned unchanged. A JSON failure is printed and
         * the object is returned as it stood.
         */
        public JSONObject addExtraProperties(JSONObject data) {
            JSONObject jsonObject = super.addExtraProperties(data);
            try {
                if (source != null && !source.isEmpty()) {
                    if (jsonObject == null) {
                        jsonObject = new JSONObject();
                    }
                    jsonObject.put("from", source);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonObject;
        }

        /**
         * Returns the same module label that the constructor passes to the superclass.
         */
        @Override
        public String getModuleName() {
            return "更多应用";
        }
    }

    /**
     * Adds a right gap after every item except the last. With 4 items and spacing 20, positions 0
     * to 2 get right = 20 and position 3 gets none. A view whose adapter position is -1 is also
     * below itemCount - 1, so it gets the gap too.
     */
    public static class SpacingDecoration extends RecyclerView.ItemDecoration {

        int spacing;

        public SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            RecyclerView.Adapter adapter = parent.getAdapter();
            // Without an adapter the item count is unknown, so the offsets stay as the superclass
            // set them.
            if (adapter == null) {
                return;
            }
            int itemCount = adapter.getItemCount();
            int childAdapterPosition = parent.getChildAdapterPosition(view);
            if (childAdapterPosition < itemCount - 1) {
                outRect.right = this.spacing;
            }
        }
    }

    private TextView tagsTitle;
    private TextView tagsMore;
    private FlowLayout tagLayout;
    private View tagDivider;

    private TextView activitiesTitle;
    private FlowLayout activityLayout;
    private View activityDivider;

    private TextView rewardTitle;
    private RecyclerView rewardList;
    private View rewardDivider;

    private TextView couponTitle;
    private FlowLayout couponLayout;
    private FoldButton couponFold;

    private FlowLayout giftLayout;
    private FoldButton giftFold;
    private View giftDivider;

    private TextView screenshotTitle;
    private PageArrowView screenshotArrow;
    private RecyclerView screenshotList;

    private TextView descriptionText;
    private FoldButton descriptionFold;
    private View descriptionDivider;

    private TextView articlesTitle;
    private TextView articlesMore;
    private RecyclerView articlesList;
    private View articlesDivider;

    private TextView relatedTitle;
    private FlowLayout relatedFlow;
    private View relatedDivider;

    /**
     * Root of the holder. Two view tags on it record the last app bound by bindAppData.
     */
    private View contentView;

    private final AppDetailFragment fragment;
    private final AppDetailScrollView scrollView;
    /**
     * Number of description lines shown when collapsed. A description longer than this also gets
     * the fold button.
     */
    private final int pageSize = 5;
    /**
     * Stays null when the screenshot list or its arrow view is missing. setScreenshots checks for
     * null before using it.
     */
    private PageArrowPresenter screenshotPager;
    /**
     * Last list given to setActivities, compared by reference only. A new list with the same
     * contents rebinds, while the same list changed in place does not.
     */
    private List activities;
    private List coupons;
    private List gifts;
    /**
     * Width of the root view after its first layout. It is 0 until the posted read in initViews
     * runs, and bindAppData uses a fallback width in that case.
     */
    private int contentWidth;

    public AppDetailNavigator(LayoutInflater inflater, ViewGroup parent, AppDetailFragment fragment, AppDetailScrollView scrollView) {
        // attachToRoot is false because the RecyclerView attaches the item view itself.
        super(inflater.inflate(R.layout.app_detail_navigator_layout, parent, false));
        this.fragment = fragment;
        this.scrollView = scrollView;
        initViews(this.itemView, parent.getContext());
    }

    /**
     * Switches the fragment to its timeline tab, then records the click for analytics.
     */
    private void onMoreAppsClick(View v) {
        if (this.fragment != null) {
            this.fragment.selectOpenTimelineTab();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Only the position is forwarded and the string argument is ignored. Any exception from the
     * fragment call, including a null fragment, is printed and swallowed.
     */
    private void onArticleItemClick(int position, String data) {
        try {
            this.fragment.scrollToArticleById(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onArticlesMoreClick(View v) {
        if (this.fragment != null) {
            this.fragment.selectArticleTab();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void onCouponFoldClick(View v) {
        // Flips the coupon fold state before recording the click.
        toggleFold(couponFold, couponLayout);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void onGiftFoldClick(View view) {
        toggleFold(giftFold, giftLayout);
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Unlimited max lines means the text is fully shown. In that case it is cut to pageSize lines
     * and the button gets status 1. Otherwise all lines are shown and the button gets status 2.
     * This matches the pairing bindAppData sets on first bind.
     */
    private void onDescriptionToggleClick(View view) {
        if (descriptionText == null || descriptionFold == null) {
            // The click is still recorded when either view is missing.
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            return;
        }
        boolean expand = descriptionText.getMaxLines() == Integer.MAX_VALUE;
        descriptionText.setMaxLines(expand ? pageSize : Integer.MAX_VALUE);
        descriptionFold.setFoldButtonStatus(expand ? 1 : 2);
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Null arguments leave every view field null. The setters then either check their fields or go
     * through ViewHelper.setVisibilitySafe.
     */
    private void initViews(View nav, Context context) {
        if (nav == null || context == null) {
            return;
        }

        Resources res = context.getResources();
        contentView = nav;

        tagsTitle = nav.findViewById(R.id.app_detail_navigator_layout_tags_title);
        tagsMore = nav.findViewById(R.id.app_detail_navigator_layout_tags_more);
        tagLayout = nav.findViewById(R.id.app_detail_navigator_layout_tags);
        tagDivider = nav.findViewById(R.id.app_detail_navigator_layout_tags_divider);

        activitiesTitle = nav.findViewById(R.id.app_detail_navigator_layout_activities_title);
        activityLayout = nav.findViewById(R.id.app_detail_navigator_layout_activities);
        activityDivider = nav.findViewById(R.id.app_detail_navigator_layout_activities_divider);

        rewardTitle = nav.findViewById(R.id.app_detail_navigator_layout_reward_title);
        rewardList = nav.findViewById(R.id.app_detail_navigator_layout_reward_list);
        rewardDivider = nav.findViewById(R.id.app_detail_navigator_layout_reward_divider);

        couponTitle = nav.findViewById(R.id.app_detail_navigator_layout_coupons_title);
        couponLayout = nav.findViewById(R.id.app_detail_navigator_layout_coupons);
        couponFold = nav.findViewById(R.id.app_detail_navigator_layout_coupons_fold);

        giftLayout = nav.findViewById(R.id.app_detail_navigator_layout_gifts);
        giftFold = nav.findViewById(R.id.app_detail_navigator_layout_gifts_fold);
        giftDivider = nav.findViewById(R.id.app_detail_navigator_layout_gifts_divider);

        screenshotTitle = nav.findViewById(R.id.app_detail_navigator_layout_screenshot_title);
        screenshotArrow = nav.findViewById(R.id.app_detail_navigator_layout_screenshot_arrow);
        screenshotList = nav.findViewById(R.id.app_detail_navigator_layout_screenshot_list);

        descriptionText = nav.findViewById(R.id.app_detail_navigator_layout_description_text);
        descriptionFold = nav.findViewById(R.id.app_detail_navigator_layout_description_fold);
        descriptionDivider = nav.findViewById(R.id.app_detail_navigator_layout_description_divider);

        articlesTitle = nav.findViewById(R.id.app_detail_navigator_layout_articles_title);
        articlesMore = nav.findViewById(R.id.app_detail_navigator_layout_articles_more);
        articlesList = nav.findViewById(R.id.app_detail_navigator_layout_articles_list);
        articlesDivider = nav.findViewById(R.id.app_detail_navigator_layout_articles_divider);

        relatedTitle = nav.findViewById(R.id.app_detail_navigator_layout_related_title);
        relatedFlow = nav.findViewById(R.id.app_detail_navigator_layout_related_flow);
        relatedDivider = nav.findViewById(R.id.app_detail_navigator_layout_related_divider);

        // Applies the same bold stroke to each section title.
        TextStrokeUtils.setBoldStroke(tagsTitle);
        TextStrokeUtils.setBoldStroke(activitiesTitle);
        TextStrokeUtils.setBoldStroke(rewardTitle);
        TextStrokeUtils.setBoldStroke(couponTitle);
        TextStrokeUtils.setBoldStroke(screenshotTitle);
        TextStrokeUtils.setBoldStroke(articlesTitle);
        TextStrokeUtils.setBoldStroke(relatedTitle);

        // Remember the laid-out width for measuring the description lines
        nav.post(() -> {
            // Read once after the first layout pass. Later size changes do not update
            // contentWidth.
            contentWidth = nav.getWidth();
        });

        // The tags "more" link opens the timeline tab.
        if (this.tagsMore != null) {
            addArrowDrawable(this.tagsMore);
            this.tagsMore.setOnClickListener(v -> onMoreAppsClick(v));
        }

        if (this.rewardList != null) {
            // Orientation 0 is horizontal, with no reversed layout.
            this.rewardList.setLayoutManager(new LinearLayoutManager(context, 0, false));
            this.rewardList.setAdapter(new AppDetailRewardAdapter());
        }

        if (this.screenshotList != null) {
            LinearLayoutManager l = new LinearLayoutManager(context, 0, false);
            this.screenshotList.setLayoutManager(l);
            // Stays 0 when resources are missing. The adapter and the decoration then both work
            // with zero spacing.
            int dividerWidth = 0;
            if (res != null) {
                dividerWidth = res.getDimensionPixelSize(R.dimen.dp_10);
                this.screenshotList.addItemDecoration(new SpacingDecoration(dividerWidth));
            }
            SnapshotAdapter screenshotAdapter = new SnapshotAdapter(this.scrollView, dividerWidth);
            this.screenshotList.setAdapter(screenshotAdapter);
        }
        if (this.screenshotList != null && this.screenshotArrow != null) {
            // The pager drives the arrow view from the screenshot list's scrolling. setScreenshots
            // later gives it the page width.
            screenshotPager = new PageArrowPresenter(this.screenshotList, this.screenshotArrow, -1);
        }

        if (this.articlesList != null) {
            LinearLayoutManager l = new LinearLayoutManager(context, 0, false);
            int dividerWidth = 0;
            this.articlesList.setLayoutManager(l);
            if (res != null) {
                dividerWidth = res.getDimensionPixelSize(R.dimen.dp_16_7);
            }
            // Pulls the list's side padding in by the item spacing. For example, padding 50 with
            // spacing 30 becomes 20 on each side. The new padding is applied only when both sides
            // stay positive, and top and bottom padding become 0.
            int left = this.articlesList.getPaddingLeft() - dividerWidth;
            int right = this.articlesList.getPaddingRight() - dividerWidth;
            if (left > 0 && right > 0) {
                this.articlesList.setPadding(left, 0, right, 0);
            }
            ArticleAdapter articleAdapter = new ArticleAdapter(this.fragment, dividerWidth, true);
            // Article clicks reach onArticleItemClick with the item position.
            articleAdapter.setListener(this::onArticleItemClick);
            this.articlesList.setAdapter(articleAdapter);
            // Copied to a final local so the anonymous decoration can capture it.
            final int decorationSpacing = dividerWidth;
            this.articlesList.addItemDecoration(new RecyclerView.ItemDecoration() {

                private final int spacing = decorationSpacing;

                // No spacing after the last item
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    try {
                        RecyclerView.Adapter adapter = parent.getAdapter();
                        if (adapter == null) return;
                        int position = parent.getChildAdapterPosition(view);
                        int count = adapter.getItemCount();
                        // Only the last item gets 0. A detached view at position -1 still gets the
                        // spacing. Errors are printed rather than allowed to break layout.
                        if (position >= 0 && position == count - 1)
                            outRect.right = 0;
                        else
                            outRect.right = spacing;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }

        if (this.articlesMore != null) {
            addArrowDrawable(this.articlesMore);
            this.articlesMore.setOnClickListener(v -> onArticlesMoreClick(v));
        }
    }

    /**
     * Puts the right-arrow icon after the text. setCompoundDrawables uses the drawable's bounds as
     * they are, so setBounds must run first or the icon would have zero size.
     */
    private void addArrowDrawable(TextView textView) {
        Resources res = this.itemView.getResources();
        if (textView == null || res == null) {
            return;
        }
        Drawable drawable = ResourcesCompat.getDrawable(res, R.drawable.black_arrow_right_ic, null);
        if (drawable != null) {
            int width = res.getDimensionPixelSize(R.dimen.dp_16_7);
            drawable.setBounds(0, 0, width, res.getDimensionPixelSize(R.dimen.dp_8_7));
            textView.setCompoundDrawablePadding(res.getDimensionPixelOffset(R.dimen.dp_7));
            textView.setCompoundDrawables(null, null, drawable, null);
        }
    }

    /**
     * Sets the button to status 2 and calls collapse(true). setCoupons and setGifts call this
     * before each refill.
     */
    private void expandFold(FoldButton foldButton, FlowLayout layout) {
        if (foldButton != null && layout != null) {
            foldButton.setFoldButtonStatus(2);
            layout.collapse(true);
        }
    }

    /**
     * Opened leads to status 2 with expand(false), and closed leads to status 1 with
     * collapse(true). A button in neither state is left unchanged.
     */
    private void toggleFold(FoldButton foldButton, FlowLayout layout) {
        if (foldButton != null && layout != null) {
            if (foldButton.isOpened()) {
                foldButton.setFoldButtonStatus(2);
                layout.expand(false);
            } else if (foldButton.isClosed()) {
                foldButton.setFoldButtonStatus(1);
                layout.collapse(true);
            }
        }
    }

    /**
     * Lays related apps out 8 per row. Each tile width comes from ViewHelper using the flow's
     * width and the spacing. An exception stops the loop and keeps the tiles added so far.
     */
    private void bindRelatedApps(Context context, Resources res, ArrayList apps, String source) {
        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            // The flow's own horizontal spacing is used first, with a resource value as the
            // fallback when it reports none.
            int padding = this.relatedFlow.getHorizontalSpacing();
            if (padding <= 0 && res != null) {
                padding = res.getDimensionPixelSize(R.dimen.dp_5);
            }
            int itemMargin = ViewHelper.calcItemWidth(this.relatedFlow, padding, 8);
            int rowMargin = ViewHelper.calcRemainderWidth(this.relatedFlow, padding, 8);
            int count = apps.size();
            for (int position = 0; position < count; position = position + 1) {
                // The last item of each row also takes the leftover width
                int currentMargin = itemMargin;
                // Positions 7, 15 and so on, the eighth tile of each row, also get the row's
                // leftover width. This applies only when both widths are positive.
                if ((position + 1) % 8 == 0 && rowMargin > 0 && itemMargin > 0) {
                    currentMargin += rowMargin;
                }
                MoreAppsItem item = new MoreAppsItem(inflater, this.relatedFlow, source);
                item.bindData((AppData) apps.get(position), position);

                // Here the width is set before the view is added, while gifts and coupons are
                // added first and sized later.
                ViewHelper.setHolderWidth(item, currentMargin, padding, 8);
                this.relatedFlow.addView(item.itemView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lays gifts out 3 per row. The fold listener is installed before any child is added, so it
     * sees the first layout change caused by this fill.
     */
    private void bindGifts(Context context, Resources res, List gifts, AppData data) {
        try {
            this.giftLayout.setListener((this::onGiftFoldChanged));
            LayoutInflater inflater = LayoutInflater.from(context);
            int padding = this.giftLayout.getHorizontalSpacing();

            if (padding <= 0 && res != null) {
                padding = res.getDimensionPixelSize(R.dimen.dp_12);
            }
            final int maxCount = 3;
            int itemMargin = ViewHelper.calcItemWidth(this.giftLayout, padding, maxCount);
            int rowMargin = ViewHelper.calcRemainderWidth(this.giftLayout, padding, maxCount);
            // Passed to the deferred width call along with the row size.
            int rightMargin = 2;
            int count = gifts.size();
            for (int position = 0; position < count; position++) {
                Gift gift = (Gift) gifts.get(position);
                int currentMargin = itemMargin;
                // Positions 2, 5, 8 and so on close a row and absorb the leftover width.
                if ((position + 1) % maxCount == 0 && rowMargin > 0 && itemMargin > 0) {
                    currentMargin += rowMargin;
                }
                GiftViewHolder holder = new GiftViewHolder(inflater, this.giftLayout, this.fragment);
                // Added before bind and before sizing, so the holder is already in the layout when
                // its width is applied later.
                this.giftLayout.addView(holder.rootView);
                holder.bind(data, gift, position);

                ViewHelper.setWidthDeferred(holder.rootView, currentMargin, padding, maxCount, rightMargin);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first layout callback from the gift flow decides whether the fold button is shown. It
     * then resets the button to status 1 and removes itself, so later layout changes leave the
     * button alone. The last three arguments are unused.
     */
    private void onGiftFoldChanged(boolean update, int childCount, int position, boolean moveable) {
        ViewHelper.setVisibilitySafe(this.giftFold, update ? View.VISIBLE : View.GONE);
        if (this.giftFold != null) {
            this.giftFold.setFoldButtonStatus(1);
        }
        if (this.giftLayout != null) {
            this.giftLayout.setListener(null);
        }
    }

    /**
     * Lays activities out 2 per row. Unlike coupons and gifts, these rows have no fold listener.
     */
    private void bindActivities(Context context, Resources res, List activities) {
        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            int padding = this.activityLayout.getHorizontalSpacing();
            if (padding <= 0 && res != null) {
                padding = res.getDimensionPixelSize(R.dimen.dp_12);
            }

            final int maxCount = 2;
            int itemMargin = ViewHelper.calcItemWidth(this.activityLayout, padding, maxCount);
            int rowMargin = ViewHelper.calcRemainderWidth(this.activityLayout, padding, maxCount);
            int count = activities.size();

            for (int position = 0; position < count; position++) {
                Activity activity = (Activity) activities.get(position);
                ActivityViewHolder holder = new ActivityViewHolder(inflater, this.activityLayout);
                holder.bind(activity, position);
                this.activityLayout.addView(holder.itemView);
                int currentPosition = position + 1;
                int currentMargin = itemMargin;
                // With 2 per row, every odd position (1, 3, 5) closes a row and takes the leftover
                // width.
                if (currentPosition % maxCount == 0 && rowMargin > 0 && itemMargin > 0) {
                    currentMargin += rowMargin;
                }

                // The literal 2 must match maxCount above.
                ViewHelper.setHolderWidth(holder, currentMargin, padding, 2);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same one-shot behaviour as onGiftFoldChanged, applied to the coupon fold button.
     */
    private void onCouponFoldChanged(boolean update, int childCount, int position, boolean moveable) {
        ViewHelper.setVisibilitySafe(this.couponFold, update ? View.VISIBLE : View.GONE);
        if (this.couponFold != null) {
            this.couponFold.setFoldButtonStatus(1);
        }

        if (this.couponLayout != null) {
            this.couponLayout.setListener(null);
        }

    }

    /**
     * Lays coupons out 7 per row with the same add, bind, then size order as gifts. Its fold
     * listener is installed first.
     */
    private void bindCoupons(Context context, Resources res, List coupons, AppData data) {

        try {
            this.couponLayout.setListener((this::onCouponFoldChanged));
            LayoutInflater inflater = LayoutInflater.from(context);
            int padding = this.couponLayout.getHorizontalSpacing();

            if (padding <= 0 && res != null) {
                padding = res.getDimensionPixelSize(R.dimen.dp_16);
            }

            // A row is closed at positions 6, 13 and so on.
            final int maxCount = 7;
            final int rightMargin = 6;
            int itemMargin = ViewHelper.calcItemWidth(this.couponLayout, padding, maxCount);
            int rowMargin = ViewHelper.calcRemainderWidth(this.couponLayout, padding, maxCount);
            int count = coupons.size();

            for (int position = 0; position < count; position++) {
                Coupon coupon = (Coupon) coupons.get(position);
                int currentMargin = itemMargin;
                if ((position + 1) % maxCount == 0 && rowMargin > 0 && itemMargin > 0) {
                    currentMargin += rowMargin;
                }
                CouponViewHolder holder = new CouponViewHolder(inflater, this.couponLayout, this.fragment);
                this.couponLayout.addView(holder.rootView);

                holder.bind(data, coupon, position);

                ViewHelper.setWidthDeferred(holder.rootView, currentMargin, padding, maxCount, rightMargin);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The coupon title and the gift divider are shared by both sections. Both show when either the
     * gift or the coupon layout is visible. Nothing changes if either layout is missing.
     */
    private void updateSectionVisibility() {
        if (this.giftLayout == null || this.couponLayout == null) {
            return;
        }
        boolean show = this.giftLayout.getVisibility() == View.VISIBLE || this.couponLayout.getVisibility() == View.VISIBLE;
        ViewHelper.setVisibilitySafe(this.couponTitle, show ? View.VISIBLE : View.GONE);
        ViewHelper.setVisibilitySafe(this.giftDivider, show ? View.VISIBLE : View.GONE);
    }

    /**
     * Empties the article adapter and hides all four article views together. Nothing happens if
     * the list has no ArticleAdapter.
     */
    public void clearRecommendApps() {
        if (this.articlesList == null) {
            return;
        }
        RecyclerView.Adapter<?> adapter = this.articlesList.getAdapter();
        if (!(adapter instanceof ArticleAdapter)) {
            return;
        }
        ((ArticleAdapter) adapter).clear();

        ViewHelper.setVisibilitySafe(this.articlesTitle,  View.GONE);
        ViewHelper.setVisibilitySafe(this.articlesMore,  View.GONE);
        ViewHelper.setVisibilitySafe(this.articlesList,  View.GONE);
        ViewHelper.setVisibilitySafe(this.articlesDivider,  View.GONE);
    }

    /**
     * The append flag is passed straight to the adapter. Visibility then follows the adapter's
     * total count: 3 articles show the title, list and divider, and "more" appears only from 5
     * articles upward.
     */
    public void appendArticles(List articles, boolean append) {
        if (this.articlesList == null) {
            return;
        }
        RecyclerView.Adapter adapter = this.articlesList.getAdapter();
        if (!(adapter instanceof ArticleAdapter)) {
            return;
        }
        ArticleAdapter articleAdapter = (ArticleAdapter) adapter;
        articleAdapter.appendItems(articles, append);
        int totalSize = articleAdapter.getArticleCount();
        ViewHelper.setVisibilitySafe(this.articlesTitle, (totalSize > 0) ? View.VISIBLE : View.GONE);
        ViewHelper.setVisibilitySafe(this.articlesMore, (totalSize > 4) ? View.VISIBLE : View.GONE);
        ViewHelper.setVisibilitySafe(this.articlesList, (totalSize > 0) ? View.VISIBLE : View.GONE);
        ViewHelper.setVisibilitySafe(this.articlesDivider, (totalSize > 0) ? View.VISIBLE : View.GONE);
    }

    /**
     * Binds screenshots and the description from one app. A screenshot failure is caught so the
     * description is still bound. Does nothing before initViews has run or when data is null.
     */
    public void bindAppData(AppData data) {
        if (this.contentView == null || data == null) {
            return;
        }
        List screenshots = data.getPreviews();
        boolean showScreenshots = screenshots != null && !screenshots.isEmpty();
        String description = data.getIntro();
        boolean showDescription = description != null && !description.isEmpty();
        Resources res = this.contentView.getResources();
        // Skip rebinding when the same app was already bound with content
        Object tag = this.contentView.getTag(R.id.app_detail_navigator_tag_key);
        AppData lastData = tag instanceof AppData ? (AppData) tag : null;
        if (lastData != null) {
            Object hasPageData = this.contentView.getTag(R.id.app_detail_navigator_has_data_key);
            if (lastData.equals(data) && (hasPageData instanceof Boolean) && ((Boolean) hasPageData).booleanValue()) {
                return;
            }
        }
        try {
            setScreenshots(screenshots, showScreenshots);
        } catch (Exception e) {
            e.printStackTrace();
        }
        int visible = showDescription ? View.VISIBLE : View.GONE;
        ViewHelper.setVisibilitySafe(this.descriptionText, visible);
        ViewHelper.setVisibilitySafe(this.descriptionFold, visible);
        ViewHelper.setVisibilitySafe(this.descriptionDivider, visible);

        if (this.descriptionText != null && showDescription) {
            // Cleared first so a collapse left by the previous text does not carry over to this
            // text.
            this.descriptionText.setMaxLines(Integer.MAX_VALUE);
            this.descriptionText.setText(description);
            int maxWidth = this.contentWidth;
            if (maxWidth <= 0) {
                // Used when the root has not been laid out yet. The fixed 1338 applies only when
                // resources are missing.
                maxWidth = res != null ? res.getDimensionPixelSize(R.dimen.dp_668) : 1338;
            }

            // For example, 8 measured lines show the fold with status 1 and cut the text to 5
            // lines. 4 lines hide the fold, set status 2 and leave the text unlimited.
            int lines = TextLayoutUtils.getLineCount(this.descriptionText, maxWidth);
            boolean shouldShowFold = lines > pageSize;
            if (this.descriptionFold != null) {
                ViewHelper.setVisibilitySafe(this.descriptionFold, shouldShowFold ? View.VISIBLE : View.GONE);
                this.descriptionFold.setFoldButtonStatus(shouldShowFold ? 1 : 2);
            }
            if (shouldShowFold) {
                this.descriptionText.setMaxLines(pageSize);
            }
        }
        if (this.descriptionFold != null && showDescription) {
            // Set on every bind, replacing any earlier listener.
            this.descriptionFold.setOnClickListener(v -> onDescriptionToggleClick(v));
        }
        // Stored last, so a bind that returned early leaves the previous tags in place.
        this.contentView.setTag(R.id.app_detail_navigator_tag_key, data);
        // True when the app had either a description or screenshots.
        this.contentView.setTag(R.id.app_detail_navigator_has_data_key, showDescription || showScreenshots);
    }

    /**
     * The section shows only for a non-empty list. The binder is called even for null, and "more"
     * appears only above 6 tags, so 7 tags show it.
     */
    public void setTags(List tags) {
        int visible = (tags != null && !tags.isEmpty()) ? View.VISIBLE : View.GONE;
        ViewHelper.setVisibilitySafe(this.tagsTitle, visible);
        ViewHelper.setVisibilitySafe(this.tagLayout, visible);
        ViewHelper.setVisibilitySafe(this.tagDivider, visible);

        TimelineBinder.bindTimelineItems(tags, this.tagLayout, 6);

        int size = tags != null ? tags.size() : 0;
        ViewHelper.setVisibilitySafe(this.tagsMore, size > 6 ? View.VISIBLE : View.GONE);
    }

    public void setActivities(List activities) {
        // The same reference means already bound. The field is updated even when the layout is
        // missing.
        if (this.activities == activities) {
            return;
        }
        this.activities = activities;
        if (this.activityLayout == null) {
            return;
        }
        this.activityLayout.clearViews();
        if (activities == null || activities.isEmpty()) {
            ViewHelper.setVisibilitySafe(this.activitiesTitle, View.GONE);
            ViewHelper.setVisibilitySafe(this.activityLayout, View.GONE);
            ViewHelper.setVisibilitySafe(this.activityDivider, View.GONE);
        } else {
            ViewHelper.setVisibilitySafe(this.activitiesTitle, View.VISIBLE);
            ViewHelper.setVisibilitySafe(this.activityLayout, View.VISIBLE);
            ViewHelper.setVisibilitySafe(this.activityDivider, View.VISIBLE);
            Context context = this.activityLayout.getContext();
            Resources res = this.activityLayout.getResources();
            this.activityLayout.clearViews();
            // Posted so the flow has a measured width when bindActivities computes item sizes.
            this.activityLayout.post(() -> {
                bindActivities(context, res, activities);
            });
        }
    }

    /**
     * The empty case hides the list and fold but leaves earlier child views in place. The
     * reference check and the missing-view check both return before updateSectionVisibility.
     */
    public void setCoupons(List coupons, AppData data) {
        if (this.coupons == coupons) {
            return;
        }

        this.coupons = coupons;
        if (this.couponLayout == null || this.couponFold == null) {
            return;
        }

        if (coupons == null || coupons.isEmpty()) {
            ViewHelper.setVisibilitySafe(this.couponLayout, View.GONE);
            ViewHelper.setVisibilitySafe(this.couponFold, View.GONE);
        } else {
            ViewHelper.setVisibilitySafe(this.couponLayout, View.VISIBLE);
            ViewHelper.setVisibilitySafe(this.couponFold, View.VISIBLE);

            final Context context = this.couponLayout.getContext();
            final Resources res = this.couponLayout.getResources();
            this.couponLayout.clearViews();
            // Resets the fold before the refill. The posted bind then installs the one-shot
            // listener that decides whether the fold stays visible.
            expandFold(couponFold, couponLayout);

            this.couponFold.setOnClickListener(v -> onCouponFoldClick(v));
            this.couponLayout.post(() -> {
                bindCoupons(context, res, coupons, data);
            });
        }

        updateSectionVisibility();
    }

    /**
     * Finds the first child whose held coupon equals the given one. It copies expiry, pick state
     * and remaining count into the held coupon, and copies the held package name into the incoming
     * coupon when it is non-empty. The child is then rebound with the incoming coupon at its own
     * index. Each child's tag is expected to be its CouponViewHolder.
     */
    public void updateCoupon(Coupon coupon, AppData appData) {

        final ViewGroup viewGroup = this.couponLayout;
        if (viewGroup == null || coupon == null) {
            return;
        }
        int count = viewGroup.getChildCount();

        for (int i = 0 ; i < count ; i++) {
            View childView = viewGroup.getChildAt(i);

            CouponViewHolder holder = (CouponViewHolder) childView.getTag();

            Coupon itemCoupon = holder.coupon;
            if (coupon.equals(itemCoupon)) {
                itemCoupon.setIsExpired(coupon.getIsExpired());
                itemCoupon.setUserPickCoupon(coupon.getUserPickCoupon());
                itemCoupon.setRemain(coupon.getRemain());
                String pkgName = itemCoupon.getPkgName();
                if (!TextUtils.isEmpty(pkgName)) {
                    coupon.setPkgName(pkgName);
                }
                holder.bind(appData,coupon,i);
                return;
            }
        }
    }

    /**
     * Same lookup as updateCoupon, for gifts. There is no package-name copy, and the loop stops
     * after the first match. Returns early only when the gift layout is missing.
     */
    public void updateGift(Gift gift, AppData data) {

        final ViewGroup viewGroup = this.giftLayout;
        if (viewGroup == null) {
            return;
        }

        int count = viewGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            View childView = viewGroup.getChildAt(i);

            GiftViewHolder holder = (GiftViewHolder) childView.getTag();

            Gift itemGift = holder.gift;
            if (gift.equals(itemGift)) {
                itemGift.setIsExpired(gift.getIsExpired());
                itemGift.setUserPickGift(gift.getUserPickGift());
                itemGift.setRemain(gift.getRemain());
                holder.bind(data, gift, i);
                break;
            }
        }
    }

    /**
     * Follows setCoupons, except the fold is reset before the old views are cleared. The shared
     * title and divider are updated at the end.
     */
    public void setGifts(List gifts, AppData data) {
        if (this.gifts == gifts) {
            return;
        }
        this.gifts = gifts;

        if (this.giftLayout == null || this.giftFold == null) {
            return;
        }
        if (gifts == null || gifts.isEmpty()) {
            ViewHelper.setVisibilitySafe(this.giftLayout, View.GONE);
            ViewHelper.setVisibilitySafe(this.giftFold, View.GONE);
        } else {
            ViewHelper.setVisibilitySafe(this.giftLayout, View.VISIBLE);
            ViewHelper.setVisibilitySafe(this.giftFold, View.VISIBLE);

            final Context context = this.giftLayout.getContext();
            final Resources res = this.giftLayout.getResources();

            expandFold(this.giftFold, this.giftLayout);

            this.giftFold.setOnClickListener(view -> onGiftFoldClick(view));
            this.giftLayout.clearViews();
            this.giftLayout.post(() -> {
                bindGifts(context, res, gifts, data);
            });
        }
        updateSectionVisibility();
    }

    /**
     * Visibility is set first. The adapter is updated only for a non-empty list, so an empty list
     * hides the section but keeps the old rows in the adapter.
     */
    public void setRewards(List rewards) {
        int size = rewards != null ? rewards.size() : 0;
        int visible = size > 0 ? View.VISIBLE : View.GONE;
        ViewHelper.setVisibilitySafe(this.rewardTitle, visible);
        ViewHelper.setVisibilitySafe(this.rewardList, visible);
        ViewHelper.setVisibilitySafe(this.rewardDivider, visible);
        if (this.rewardList == null || size <= 0) {
            return;
        }
        RecyclerView.Adapter adapter = this.rewardList.getAdapter();
        if (adapter instanceof AppDetailRewardAdapter) {
            ((AppDetailRewardAdapter) adapter).setData(rewards);
        }
    }

    /**
     * Visibility follows showScreenshots. The list is then filled only after the first image
     * snapshot has loaded, because that image decides the list height and item width. If no image
     * snapshot exists, the adapter keeps its previous items.
     */
    public void setScreenshots(List snapshots, boolean showScreenshots) {
        int visible = showScreenshots ? View.VISIBLE : View.GONE;
        ViewHelper.setVisibilitySafe(this.screenshotTitle, visible);
        ViewHelper.setVisibilitySafe(this.screenshotList, visible);
        ViewHelper.setVisibilitySafe(this.screenshotArrow, visible);
        if (this.screenshotList == null || snapshots == null) {
            return;
        }
        // Resets the scroll so a new app starts at its first screenshot.
        this.screenshotList.scrollToPosition(0);
        // The first image snapshot decides the list height and item width
        Snapshot firstSnapshot = null;
        if (showScreenshots) {
            // Every element is cast to Snapshot, and the first one that reports isImage is used
            // for sizing.
            for (Object item : snapshots) {
                Snapshot snapshot = (Snapshot) item;
                if (snapshot.isImage()) {
                    firstSnapshot = snapshot;
                    break;
                }
            }
        }

        if (firstSnapshot != null) {
            Glide.with(this.screenshotList)
                    .load(firstSnapshot.getUrl())
                    .into(new CustomTarget() {
                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                        }

                        @Override
                        public void onResourceReady(Object resource, Transition transition) {
                            showSnapshot((Drawable) resource, transition);
                        }

                        // Static helper so the posted lambda can fill the adapter after the new
                        // height is applied.
                        private static void applySnapshots(RecyclerView.Adapter adapter, List list, int imageHeight) {
                            ((SnapshotAdapter) adapter).setSnapshots(list, imageHeight);
                        }

                        public void showSnapshot(Drawable resource, Transition transition) {
                            if (screenshotList == null) {
                                return;
                            }
                            RecyclerView.Adapter adapter = screenshotList.getAdapter();
                            if (!(adapter instanceof SnapshotAdapter)) {
                                return;
                            }

                            // For example, a 1080x1920 image gives a ratio of 0.5625. With a
                            // portrait height of 400 px, the item width is (int)(400 * 0.5625 +
                            // 0.5) = 225.
                            int w = resource.getIntrinsicWidth();
                            int h = resource.getIntrinsicHeight();
                            float ratio = (float) w / h;

                            ViewGroup.LayoutParams p = screenshotList.getLayoutParams();
                            boolean needLayout = false;
                            Resources res = screenshotList.getResources();
                            // The measured height falls back to the layout-params height. Both are
                            // replaced by the landscape or portrait dimension whenever the params
                            // and resources exist.
                            int imageHeight = screenshotList.getHeight();
                            if (imageHeight <= 0) {
                                imageHeight = p.height;
                            }
                            if (p != null && res != null) {

                                imageHeight = w > h ? res.getDimensionPixelSize(R.dimen.screenshots_landscape_height) : res.getDimensionPixelSize(R.dimen.screenshots_portrait_height);
                                // The list's height is changed only when it differs. needLayout
                                // records that a layout pass must happen before the adapter is
                                // filled.
                                if (imageHeight != p.height) {
                                    p.height = imageHeight;
                                    screenshotList.setLayoutParams(p);
                                    needLayout = true;
                                }
                            }
                            SnapshotAdapter snapshotAdapter = (SnapshotAdapter) adapter;
                            // Gives the adapter the chosen height and the source image's pixel
                            // size.
                            snapshotAdapter.setImageSize(imageHeight, w, h);
                            int width = (int) (imageHeight * ratio + 0.5f);
                            int maxItems = snapshotAdapter.getColumnCount();
                            // Wait for the new height to be laid out before filling the list
                            if (needLayout == true) {
                                screenshotList.post(() -> applySnapshots(adapter, snapshots, width));
                            } else {
                                // The height is unchanged, so the list can be filled at once.
                                snapshotAdapter.setSnapshots(snapshots, width);
                            }
                            if (screenshotPager != null) {
                                // The pager receives the item width plus the adapter's column
                                // count, along with the total snapshot count.
                                screenshotPager.setPageWidth(width + maxItems, snapshots.size());
                            }
                        }
                    });
        }
    }

    /**
     * Drops any item equal to currentData and caps the result at 16, two full rows of 8, but only
     * when currentData is given. Otherwise the whole list is copied with no cap. For example, 20
     * items including the current app give 16 tiles.
     */
    public void setRelatedApps(List appDataList, String gameName, AppData currentData, String source) {
        if (this.relatedFlow == null) {
            return;
        }
        ArrayList<AppData> apps = new ArrayList<>();

        if (appDataList != null) {
            if (currentData != null) {
                for (AppData item : (List<AppData>) appDataList) {
                    if (item != null && item.equals(currentData)) {
                        continue;
                    }
                    apps.add(item);
                    if (apps.size() >= 16) {
                        break;
                    }
                }
            } else {
                apps.addAll(appDataList);
            }
        }
        if (apps.isEmpty()) {
            ViewHelper.setVisibilitySafe(this.relatedTitle, View.GONE);
            ViewHelper.setVisibilitySafe(this.relatedFlow, View.GONE);
            ViewHelper.setVisibilitySafe(this.relatedDivider, View.GONE);
            return;
        }
        ViewHelper.setVisibilitySafe(this.relatedTitle, View.VISIBLE);
        ViewHelper.setVisibilitySafe(this.relatedFlow, View.VISIBLE);
        ViewHelper.setVisibilitySafe(this.relatedDivider, View.VISIBLE);

        Context context = this.relatedFlow.getContext();
        Resources res = this.relatedFlow.getResources();
        if (this.relatedTitle != null) {
            // The title is built from the format string with the game name plus a fixed suffix.
            String title = res.getString(R.string.appdetail_recommend_title_formart, gameName + "游戏");
            this.relatedTitle.setText(title);
        }

        // Old tiles are removed now, and the new ones are added after layout so row widths can be
        // measured.
        this.relatedFlow.clearViews();
        this.relatedFlow.post(() -> {
            bindRelatedApps(context, res, apps, source);
        });
    }
}
