/*
 * Turns a list of upcoming-game entries into rows of the item_time_line_item layout, one row per
 * entry. Each row holder fills its time, extra-info and name text plus a rounded icon, and
 * restyles itself from the entry's highlight flag. Tapping the icon or the name records a tracking
 * event and opens the app detail screen. The fragment given to the constructor is used by every
 * holder for image loading and for the navigation context.
 */
package com.obbedex.store.recommend.timeline;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.common.collect.ImmutableMap;
import com.obbedex.store.R;
import com.obbedex.store.base.AppDetailNavigator;
import com.obbedex.store.data.AppData;
import com.obbedex.store.data.PkgData;
import com.obbedex.store.util.ImageLoader;
import app.install.track.InstallTracker;

import java.util.ArrayList;
import java.util.List;

public class TimeLineAdapter extends RecyclerView.Adapter<TimeLineAdapter.TimeLineItemViewHolder> {

    /**
     * setItems swaps this reference without copying, so getItemCount and binding read whatever
     * list was passed last.
     */
    List<UpComingGameItemData> items = new ArrayList<>();
    Fragment fragment;

    public TimeLineAdapter(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public TimeLineAdapter.TimeLineItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_time_line_item, parent, false);
        return new TimeLineAdapter.TimeLineItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TimeLineAdapter.TimeLineItemViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(List<UpComingGameItemData> items) {
        this.items = items;
    }

    class TimeLineItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @BindView(R.id.time_line_time)
        TextView time;

        @BindView(R.id.time_line_week)
        TextView week;

        @BindView(R.id.time_line_game_name)
        TextView gameName;

        @BindView(R.id.time_line_icon)
        ImageView icon;

        UpComingGameItemData item;
        private int iconSize = 0;

        public TimeLineItemViewHolder(View itemView) {
            super(itemView);
            // Requested icon width and height in pixels, read once per holder and reused on every
            // bind.
            iconSize = itemView.getContext().getResources().getDimensionPixelOffset(R.dimen.home_page_recommend_time_line_size);
            ButterKnife.bind(this, itemView);
        }

        public void bind(UpComingGameItemData item) {
            // Stored so onClick acts on the entry this recycled holder currently shows.
            this.item = item;
            time.setText(item.getReservationGoLiveTime());
            week.setText(item.getExtraInfo());
            gameName.setText(item.getName());
            ImageLoader.loadRounded(fragment, ImageLoader.resolveUrl(item.getIcon(), iconSize, iconSize), icon, icon.getContext().getResources().getDimensionPixelOffset(R.dimen._24px));

            // Holders are recycled, so both branches set every style: 1 gives the week label its
            // badge background and white text and turns the time blue, while any other value
            // clears the background and resets both colours that an earlier highlighted entry may
            // have left.
            if (item.getHighlight() == 1) {
                week.setBackground(week.getContext().getResources().getDrawable(R.drawable.time_line_week_bg));
                time.setTextColor(time.getContext().getResources().getColor(R.color.blue_time_line_time));
                week.setTextColor(week.getContext().getResources().getColor(R.color.white));
            } else {
                week.setBackground(null);
                week.setTextColor(week.getContext().getResources().getColor(R.color.mumu_store_time_line_title_color));
                time.setTextColor(time.getContext().getResources().getColor(R.color.mumu_store_time_line_title_color));
            }
            icon.setOnClickListener(this);
            gameName.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.time_line_game_name:
                case R.id.time_line_icon:
                    // The event records the text shown in the name view, which bind took from the
                    // entry's name.
                    InstallTracker.sendEvent("点击时间轴", ImmutableMap.of("应用名字", gameName.getText().toString()));
                    AppData appData = new AppData();
                    appData.setName(item.getName());
                    appData.setAppId(item.getAppId());
                    PkgData pkgData = new PkgData();
                    pkgData.setDownloadUrl("");
                    // The rank passed on is 1-based: the row at layout position 2 is reported as
                    // 3.
                    AppDetailNavigator.gotoAppDetailByData(fragment.getContext(), appData, "时间轴", (getLayoutPosition() + 1));
                    break;
            }
        }
    }
}
