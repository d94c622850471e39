/*
 * Feeds the appointment list: one title header row, then one row per booked app, then footer rows
 * from RecommendViewHolder that show the loading and end-of-list states. Pages arrive through
 * appendItems. The footer's onLoadMore asks the presenter for the page after the last shown app
 * and sets loadingMore until the next append clears it. Each app row binds its icon, name, price,
 * labels, status, slogan, action button and count text, and reports clicks and exposure with a
 * one-based list position.
 */
package com.obbedex.store.appointment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import booking.BookedPresenter;

import com.obbedex.store.R;
import com.obbedex.store.base.AppDetailNavigator;
import com.obbedex.store.base.TrackedAppClickHandler;
import com.obbedex.store.data.AppData;
import com.obbedex.store.util.AppViewUtils;
import com.obbedex.store.util.ImageLoadUtil;
import com.obbedex.store.view.AppButton;
import com.obbedex.store.view.ExposureAdapter;
import com.obbedex.store.view.ExposureViewHolder;
import com.obbedex.store.view.LabelView;
import com.obbedex.store.view.RecommendViewHolder;
import com.obbedex.store.view.TabViewHolder;

import java.util.HashMap;
import java.util.List;

public class AppointmentAdapter extends ExposureAdapter {
    /**
     * Backing list. The first non-null page passed to appendItems becomes this list itself, and
     * later pages are added into it.
     */
    List<AppData> items;
    /**
     * True from an onLoadMore request until the next appendItems call; the footer displays it.
     */
    boolean loadingMore;
    boolean hasMore;

    AppointmentFragment fragment;
    BookedPresenter presenter;

    public AppointmentAdapter(AppointmentFragment fragment, BookedPresenter presenter) {
        this.fragment = fragment;
        this.presenter = presenter;
    }

    /**
     * Called with each page and clears loadingMore even when the page is null. A null first page
     * leaves items null, so the next page is adopted whole.
     */
    public void appendItems(List items) {
        loadingMore = false;
        if (this.items == null) {
            this.items = (List<AppData>) items;
        } else if (items != null) {
            this.items.addAll(items);
        }
    }

    public boolean getHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    @Override
    public int getItemCount() {
        // header row, then the app rows, then the footer rows
        int cnt = (items == null ? 0 : items.size());
        // Adds the header row at position 0. Example: 3 apps plus a footer count of 1 from
        // RecommendViewHolder.hasItems give 5 rows.
        cnt += 1;
        return cnt + RecommendViewHolder.hasItems(items);
    }

    private final int TYPE_HEADER = 1;
    private final int TYPE_ITEM = 2;
    private final int TYPE_FOOTER = 3;

    @Override
    public int getItemViewType(int position) {
        if (position == 0)
            return TYPE_HEADER;
        // Positions 1 to items.size() are apps; for example, with 3 apps, positions 4 and above
        // are footer rows.
        if (position > items.size())
            return TYPE_FOOTER;
        return TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AppointmentViewHolder) {
            AppointmentViewHolder viewHolder = (AppointmentViewHolder) holder;
            // Shifts by one for the header, so position 1 binds items.get(0) with index 0.
            viewHolder.bind(items.get(position - 1), position - 1);
        } else if (holder instanceof RecommendViewHolder) {
            RecommendViewHolder recommendViewHolder = (RecommendViewHolder) holder;
            // The footer shows the end-of-list state when hasMore is false.
            recommendViewHolder.bindFooter(loadingMore, !hasMore);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_HEADER)
            return new TabViewHolder(inflater, parent, R.string.appointment_title);

        if (viewType == TYPE_FOOTER)
            return new RecommendViewHolder(inflater, parent) {
                @Override
                public void onLoadMore() {
                    loadingMore = true;
                    // The next page is keyed by the last loaded app's id; the fragment's first
                    // load passes -1 instead.
                    presenter.loadPage(items.get(items.size() - 1).getAppId());
                }
            };
        return new AppointmentViewHolder(inflater, parent);
    }

    class AppointmentViewHolder extends ExposureViewHolder {
        AppData appData;
        int position;

        ImageView icon;
        TextView nameView;
        TextView priceView;
        LabelView labelView;
        TextView statusView;
        TextView titleView;
        AppButton actionButton;
        TextView infoView;

        /**
         * One handler serves the icon, the name and the action button. A click opens the detail
         * page for the bound appData and passes the one-based list position.
         */
        TrackedAppClickHandler clickListener =
                new TrackedAppClickHandler(this) {
                    @Override
                    public String getLogDetailCallEntry() {
                        return "\u9884\u7ea6\u9875\u9762";
                    }

                    @Override
                    public void onItemViewClick(View v) {
                        super.onItemViewClick(v);
                        AppDetailNavigator.gotoAppDetailByData(v.getContext(), appData,
                                "预约游戏", getListPosition());
                    }
                };


        AppointmentViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.appointment_item, parent, false));
            icon = itemView.findViewById(R.id.icon);
            nameView = itemView.findViewById(R.id.name);
            priceView = itemView.findViewById(R.id.price);
            labelView = itemView.findViewById(R.id.label);
            statusView = itemView.findViewById(R.id.status);
            titleView = itemView.findViewById(R.id.tips);
            actionButton = itemView.findViewById(R.id.action);
            infoView = itemView.findViewById(R.id.info);

            icon.setOnClickListener(clickListener);
            nameView.setOnClickListener(clickListener);
            actionButton.setOnClickListener(clickListener);
            labelView.setClickFrom(getModuleName());
        }

        @Override
        public String getModuleName() {
            return "预约游戏";
        }

        @Override
        public AppData getTrackApp() {
            return appData;
        }

        @Override
        public HashMap getTrackParams() {
            // No extra tracking parameters are added; the map is returned empty.
            HashMap params = new HashMap(2);
            return params;
        }

        @Override
        public int getListPosition() {
            // Turns the zero-based index into a one-based position: index 0 reports 1.
            return position + 1;
        }

        void bind(AppData appData, int position) {
            this.appData = appData;
            this.position = position;
            ImageLoadUtil.loadImageForFragment(fragment, appData.getIcon(), icon);
            nameView.setText(appData.getName());
            AppViewUtils.setAppInfoText(appData, priceView);
            AppViewUtils.showAppointmentLabels(appData, labelView);
            statusView.setText(appData.getReservationTag());
            titleView.setText(appData.getSlogan());
            actionButton.setAppData(this.appData);
            bindInfo(this.appData);
            // Runs last, so the exposure refresh sees the new appData and position returned by
            // getTrackApp and getListPosition.
            refreshExposure();
        }

        /**
         * Kept separate so AppointmentFragment.refreshItem can update only the count text of a row
         * that is on screen.
         */
        void bindInfo(AppData appData) {
            AppViewUtils.setAppCountText(appData, infoView);
        }
    }
}
