/*
 * Renders one app row in search results and, in the nested subclass, an extra panel that lists the
 * app's activities, coupons and gifts. The constructor inflates the row, and bindViews looks up
 * the child views, builds the channel popup and wires one shared click handler to the row and its
 * button. bind then fills those views from an AppData and finishes by refreshing exposure
 * tracking. The tracking overrides read the app, position, keyword and source, so after the first
 * bind they reflect whatever bind last stored. The subclass runs the base bind first, then
 * bindPanel decides whether the panel shows and which of its three sections are filled.
 */
package com.obbedex.store.search;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import app.install.track.InstallTracker;

import com.obbedex.store.MainActivity;
import com.obbedex.store.R;
import com.obbedex.store.base.AppDetailNavigator;
import com.obbedex.store.base.TrackedAppClickHandler;
import com.obbedex.store.data.Activity;
import com.obbedex.store.data.AppData;
import com.obbedex.store.data.Coupon;
import com.obbedex.store.data.Gift;
import com.obbedex.store.data.PkgData;
import com.obbedex.store.user.login.ViewHelper;
import com.obbedex.store.util.AppViewUtils;
import com.obbedex.store.util.ImageLoadUtil;
import com.obbedex.store.util.TextStrokeUtils;
import com.obbedex.store.view.AppButton;
import com.obbedex.store.view.ChannelPopup;
import com.obbedex.store.view.ExposureViewHolder;
import com.obbedex.store.view.LabelView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import listener.FragmentClickListener;

/**
 * Row holder whose tracking identity (module name, app, one-based position, params) is derived
 * from the state stored by bind.
 */
class SearchAppResultHolder extends ExposureViewHolder {

    /**
     * View references are resolved once in bindViews; each may be null if the layout lacks that
     * id, so every use below is null-checked.
     */
    private ImageView icon;
    private TextView titleView;
    private LabelView label;

    /**
     * Holds the channel list; bind hides it when the app offers only a common package or has no
     * primary package.
     */
    private View packageContainer;
    private AppButton button;

    /**
     * Created in bindViews only when both the package container and the button exist; bind skips
     * all channel setup while it is null.
     */
    private ChannelPopup packageList;

    /**
     * Zero-based adapter position from the last bind; getListPosition reports it one-based.
     */
    private int position;

    /**
     * Fixed per holder: fragment supplies the child fragment manager for type-three clicks and is
     * handed to the channel popup, while keyword and source go into the tracking parameters.
     */
    private final MainSearchResultFragment fragment;
    private final String keyword;
    private final String source;

    /**
     * Starts as an empty AppData, so tracking calls made before the first bind do not see null;
     * bind replaces it.
     */
    private AppData app = new AppData();
    /**
     * Built lazily on the first bind of a type-three app and then reused for every later bind of
     * this holder.
     */
    private FragmentClickListener clickListener;
    /**
     * Single handler shared by the row, the button and the FragmentClickListener wrapper, so every
     * click route logs under the same entry name.
     */
    private final TrackedAppClickHandler clickHandler = new TrackedAppClickHandler(this) {
        @Override
        public String getLogDetailCallEntry() {
            return "搜索结果";
        }
        @Override
        public void onItemViewClick(View v) {
            // The superclass handles its click work first; navigation is then skipped when no app
            // is bound or the app id is -1.
            super.onItemViewClick(v);

            do {
                if (app == null || app.getAppId() == -1) {
                    break;
                }
                // Extra navigation parameters are built from this holder's tracking state, so the
                // detail page is opened with the current row's context.
                HashMap additions = InstallTracker.buildTrackParams(SearchAppResultHolder.this);
                AppDetailNavigator.gotoAppDetailByDataWithExtras(v.getContext(), app, SearchAppResultHolder.this.getModuleName(), additions);
            } while (false);
        }
    };

    /**
     * bindViews runs last, after fragment is assigned, because it passes fragment into the
     * ChannelPopup; assigning fields after it would hand the popup null.
     */
    public SearchAppResultHolder(LayoutInflater inflater, ViewGroup parent, MainSearchResultFragment fragment, String keyword, String source) {
        super(inflater.inflate(2131558553, parent, false));
        this.fragment = fragment;
        this.keyword = keyword;
        this.source = source;
        bindViews(itemView, parent.getResources());
    }

    @Override
    public JSONObject addExtraProperties(JSONObject properties) {
        // Extra properties come only from a MainActivity host; any other context yields null.
        Context context = itemView.getContext();
        if (context instanceof MainActivity) {
            return ((MainActivity) context).addExtraTrackProperties(properties);
        }
        return null;
    }

    @Override
    public String getModuleName() {
        return "搜索结果";
    }

    @Override
    public AppData getTrackApp() {
        return app;
    }

    @Override
    public HashMap getTrackParams() {
        // Up to three entries: the ad flag (only when an app is set), the keyword and the source,
        // each skipped when null; a capacity of 4 holds three entries without resizing.
        HashMap params = new HashMap(4);
        AppData data = app;
        if (data != null) {
            // The key is present for every bound app: it holds the ad label for search ads and an
            // empty string otherwise.
            params.put("广告", data.isSearchAd() ? "广告" : "");
        }
        if (keyword != null) {
            params.put("关键字", keyword);
        }
        if (source != null) {
            params.put("来自", source);
        }
        return params;
    }

    @Override
    public int getListPosition() {
        // Converts the stored zero-based position to one-based, e.g. position 0 reports 1.
        return position + 1;
    }

    /**
     * Stores the data and position, fills each view that exists, sets the button's click routing
     * and the channel list, then refreshes exposure. Null data returns before anything, including
     * the exposure refresh.
     */
    public void bind(AppData data, int position) {
        // The loop runs once; each break out of the package section still reaches refreshExposure
        // after the loop.
        do {
            if (data == null) {
                return;
            }
            Context context = itemView.getContext();
            app = data;
            this.position = position;

            if (icon != null) {
                AppViewUtils.loadAppIcon(context, data, icon);
            }
            if (titleView != null) {
                titleView.setText(data.getName());
            }
            if (label != null) {
                AppViewUtils.showLabels(data, label, -1);
            }

            // The listener is set again on each bind because a recycled holder can move between
            // type-three and other apps.
            if (button != null) {
                button.setAppData(data);
                final boolean types = data.isAppTypeThree();
                // Type-three apps route button clicks through FragmentClickListener, which wraps
                // the shared handler with the fragment's child fragment manager; with no fragment,
                // the button keeps its previous listener.
                if (types) {
                    if (clickListener == null && fragment != null) {
                        clickListener = new FragmentClickListener(clickHandler, fragment.getChildFragmentManager());
                    }
                    if (clickListener != null) {
                        button.setOnClickListener(clickListener);
                    }
                } else {
                    button.setOnClickListener(clickHandler);
                }
            }

            if (packageContainer != null) {
                // Apps that offer only the common package hide the channel area entirely.
                if (data.isCommonPackageOnly()) {
                    packageContainer.setVisibility(View.GONE);
                    break;
                }
                // Without a popup, the container's visibility is left as it was.
                if (packageList == null) {
                    break;
                }
                PkgData pkg = data.getPrimaryPkgData();
                if (pkg == null) {
                    packageContainer.setVisibility(View.GONE);
                    break;
                }
                // The primary package is selected before the channels are supplied to the popup.
                packageContainer.setVisibility(View.VISIBLE);
                packageList.selectChannel(pkg);
                List<PkgData> packages = data.getChannelsPackageInfo();
                if (packages != null) {
                    int productType = data.getShowLocalInstall();
                    if (productType != 1) {
                        packageList.setChannels(packages);
                    } else {
                        // product type 1 gets an extra entry of channel type 2 appended
                        List<PkgData> extendList = new ArrayList<>(data.getChannelsPackageInfo());
                        // The entry is appended to a new ArrayList copy, so the app's own channel
                        // list is not modified; three channels, for example, show as four entries.
                        PkgData appExtend = new PkgData();
                        appExtend.setChannelType(2);
                        extendList.add(appExtend);
                        packageList.setChannels(extendList);
                    }
                }
            }
        } while (false);
        // Runs after app and position are updated, so exposure is recorded for the newly bound
        // row.
        refreshExposure();
    }

    /**
     * Finds and styles the child views, builds the channel popup and sets the default listeners;
     * when res is null the popup padding falls back to 0.
     */
    protected void bindViews(View view, Resources res) {
        if (view == null) {
            return;
        }
        icon = view.findViewById(R.id.search_app_item_icon);
        if (icon != null) {
            ViewHelper.setRoundOutlineRes(icon, 2131165611);
        }
        titleView = view.findViewById(R.id.search_app_item_title);
        if (titleView != null) {
            TextStrokeUtils.setMediumStroke(titleView);
        }
        // Clicks on labels are attributed to this holder's module name.
        label = (LabelView) view.findViewById(R.id.search_app_item_label);
        if (label != null) {
            label.setClickFrom(getModuleName());
        }

        packageContainer = view.findViewById(R.id.search_app_item_package_layout);
        button = view.findViewById(R.id.search_app_item_button);

        // The popup needs both views because its click handler is built around the button.
        if (packageContainer != null && button != null) {
            int paddingWidth = res != null ? res.getDimensionPixelSize(2131166328) : 0;
            View inner = packageContainer.findViewById(R.id.weak_window_app_list);
            packageList = new ChannelPopup(fragment, packageContainer, inner, inner, paddingWidth, 1);
            ChannelPopup.ChannelClickHandler handler = new ChannelPopup.ChannelClickHandler(button);
            packageList.setListener(handler);
        }
        // Default click routing; bind may later replace the button's listener with a
        // FragmentClickListener for type-three apps.
        if (button != null) {
            button.setOnClickListener(clickHandler);
        }
        // Row taps use the shared handler whatever the app type.
        itemView.setOnClickListener(clickHandler);
    }

    /**
     * Variant that adds a promotions panel below the icon and fills it on each bind.
     */
    public static class AppWithPromotionsHolder extends SearchAppResultHolder {

        /**
         * Stays null when the root view is not a ConstraintLayout or inflation returns null, and
         * then every panel method returns early.
         */
        private View extraPanel;

        public AppWithPromotionsHolder(LayoutInflater inflater, ViewGroup parent, MainSearchResultFragment fragment, String keyword, String source) {
            super(inflater, parent, fragment, keyword, source);
            // The panel is added after the base constructor has bound the views, so the icon id
            // used as its top anchor is already in the layout.
            addExtraPanel(inflater, itemView);
        }

        /**
         * Only ConstraintLayout roots are supported, since the panel is positioned with a
         * ConstraintSet.
         */
        private void addExtraPanel(LayoutInflater inflater, View view) {
            do {
                if (!(view instanceof ConstraintLayout)) {
                    break;
                }
                ConstraintLayout layout = (ConstraintLayout) view;

                extraPanel = inflater.inflate(2131558554, layout, false);
                if (extraPanel == null) {
                    break;
                }
                try {
                    Resources res = view.getResources();
                    if (res != null) {
                        // Height and top margin come from dimension resources; without resources
                        // the panel keeps the layout params it got from inflation.
                        ViewGroup.MarginLayoutParams params = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, res.getDimensionPixelSize(2131165219));
                        params.topMargin = res.getDimensionPixelSize(2131165268);
                        extraPanel.setLayoutParams(params);
                    }
                    // The view must be added before cloning so that the cloned set includes it and
                    // connect can target its id.
                    layout.addView(extraPanel);

                    // Pins the panel under the icon and stretches it between the parent's start
                    // and end.
                    ConstraintSet set = new ConstraintSet();
                    set.clone(layout);
                    set.connect(extraPanel.getId(), ConstraintSet.TOP, R.id.search_app_item_icon, ConstraintSet.BOTTOM);
                    set.connect(extraPanel.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
                    set.connect(extraPanel.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
                    set.applyTo(layout);

                    // The panel starts hidden; bindPanel shows it only when the data has something
                    // to list.
                    setPanelVisible(false);

                    ImageView cardIcon = extraPanel.findViewById(R.id.panel_search_card_icon);
                    if (cardIcon != null) {
                        ViewHelper.setRoundOutlineRes(cardIcon, 2131165614);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (false);
        }

        /**
         * Toggles the panel and sets the row's vertical padding in both states. Showing also gives
         * the row a default background when it has none; hiding leaves any background in place.
         */
        private void setPanelVisible(boolean visible) {
            do {
                if (extraPanel == null) {
                    break;
                }
                Resources res = itemView.getResources();
                // Padding falls back to 0 without resources, and horizontal padding is set to 0 on
                // each call that gets this far.
                int padding = res != null ? itemView.getResources().getDimensionPixelSize(2131165313) : 0;
                if (visible) {
                    ViewHelper.setVisibilitySafe(extraPanel, View.VISIBLE);

                    Drawable background = itemView.getBackground();
                    if (background == null) {
                        itemView.setBackgroundResource(2131230903);
                    }
                } else {
                    ViewHelper.setVisibilitySafe(extraPanel, View.GONE);
                }
                itemView.setPadding(0, padding, 0, padding);
            } while (false);
        }

        /**
         * Shows or hides the activities section. When exists is true the list must be non-empty:
         * it shows a count title, a more marker from two items on, and the first activity's image
         * and title. When exists is false the list is never read, so it may be null.
         */
        private void bindActivities(List<Activity> activities, boolean exists) {
            if (extraPanel == null) {
                return;
            }
            final int visibility = exists ? View.VISIBLE : View.GONE;

            Resources res = itemView.getResources();
            Context context = itemView.getContext();
            View bkg = extraPanel.findViewById(R.id.panel_search_card_activities);
            TextView title = extraPanel.findViewById(R.id.panel_search_card_activities_title);
            TextView more = extraPanel.findViewById(R.id.panel_search_card_activities_more);
            View topLine = extraPanel.findViewById(R.id.panel_search_card_activities_top_line);
            ImageView icon = extraPanel.findViewById(R.id.panel_search_card_activities_icon);
            TextView name = extraPanel.findViewById(R.id.panel_search_card_activities_name);

            ViewHelper.setVisibilitySafe(bkg, visibility);
            ViewHelper.setVisibilitySafe(title, visibility);
            ViewHelper.setVisibilitySafe(topLine, visibility);
            ViewHelper.setVisibilitySafe(name, visibility);

            // Backgrounds are created only when missing, so repeated binds reuse the drawable
            // already set.
            if (exists) {
                if (bkg != null) {
                    Drawable background = bkg.getBackground();
                    if (background == null) {
                        Drawable card = ViewHelper.createGradientDrawable(res, GradientDrawable.Orientation.TOP_BOTTOM, 2131100086, 2131100160, 2131165386, 2131100086);
                        bkg.setBackground(card);
                    }
                }

                final int size = activities.size();

                if (title != null && res != null) {
                    // The count is formatted into a string resource, e.g. three activities pass 3.
                    title.setText(res.getString(2131755296, size));
                }
                // Only the first activity is displayed, so the more marker appears once there are
                // two or more.
                ViewHelper.setVisibilitySafe(more, (size > 1) ? View.VISIBLE : View.GONE);
                if (topLine != null) {
                    Drawable divider = topLine.getBackground();
                    if (divider == null) {
                        Drawable line = ViewHelper.createRoundedDrawable(res, 2131100171, 2131165386, 2131099726);
                        topLine.setBackground(line);
                    }
                }

                Activity firstActivity = activities.get(0);
                final String imageUrl = firstActivity.getImageUrl();
                // The icon hides when there is no image URL or no resources; otherwise loading
                // starts and the icon shows.
                if (imageUrl == null || imageUrl.isEmpty() || res == null) {
                    ViewHelper.setVisibilitySafe(icon, View.GONE);
                } else {
                    ImageLoadUtil.loadImage(imageUrl, icon);
                    ViewHelper.setVisibilitySafe(icon, View.VISIBLE);
                }
                if (name != null) {
                    TextStrokeUtils.setMediumStroke(name);
                    name.setText(firstActivity.getTitle());
                }
            } else {
                ViewHelper.setVisibilitySafe(more, View.GONE);
                ViewHelper.setVisibilitySafe(icon, View.GONE);
            }
        }

        /**
         * Same pattern as the activities section but shows up to two coupons; the more marker
         * appears only beyond two, e.g. three coupons show two rows plus the marker.
         */
        private void bindCoupons(List<Coupon> coupons, boolean exists) {
            if (extraPanel == null) {
                return;
            }
            final int visibility = exists ? View.VISIBLE : View.GONE;

            Resources res = itemView.getResources();
            View bkg = extraPanel.findViewById(R.id.panel_search_card_coupon);
            TextView title = extraPanel.findViewById(R.id.panel_search_card_coupon_title);
            TextView more = extraPanel.findViewById(R.id.panel_search_card_coupon_more);
            View topLine = extraPanel.findViewById(R.id.panel_search_card_coupon_top_line);
            TextView signature = extraPanel.findViewById(R.id.panel_search_card_coupon_signature);
            TextView name = extraPanel.findViewById(R.id.panel_search_card_coupon_name);
            View second = extraPanel.findViewById(R.id.panel_search_card_coupon_second_coupon);
            TextView signature2 = extraPanel.findViewById(R.id.panel_search_card_coupon_signature2);
            TextView name2 = extraPanel.findViewById(R.id.panel_search_card_coupon_name2);

            ViewHelper.setVisibilitySafe(bkg, visibility);
            ViewHelper.setVisibilitySafe(title, visibility);
            ViewHelper.setVisibilitySafe(topLine, visibility);
            ViewHelper.setVisibilitySafe(signature, visibility);
            ViewHelper.setVisibilitySafe(name, visibility);

            if (exists) {
                if (bkg != null) {
                    Drawable background = bkg.getBackground();
                    if (background == null) {
                        Drawable card = ViewHelper.createGradientDrawable(res, GradientDrawable.Orientation.TOP_BOTTOM, 2131099922, 2131100160, 2131165386, 2131099923);
                        bkg.setBackground(card);
                    }
                }

                final int size = coupons.size();

                if (title != null && res != null) {
                    title.setText(res.getString(2131755297, size));
                }
                ViewHelper.setVisibilitySafe(more, (size > 2) ? View.VISIBLE : View.GONE);

                Coupon firstCoupon = coupons.get(0);
                if (signature != null) {
                    AppViewUtils.setCouponDiscountText(firstCoupon, signature);
                }
                if (name != null) {
                    TextStrokeUtils.setMediumStroke(name);
                    name.setText(firstCoupon.getName());
                }

                // With one coupon the second slot is INVISIBLE rather than GONE, keeping its space
                // so the layout does not shift; when the whole section is hidden it becomes GONE.
                final int secondType = (size > 1) ? View.VISIBLE : View.INVISIBLE;
                ViewHelper.setVisibilitySafe(second, secondType);
                ViewHelper.setVisibilitySafe(signature2, secondType);
                ViewHelper.setVisibilitySafe(name2, secondType);

                if (size > 1) {
                    Coupon secondCoupon = coupons.get(1);
                    if (signature2 != null) {
                        AppViewUtils.setCouponDiscountText(secondCoupon, signature2);
                    }
                    if (name2 != null) {
                        TextStrokeUtils.setMediumStroke(name2);
                        name2.setText(secondCoupon.getName());
                    }
                }
            } else {
                ViewHelper.setVisibilitySafe(more, View.GONE);
                ViewHelper.setVisibilitySafe(second, View.GONE);
                ViewHelper.setVisibilitySafe(signature2, View.GONE);
                ViewHelper.setVisibilitySafe(name2, View.GONE);
            }
        }

        /**
         * Same two-item pattern as the coupon section, showing each gift's name and content.
         */
        private void bindGifts(List<Gift> gifts, boolean exists) {
            if (extraPanel == null) {
                return;
            }
            final int visibility = exists ? View.VISIBLE : View.GONE;

            Resources res = itemView.getResources();
            View bkg = extraPanel.findViewById(R.id.panel_search_card_gifts);
            TextView title = extraPanel.findViewById(R.id.panel_search_card_gifts_title);
            TextView more = extraPanel.findViewById(R.id.panel_search_card_gifts_more);
            View topLine = extraPanel.findViewById(R.id.panel_search_card_gifts_top_line);
            TextView name = extraPanel.findViewById(R.id.panel_search_card_gifts_name);
            TextView desc = extraPanel.findViewById(R.id.panel_search_card_gifts_desc);
            View second = extraPanel.findViewById(R.id.panel_search_card_gifts_second_gift);
            TextView name2 = extraPanel.findViewById(R.id.panel_search_card_gifts_name2);
            TextView desc2 = extraPanel.findViewById(R.id.panel_search_card_gifts_desc2);

            ViewHelper.setVisibilitySafe(bkg, visibility);
            ViewHelper.setVisibilitySafe(title, visibility);
            ViewHelper.setVisibilitySafe(topLine, visibility);
            ViewHelper.setVisibilitySafe(name, visibility);
            ViewHelper.setVisibilitySafe(desc, visibility);

            if (exists) {
                if (bkg != null) {
                    Drawable background = bkg.getBackground();
                    if (background == null) {
                        Drawable card = ViewHelper.createGradientDrawable(res, GradientDrawable.Orientation.TOP_BOTTOM, 2131099925, 2131100160, 2131165386, 2131100093);
                        bkg.setBackground(card);
                    }
                }

                final int size = gifts.size();

                if (title != null && res != null) {
                    title.setText(res.getString(2131755298, size));
                }
                ViewHelper.setVisibilitySafe(more, (size > 2) ? View.VISIBLE : View.GONE);
                int lineSpacing = 0;
                Gift firstGift = gifts.get(0);
                if (name != null) {
                    TextStrokeUtils.setMediumStroke(name);
                    name.setText(firstGift.getName());
                }
                if (desc != null) {
                    // No extra spacing in pixels is added, and line height is multiplied by 1.571.
                    desc.setLineSpacing(lineSpacing, 1.571f);
                    desc.setText(firstGift.getContent());
                }

                final int secondType = (size > 1) ? View.VISIBLE : View.INVISIBLE;

                ViewHelper.setVisibilitySafe(second, secondType);
                ViewHelper.setVisibilitySafe(name2, secondType);
                ViewHelper.setVisibilitySafe(desc2, secondType);

                if (size > 1) {
                    Gift secondGift = gifts.get(1);
                    if (name2 != null) {
                        TextStrokeUtils.setMediumStroke(name2);
                        name2.setText(secondGift.getName());
                    }
                    if (desc2 != null) {
                        desc2.setLineSpacing(lineSpacing, 1.571f);
                        desc2.setText(secondGift.getContent());
                    }
                }
            } else {
                ViewHelper.setVisibilitySafe(more, View.GONE);
                ViewHelper.setVisibilitySafe(second, View.GONE);
                ViewHelper.setVisibilitySafe(name2, View.GONE);
                ViewHelper.setVisibilitySafe(desc2, View.GONE);
            }
        }

        /**
         * The base bind runs first so app and position are current, then the panel is filled from
         * the same data.
         */
        @Override
        public void bind(AppData data, int position) {
            super.bind(data, position);
            bindPanel(data);
        }

        /**
         * Activities come from the app, while coupons and gifts come from its primary package, so
         * with no package both stay null. The panel shows when at least one list is non-empty, and
         * each section gets its own flag; null data hides the panel.
         */
        public void bindPanel(AppData data) {
            do {
                if (extraPanel == null) {
                    break;
                }
                if (data == null) {
                    setPanelVisible(false);
                    break;
                }
                List<Activity> activities = data.getActivities();
                List<Coupon> coupons = null;
                List<Gift> gifts = null;
                PkgData pkg = data.getPrimaryPkgData();
                if (pkg != null) {
                    coupons = pkg.getCoupons();
                    gifts = pkg.getGifts();
                }

                final boolean validActivities = activities != null && !activities.isEmpty();
                final boolean validCoupons = coupons != null && !coupons.isEmpty();
                final boolean validGifts = gifts != null && !gifts.isEmpty();

                if (!validActivities && !validCoupons && !validGifts) {
                    setPanelVisible(false);
                    break;
                }
                setPanelVisible(true);

                // Errors are printed and swallowed so one bad item does not break list binding;
                // sections after the failing one keep their earlier state.
                try {
                    bindActivities(activities, validActivities);
                    bindCoupons(coupons, validCoupons);
                    bindGifts(gifts, validGifts);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (false);
        }

    }

}
