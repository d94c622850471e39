/*
 * Shows up to seven mixed search results, held as SearchMixInfo entries, in a RecyclerView, and
 * reports a show event for each kept entry when setData runs. getItemViewType maps each position
 * to a holder kind. App entries in the first three positions get large cards (type 1), and later
 * app entries get a one-line text row (type 2). Non-app entries get a scaled command card (type
 * 3), and an empty list yields a single placeholder (type 4) that offers a web search for the
 * current keyword. All sizes are derived from baseSize in the constructor, with separate ratios
 * for wide mode. Clicking an app saves it to search history, opens its detail page through a view
 * intent and finishes the host activity.
 */
package com.obbedex.store.search;

import app.install.track.SensorTrackHelper;
import app.search.ui.SearchPresenter;
import com.obbedex.store.data.search.SearchMixData;
import listener.FragmentClickListener;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.obbedex.store.R;
import com.obbedex.store.base.BaseActivity;
import com.obbedex.store.base.TrackedAppClickHandler;
import com.obbedex.store.data.AppData;
import com.obbedex.store.data.PkgData;
import com.obbedex.store.data.search.SearchMixInfo;
import com.obbedex.store.user.login.ViewHelper;
import com.obbedex.store.util.ActivityUtil;
import com.obbedex.store.util.AppViewUtils;
import com.obbedex.store.view.ExposureAdapter;
import com.obbedex.store.view.ExposureViewHolder;
import com.obbedex.store.view.RoundAppButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class SearchResultAdapter extends ExposureAdapter {
    /**
     * Holds at most seven SearchMixInfo entries; setData clears and refills it each time.
     */
    private final ArrayList items = new ArrayList();
    private final Fragment fragment;
    private final LayoutInflater inflater;
    /**
     * Read only when a placeholder holder is created or bound; setKeyword alone does not refresh
     * the view.
     */
    private String keyword;
    /**
     * May be null; the click handlers check it before saving search history.
     */
    private final SearchPresenter listener;
    private final int padding;
    private final int subtitleSize;
    private final int subtitlePaddingTop;
    private final int buttonSize;
    private final int iconSize;
    private final int cornerRadius;
    private final int titleSize;
    private final boolean wide;

    /**
     * Puts a top offset on every child. A placeholder gets a large fixed gap, and all other rows
     * get the compact or regular spacing.
     */
    public static class SearchItemDecoration extends RecyclerView.ItemDecoration {
        private final int baseSize;
        private final boolean compact;
        private final int compactSpacing;
        private final int regularSpacing;

        public SearchItemDecoration(int baseSize, boolean compact) {
            this.compact = compact;
            this.baseSize = baseSize;
            float size = baseSize;
            // With a baseSize of 20, the compact gap is 28 px, the regular gap is 30 px, and a
            // placeholder gets 128 px (128.8 truncated).
            this.compactSpacing = (int) (1.4f * size);
            this.regularSpacing = (int) (size * 1.5f);
        }

        @Override // androidx.recyclerview.widget.RecyclerView.ItemDecoration
        public void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
            super.getItemOffsets(rect, view, recyclerView, state);
            int spacing = recyclerView.getChildViewHolder(view) instanceof PlaceholderViewHolder ? (int) (this.baseSize * 6.44f) : this.compact ? this.compactSpacing : this.regularSpacing;
            rect.set(0, spacing, 0, 0);
        }
    }

    @Override
    public int getItemCount() {
        if (this.items.isEmpty()) {
            // An empty list still reports one row, so the placeholder always shows;
            // getItemViewType returns 4 in the same case.
            return 1;
        }
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (this.items.isEmpty()) {
            return 4;
        }
        // A position outside the list falls back to the text-row type.
        if (position < 0 || position >= this.items.size()) {
            return 2;
        }
        String type = ((SearchMixInfo) this.items.get(position)).getType();
        // Exact, case-sensitive match. A null or different type becomes a command card.
        if (type == null || !type.equals("app")) {
            return 3;
        }
        // For example, entries [app, command, app, app] map to types 1, 3, 1, 2, because the
        // fourth entry is at position 3.
        return position < 3 ? 1 : 2;
    }

    public void setKeyword(final String keyword) {
        this.keyword = keyword;
    }

    /**
     * Base holder for app rows. It keeps the bound app and its position for exposure tracking. The
     * view-only constructor builds a bare text row, and LargeAppViewHolder builds the full card.
     */
    private class AppResultViewHolder extends ExposureViewHolder {
        protected AppData app;
        protected ImageView icon;
        private int position;
        protected RoundAppButton button;
        protected FragmentClickListener installClickListener = null;
        private TrackedAppClickHandler clickListener = null;
        protected TextView subtitle;
        protected TextView titleText;

        /**
         * Creates the tracked click handler once per holder and attaches it to the row and, if
         * present, to the button. For LargeAppViewHolder this runs inside the superclass
         * constructor before the button is found, so that button gets its listener only in bind.
         */
        private void setupClickListeners() {
            if (this.clickListener == null) {
                this.clickListener = new TrackedAppClickHandler(this) {
                    @Override
                    protected void openFinally(AppData appData, PkgData pkgData, Object... args) {
                        super.openFinally(appData, pkgData, args);
                        try {
                            Activity activity = ActivityUtil.getBaseActivity(AppResultViewHolder.this.itemView.getContext());
                            if (activity instanceof LauncherSearchActivity) {
                                activity.finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public String getLogDetailCallEntry() {
                        return "桌面搜索";
                    }

                    @Override
                    public JSONObject getBaseProperties() {
                        return null;
                    }

                    @Override
                    public void onItemViewClick(View view) {
                        // After the base click handling, saves the app name to history. It then
                        // builds the detail deep link from the app id, a fixed source label and
                        // the URL-encoded app name, launches it, and finishes the activity.
                        // Exceptions, including ones from an unbound app, are caught and printed.
                        super.onItemViewClick(view);
                        try {
                            if (SearchResultAdapter.this.listener != null) {
                                SearchResultAdapter.this.listener.saveSearchHistory(AppResultViewHolder.this.app.getName(), true);
                            }
                            Uri uri = Uri.parse("mumu://store/appdetail/" + AppResultViewHolder.this.app.getAppId() + "?from=桌面搜索结果&mumuresourcename=" + Uri.encode(AppResultViewHolder.this.app.getName()));
                            Intent intent = new Intent("android.intent.action.VIEW");
                            intent.setData(uri);
                            BaseActivity activity = ActivityUtil.getBaseActivity(view.getContext());
                            // finish runs after startActivity, so the search screen closes once
                            // the detail page is launched.
                            activity.startActivity(intent);
                            activity.finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
            }
            this.itemView.setOnClickListener(this.clickListener);
            RoundAppButton roundAppButton = this.button;
            if (roundAppButton != null) {
                roundAppButton.setOnClickListener(this.clickListener);
            }
        }

        @Override
        public String getModuleName() {
            return "桌面搜索结果";
        }

        @Override
        public AppData getTrackApp() {
            AppData appData = this.app;
            // Never returns null; an unbound holder reports an empty AppData.
            return appData == null ? new AppData() : appData;
        }

        @Override
        public HashMap getTrackParams() {
            return new HashMap(0);
        }

        @Override
        public int getListPosition() {
            // One-based, so position 0 reports 1, matching the i + 1 that setData uses for show
            // events.
            return this.position + 1;
        }

        /**
         * Stores the app and position before the null check, so tracking sees the new position
         * even when there is no app to draw. Each view is filled only if this holder kind has it.
         */
        void bind(AppData appData, int position) {
            this.app = appData;
            this.position = position;
            if (appData == null) {
                return;
            }
            ImageView imageView = this.icon;
            if (imageView != null) {
                AppViewUtils.loadAppIconDefault(SearchResultAdapter.this.fragment, this.app, imageView);
            }
            TextView textView = this.titleText;
            if (textView != null) {
                textView.setText(this.app.getName());
            }
            TextView subtitleView = this.subtitle;
            if (subtitleView != null) {
                subtitleView.setText(this.app.getSlogan());
            }
            RoundAppButton roundAppButton = this.button;
            if (roundAppButton != null) {
                roundAppButton.setAppData(this.app);
                // Type-three apps route the button through a FragmentClickListener that wraps the
                // row handler and uses the fragment's child fragment manager. It is built once per
                // holder and reused on later binds.
                if (this.app.isAppTypeThree()) {
                    if (this.installClickListener == null) {
                        this.installClickListener = new FragmentClickListener(this.clickListener, SearchResultAdapter.this.fragment.getChildFragmentManager());
                    }
                    this.button.setOnClickListener(this.installClickListener);
                } else {
                    if (this.clickListener == null) {
                        this.clickListener = new TrackedAppClickHandler(this) {
                            @Override
                            public String getLogDetailCallEntry() {
                                return "桌面搜索";
                            }

                            @Override
                            public void onItemViewClick(View view) {
                                super.onItemViewClick(view);
                                try {
                                    if (SearchResultAdapter.this.listener != null) {
                                        SearchResultAdapter.this.listener.saveSearchHistory(AppResultViewHolder.this.app.getName(), true);
                                    }
                                    Uri uri = Uri.parse("mumu://store/appdetail/" + AppResultViewHolder.this.app.getAppId() + "?from=桌面搜索结果&mumuresourcename=" + Uri.encode(AppResultViewHolder.this.app.getName()));
                                    Intent intent = new Intent("android.intent.action.VIEW");
                                    intent.setData(uri);
                                    BaseActivity activity = ActivityUtil.getBaseActivity(view.getContext());
                                    activity.startActivity(intent);
                                    activity.finish();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                    }
                    // All other apps use the same handler on the button as on the row.
                    this.button.setOnClickListener(this.clickListener);
                }
            }
            // Runs after the new app is stored, so exposure is reported for the current binding.
            refreshExposure();
        }

        public AppResultViewHolder(View view) {
            super(view);
            setupClickListeners();
        }

        /**
         * Builds the compact row as a bare TextView with a leading icon, sized from iconSize. With
         * an iconSize of 64: padding = (int)(64 × 0.0735 + 0.5) = 5, icon = (int)(64 × 0.2941 +
         * 0.5) = 19, and text size is 16.94 px.
         */
        public AppResultViewHolder(ViewGroup viewGroup) {
            super(new TextView(viewGroup.getContext()));
            View view = this.itemView;
            if (view instanceof TextView) {
                this.titleText = (TextView) view;
            }
            Resources resources = viewGroup.getResources();
            TextView textView = this.titleText;
            if (textView != null && resources != null) {
                textView.setCompoundDrawablePadding((int) ((SearchResultAdapter.this.iconSize * 0.0735f) + 0.5f));
                Drawable drawable = ResourcesCompat.getDrawable(resources, 2131231129, null);
                if (drawable != null) {
                    int drawableSize = (int) ((SearchResultAdapter.this.iconSize * 0.2941f) + 0.5f);
                    drawable.setBounds(0, 0, drawableSize, drawableSize);
                    this.titleText.setCompoundDrawables(drawable, null, null, null);
                }
                this.titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, SearchResultAdapter.this.iconSize * 0.2647f);
                this.titleText.setTextColor(ResourcesCompat.getColor(resources, R.color.base_gray, null));
                this.titleText.setMaxLines(1);
                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the row spans the list width and
                // wraps its height.
                this.titleText.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
            }
            setupClickListeners();
        }
    }

    /**
     * Large card inflated from search_card_large, with its icon, title, subtitle and button
     * resized from the adapter's derived sizes.
     */
    private class LargeAppViewHolder extends AppResultViewHolder {
        LargeAppViewHolder(LayoutInflater layoutInflater, ViewGroup viewGroup) {
            super(layoutInflater.inflate(R.layout.search_card_large, viewGroup, false));
            this.icon = (ImageView) this.itemView.findViewById(R.id.card_appicon1);
            this.titleText = (TextView) this.itemView.findViewById(R.id.card_title);
            this.subtitle = (TextView) this.itemView.findViewById(R.id.card_subtitle);
            this.button = (RoundAppButton) this.itemView.findViewById(R.id.card_appbutton);
            ImageView imageView = this.icon;
            if (imageView != null) {
                // The cast expects the icon to sit in a parent that gives MarginLayoutParams; the
                // icon is made square at iconSize with rounded corners.
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
                marginLayoutParams.width = SearchResultAdapter.this.iconSize;
                marginLayoutParams.height = SearchResultAdapter.this.iconSize;
                this.icon.setLayoutParams(marginLayoutParams);
                ViewHelper.setRoundOutlinePx(this.icon, SearchResultAdapter.this.cornerRadius);
            }
            TextView textView = this.titleText;
            if (textView != null) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, SearchResultAdapter.this.titleSize);
                this.titleText.setPadding(SearchResultAdapter.this.padding, 0, SearchResultAdapter.this.padding, 0);
            }
            TextView subtitleView = this.subtitle;
            if (subtitleView != null) {
                subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, SearchResultAdapter.this.subtitleSize);
                this.subtitle.setPadding(SearchResultAdapter.this.padding, SearchResultAdapter.this.subtitlePaddingTop, SearchResultAdapter.this.padding, 0);
            }
            RoundAppButton roundAppButton = this.button;
            if (roundAppButton != null) {
                ViewGroup.LayoutParams layoutParams = roundAppButton.getLayoutParams();
                layoutParams.width = SearchResultAdapter.this.buttonSize;
                layoutParams.height = SearchResultAdapter.this.buttonSize;
                this.button.setLayoutParams(layoutParams);
            }
            // The cast expects the inflated root to carry RecyclerView.LayoutParams from its
            // parent; the card is set to full width and wrap-content height.
            RecyclerView.LayoutParams itemParams = (RecyclerView.LayoutParams) this.itemView.getLayoutParams();
            itemParams.width = -1;
            itemParams.height = -2;
            this.itemView.setLayoutParams(itemParams);
        }
    }

    /**
     * Derives all sizes from baseSize. With a baseSize of 20 in narrow mode: title 20, subtitle
     * 16, padding 14, icon 64, button 52, subtitle top padding 4, corner 6. In wide mode: title
     * 18, subtitle and padding 16, icon 64, button 48, top padding 4, corner 10.
     */
    public SearchResultAdapter(Fragment fragment, SearchPresenter searchPresenter, LayoutInflater layoutInflater, boolean wide, int baseSize) {
        this.fragment = fragment;
        this.listener = searchPresenter;
        this.inflater = layoutInflater;
        this.wide = wide;
        if (!wide) {
            this.titleSize = baseSize;
            float size = baseSize;
            this.subtitleSize = (int) (0.83f * size);
            this.padding = (int) (0.7f * size);
            this.iconSize = (int) (3.2f * size);
            this.buttonSize = (int) (2.64f * size);
            this.subtitlePaddingTop = (int) (0.2f * size);
            this.cornerRadius = (int) (size * 0.3f);
            // The early return keeps each final field assigned exactly once across the two
            // branches.
            return;
        }
        float size = baseSize;
        this.titleSize = (int) (size * 0.9f);
        int smallSize = (int) (size * 0.8f);
        this.subtitleSize = smallSize;
        this.padding = smallSize;
        this.iconSize = (int) (3.2f * size);
        this.buttonSize = (int) (2.41f * size);
        this.subtitlePaddingTop = (int) (size * 0.2f);
        this.cornerRadius = (int) (size * 0.5f);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        int size = this.items.size();
        // data is null for any position outside the list, including the single placeholder row of
        // an empty list.
        SearchMixData data = (position < 0 || position >= size) ? null : ((SearchMixInfo) this.items.get(position)).getData();
        // The subclass is tested first; both branches call the same bind with the entry's app
        // data.
        if (viewHolder instanceof LargeAppViewHolder && data != null) {
            ((LargeAppViewHolder) viewHolder).bind(data.getAppData(), position);
            return;
        }
        if (viewHolder instanceof AppResultViewHolder && data != null) {
            ((AppResultViewHolder) viewHolder).bind(data.getAppData(), position);
            return;
        }
        // A placeholder receives the current keyword on every bind, so a keyword set later reaches
        // a reused placeholder once it is rebound.
        if ((viewHolder instanceof SearchCommandHolder.ScaledSearchCommandHolder) && data != null) {
            ((SearchCommandHolder.ScaledSearchCommandHolder) viewHolder).bind(data, position);
        } else if ((viewHolder instanceof PlaceholderViewHolder)) {
            ((PlaceholderViewHolder) viewHolder).setKeyword(this.keyword);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == 1) {
            return new LargeAppViewHolder(this.inflater, viewGroup);
        }
        if (viewType == 2) {
            return new AppResultViewHolder(viewGroup);
        }
        if (viewType == 3) {
            return new SearchCommandHolder.ScaledSearchCommandHolder(this.inflater, viewGroup, "桌面搜索结果", this.titleSize);
        }
        // Any type other than 1–3, in practice 4, gets the placeholder. It uses titleSize as its
        // base size and its own inflater from the parent's context.
        return new PlaceholderViewHolder(LayoutInflater.from(viewGroup.getContext()), viewGroup, this.keyword, this.titleSize, this.wide);
    }

    /**
     * Keeps only the first seven entries; a list of ten keeps indices 0–6. It then reports a show
     * event for each kept entry at its one-based position and refreshes the whole list.
     */
    public void setData(List list) {
        int i;
        this.items.clear();
        if (list != null) {
            if (list.size() > 7) {
                for (int index = 0; index < 7; index++) {
                    this.items.add((SearchMixInfo) list.get(index));
                }
            } else {
                // Seven or fewer entries are copied in whole; each element is later cast to
                // SearchMixInfo.
                this.items.addAll(list);
            }
        }
        for (i = 0; i < this.items.size(); i++) {
            String type = ((SearchMixInfo) this.items.get(i)).getType();
            SearchMixData data = ((SearchMixInfo) this.items.get(i)).getData();
            if (type == null || !type.equals("app")) {
                try {
                    JSONObject properties = new JSONObject();
                    properties.put("title", "搜索口令");
                    // Non-app entries report the data title with a fixed title property. Any
                    // exception here, such as from missing data, is printed and skipped.
                    SensorTrackHelper.trackResourceShowWithExtras(data.getTitle(), "桌面搜索结果", i + 1, properties);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // App entries report their AppData at the same one-based position the holders use.
                SensorTrackHelper.trackResourceShowAtPosition("桌面搜索结果", i + 1, data.getAppData());
            }
        }
        // Runs after tracking, so rows are redrawn only once the show events have been sent.
        notifyDataSetChanged();
    }

    /**
     * Placeholder built on the web-search holder, resized to the adapter's base size after the
     * superclass inflates it.
     */
    private static class PlaceholderViewHolder extends SearchResultAdapter2.WebSearchViewHolder {
        public void applySizes(View view, Resources resources, int baseSize, boolean wide) {
            TextView floorView;
            // Without a view or resources, no sizing is applied and the superclass defaults
            // remain.
            if (view == null || resources == null) {
                return;
            }
            View bottomImage = view.findViewById(R.id.curve_bottom_image);
            ImageView imageView = (ImageView) bottomImage;
            if (bottomImage != null) {
                ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                if (layoutParams != null) {
                    // Square image: a baseSize of 20 gives 180 px when wide and 150 px otherwise.
                    layoutParams.width = layoutParams.height = (int) (wide ? baseSize * 9 : baseSize * 7.5d);
                    imageView.setLayoutParams(layoutParams);
                }
            }
            TextView titleView = (TextView) view.findViewById(R.id.curve_bottom_command_title);
            if (titleView != null) {
                ViewGroup.LayoutParams titleParams = titleView.getLayoutParams();
                // The top margin is set only when the title's params support margins; the text
                // size and color are applied either way.
                if (titleParams instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) titleParams).topMargin = baseSize;
                    titleView.setLayoutParams(titleParams);
                }
                // The title is 1.33 × baseSize, so a baseSize of 20 gives 26.6 px; the subtitle
                // and floor text below use baseSize as is.
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseSize * 1.33f);
                titleView.setTextColor(ResourcesCompat.getColor(resources, R.color.base_gray, null));
            }
            TextView subtitleView = (TextView) view.findViewById(R.id.curve_bottom_command_subtitle);
            if (subtitleView != null) {
                subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseSize);
                subtitleView.setTextColor(ResourcesCompat.getColor(resources, R.color.base_gray_light, null));
            }
            floorView = (TextView) view.findViewById(R.id.curve_bottom_command_floor);
            if (floorView != null) {
                floorView.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseSize);
                floorView.setTextColor(ResourcesCompat.getColor(resources, R.color.base_gray_light, null));
            }
        }

        public PlaceholderViewHolder(LayoutInflater layoutInflater, ViewGroup viewGroup, String keyword, int baseSize, boolean wide) {
            super(layoutInflater, viewGroup, 8, keyword, "桌面搜索");
            // Runs after the superclass constructor has set the inflated view as itemView.
            applySizes(this.itemView, viewGroup.getResources(), baseSize, wide);
        }
    }
}
