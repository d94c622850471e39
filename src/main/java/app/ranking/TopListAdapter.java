/*
 * Shows at most the first five apps of a ranking as numbered rows and defines the rank row holder
 * that RankListAdapter also subclasses. setData replaces the whole list together with the tint,
 * category and subtitle, then redraws. Each row is bound first by bindRank with its zero-based
 * position and then by bind with its app. A row builds its module name from the subtitle on each
 * call, so a later setData changes what new tracking records carry.
 */
package app.ranking;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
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
import com.obbedex.store.user.login.ViewHelper;
import com.obbedex.store.util.AppViewUtils;
import com.obbedex.store.util.TextStrokeUtils;
import com.obbedex.store.view.AppButton;
import com.obbedex.store.view.ExposureViewHolder;
import com.obbedex.store.view.LabelView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TopListAdapter extends RecyclerView.Adapter {
    private final List items = new ArrayList();
    private String subtitle;
    private int category;
    private int rankColor;

    private String getSubtitle() {
        return subtitle;
    }

    /**
     * Category is read only when holders are created, so rows made before a category change keep
     * the old one. The list is fully redrawn either way.
     */
    public void setData(List data, int rankColor, int category, String subtitle) {
        this.rankColor = rankColor;
        this.category = category;
        this.subtitle = subtitle;
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Caps the row count at five: eight apps show as ranks 1 to 5, and fewer apps are all
        // shown.
        return Math.min(5, items.size());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BaseRankItemHolder) {
            BaseRankItemHolder rh = (BaseRankItemHolder) holder;
            rh.bindRank(position, rankColor);
            rh.bind((AppData) this.items.get(position));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Single view type. Each holder is an anonymous subclass whose module name joins a prefix
        // with the current subtitle.
        return new BaseRankItemHolder(inflater, parent, category) {
            @Override
            public String getModuleName() {
                return "首页榜单-" + getSubtitle();
            }
        };
    }

    /**
     * One rank row made of a badge, number, icon, title, labels and action button. Subclasses must
     * supply getModuleName and may override getRankColor.
     */
    public static abstract class BaseRankItemHolder extends ExposureViewHolder {
        private final int category;
        protected ImageView rankBadge;
        protected TextView rankNumber;
        protected ImageView iconImage;
        protected TextView titleText;
        protected LabelView labelView;
        protected AppButton actionButton;
        private AppData app;
        /**
         * One-based rank, set by bindRank and reported as the list position.
         */
        private int position;

        public BaseRankItemHolder(LayoutInflater inflater, ViewGroup parent, int category) {
            super(inflater.inflate(R.layout.holder_rank_list, parent, false));
            this.category = category;
            initViews(itemView, parent.getResources());
        }

        private void initViews(View root, Resources res) {
            if (root == null) {
                return;
            }
            if (res != null) {
                // Vertical padding is half of mu_dp_42, both above and below.
                int px = res.getDimensionPixelSize(R.dimen.mu_dp_42) / 2;
                root.setPadding(0, px, 0, px);
                root.setBackgroundResource(R.drawable.selector_rank_list);
            }

            rankBadge = root.findViewById(R.id.layout_rank_image);
            rankNumber = root.findViewById(R.id.layout_rank_text);
            iconImage = root.findViewById(R.id.layout_rank_icon_image);
            if (iconImage != null) {
                ViewHelper.setRoundOutlineRes(iconImage, R.dimen.mu_dp_10);
            }
            titleText = root.findViewById(R.id.layout_rank_title);
            if (titleText != null) {
                TextStrokeUtils.setMediumStroke(titleText);
            }
            labelView = root.findViewById(R.id.layout_rank_label);
            if (labelView != null) {
                // getModuleName is called here from the base constructor, before any subclass
                // constructor code runs.
                labelView.setClickFrom(getModuleName());
            }
            actionButton = root.findViewById(R.id.layout_rank_download_button);

            // Clicks on the row or its button are ignored while no app is bound. Otherwise the
            // base click logic runs, then the detail page opens with the module name and the
            // one-based position.
            TrackedAppClickHandler clickHandler = new TrackedAppClickHandler(this) {
                @Override
                public void onItemViewClick(View v) {
                    if (app == null) return;
                    super.onItemViewClick(v);
                    AppDetailNavigator.gotoAppDetailByData(v.getContext(), app, BaseRankItemHolder.this.getModuleName(), BaseRankItemHolder.this.getListPosition());
                }

                @Override
                public String getLogDetailCallEntry() {
                    return "首页";
                }
            };
            if (actionButton != null) {
                actionButton.setOnClickListener(clickHandler);
            }
            root.setOnClickListener(clickHandler);
        }

        @Override
        public AppData getTrackApp() {
            // Falls back to an empty AppData when unbound, so tracking never receives null from
            // here.
            return app == null ? new AppData() : app;
        }

        @Override
        public HashMap getTrackParams() {
            return new HashMap(0);
        }

        @Override
        public int getListPosition() {
            return position;
        }

        /**
         * Null hides every row view, gives the button an empty AppData and returns before exposure
         * is refreshed. A real app shows the views and fills icon, title, labels and button.
         */
        public void bind(AppData data) {
            this.app = data;
            int visibility = data == null ? View.GONE : View.VISIBLE;
            ViewHelper.setVisibilitySafe(rankBadge, visibility);
            ViewHelper.setVisibilitySafe(rankNumber, visibility);
            ViewHelper.setVisibilitySafe(iconImage, visibility);
            ViewHelper.setVisibilitySafe(titleText, visibility);
            ViewHelper.setVisibilitySafe(labelView, visibility);
            ViewHelper.setVisibilitySafe(actionButton, visibility);

            if (data == null) {
                if (actionButton != null) {
                    actionButton.
                            setAppData(new AppData());
                }
                return;
            }
            Context context = this.
                    itemView.
                    getContext();
            //icon
            AppViewUtils.loadAppIcon(context, data, iconImage);
            //title
            if (titleText != null) {
                titleText.setText(data.getName());
            }
            //label
            if (labelView != null) {
                // Category 2 uses the default labels, and any other category calls showLabels
                // passing 1. The label view is then hidden if no label was added.
                if (category == 2) {
                    AppViewUtils.showDefaultLabels(data, labelView);
                } else {
                    AppViewUtils.showLabels(data, labelView, 1);
                }
                if (labelView.getLabelCount() == 0) {
                    ViewHelper.setVisibilitySafe(labelView, View.GONE);
                } else {
                    ViewHelper.setVisibilitySafe(labelView, View.VISIBLE);
                }
            }
            //action button
            if (actionButton != null) {
                actionButton.setAppData(data);
            }
            refreshExposure();
        }

        /**
         * Position is zero-based: position 0 shows 1. The first three ranks get a badge tinted
         * with rankColor through SRC_IN plus rankColor text. From the fourth on, the badge is
         * cleared and the text takes getRankColor. A color of -1 is applied nowhere, so the
         * current text color stays. Without a badge or number view the method returns early and
         * position is not updated.
         */
        public void bindRank(int position, int rankColor) {
            if (rankNumber == null || rankBadge == null) {
                return;
            }
            Resources res = this.
                    itemView.
                    getResources();
            this.position = position + 1;
            String rankString = position + 1 + "";
            rankNumber.setText(rankString);
            if (position > 2) {
                Drawable drawable = null;
                int schemeColor = getRankColor(res);
                if (schemeColor != -1) {
                    rankNumber.setTextColor(schemeColor);
                }
                rankBadge.setImageDrawable(drawable);
            } else {
                Drawable drawable = ResourcesCompat.getDrawable(res, R.drawable.ic_rank_list_number, null);
                if (drawable != null && rankColor != -1) {
                    try {
                        drawable.setColorFilter(rankColor, PorterDuff.Mode.SRC_IN);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                rankBadge.setImageDrawable(drawable);
                if (rankColor != -1) {
                    rankNumber.setTextColor(rankColor);
                }
            }
        }

        /**
         * Scheme color for rank 4 and beyond, or -1 when there are no resources, which bindRank
         * treats as no color.
         */
        protected int getRankColor(Resources res) {
            return res != null ? ResourcesCompat.getColor(res, R.color.mu_scheme_color_6, null) : -1;
        }

        @Override
        public abstract String getModuleName();
    }
}
