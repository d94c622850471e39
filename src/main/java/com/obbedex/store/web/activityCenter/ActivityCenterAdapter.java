/*
 * Feeds a RecyclerView of navigator rows from a list that the owner hands over through setData,
 * and draws each row as selected or unselected. A tap on an unselected row is passed, with its
 * bound position, to the callback given at construction. The adapter does not change selection on
 * a tap; the owner calls selectActivityCenterItem, which sets each matching entry as selected,
 * clears every other selected entry and refreshes only the rows whose state changed. The selection
 * state lives in the items, and setData keeps a reference to the caller's list rather than a copy.
 */
package com.obbedex.store.web.activityCenter;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.obbedex.store.R;
import com.obbedex.store.user.login.ViewHelper;
import com.obbedex.store.util.ImageLoadUtil;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.List;
import java.util.Objects;

public class ActivityCenterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final ActivityCenterNavigatorCallback callback;

    /**
     * Null until setData is called, and getItemCount then reports 0; selectActivityCenterItem
     * changes the selected flags of these items in place.
     */
    private List<ActivityCenterItem> data;

    public ActivityCenterAdapter(ActivityCenterNavigatorCallback callback) {
        this.callback = callback;
    }

    @Override
    public int getItemCount() {
        if (data == null) {
            return 0;
        }
        return data.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof ActivityCenterViewHolder) {
            if (data == null) {
                return;
            }
            // A bind index outside the current list is ignored, and the holder keeps whatever it
            // showed before.
            if (i < 0 || i >= data.size()) {
                return;
            }
            ((ActivityCenterViewHolder) viewHolder).bindView(data.get(i), i);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new ActivityCenterViewHolder(LayoutInflater.from(viewGroup.getContext()), viewGroup, callback);
    }

    /**
     * Called by the owner after a tap, and also when a new list arrives, to move the highlight to
     * the given entry.
     */
    public void selectActivityCenterItem(ActivityCenterItem activityCenterItem) {
        if (data == null || activityCenterItem == null) {
            return;
        }
        for (int i = 0, size = data.size(); i < size; i++) {
            ActivityCenterItem item = data.get(i);
            // An entry matches if it is the same object, or if it has an equal id and an equal
            // title (Objects.equals treats two null titles as equal). For example, a separate
            // object with id 7 and title "A" matches the listed entry with id 7 and title "A".
            boolean isSelected = (item == activityCenterItem)
                    || (item.getId() == activityCenterItem.getId() && Objects.equals(item.getTitle(), activityCenterItem.getTitle()));
            // Only a matching item that is not yet selected gets selected; every other selected item is cleared
            if (isSelected && !item.isSelected()) {
                item.setSelected(true);
                // Only this index is rebound, so its background, icon and title colour are redrawn
                // without refreshing the whole list.
                notifyItemChanged(i);
            } else if (!isSelected && item.isSelected()) {
                item.setSelected(false);
                notifyItemChanged(i);
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setData(List<ActivityCenterItem> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public interface ActivityCenterNavigatorCallback {
        void onItemSelected(ActivityCenterItem item, int position);
    }

    private static class ActivityCenterViewHolder extends RecyclerView.ViewHolder {
        private final ActivityCenterNavigatorCallback callback;

        private View navigatorItemBg;
        private ImageView navigatorItemIcon;
        private TextView navigatorItemFlag;
        private TextView navigatorItemTitle;

        /**
         * The entry and position from the last bindView, so that the click listener, set once in
         * initView, reports the row as it is bound now.
         */
        private ActivityCenterItem activityCenterItem;
        private int position;

        public ActivityCenterViewHolder(LayoutInflater inflater, @NonNull ViewGroup parent, ActivityCenterNavigatorCallback callback) {
            super(inflater.inflate(R.layout.fragment_activity_center_navigator_item, parent, false));
            this.callback = callback;
            initView(itemView);
        }

        private void initView(View itemView) {
            if (itemView == null) {
                return;
            }
            navigatorItemBg = itemView.findViewById(R.id.fragment_activity_center_navigator_item_bg);
            navigatorItemIcon = itemView.findViewById(R.id.fragment_activity_center_navigator_item_icon);
            navigatorItemTitle = itemView.findViewById(R.id.fragment_activity_center_navigator_item_title);
            navigatorItemFlag = itemView.findViewById(R.id.fragment_activity_center_navigator_item_flag);
            if (navigatorItemFlag != null) {
                navigatorItemFlag.setTextScaleX(1.0f);
            }
            itemView.setOnClickListener(v -> {
                // Tapping the row that is already selected sends nothing to the callback, but the
                // click is tracked on every tap.
                if (activityCenterItem != null && !activityCenterItem.isSelected() && callback != null) {
                    callback.onItemSelected(activityCenterItem, position);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
        }

        public void bindView(ActivityCenterItem activityCenterItem, int position) {
            // Stored before the null check, so binding a null entry also turns off the click
            // callback, while the views keep their previous look.
            this.activityCenterItem = activityCenterItem;
            this.position = position;
            if (activityCenterItem == null) {
                return;
            }
            Resources resources = itemView.getResources();
            if (navigatorItemBg != null) {
                if (activityCenterItem.isSelected()) {
                    navigatorItemBg.setBackgroundResource(R.drawable.shape_identify_f0);
                } else {
                    navigatorItemBg.setBackground(null);
                }
            }
            if (navigatorItemIcon != null) {
                // A selected entry uses its selected-icon URL, and an unselected one uses its
                // normal icon URL.
                String iconUrl = activityCenterItem.isSelected() ? activityCenterItem.getSelectIconUrl() : activityCenterItem.getIconUrl();
                ImageLoadUtil.loadImage(iconUrl, navigatorItemIcon);
            }
            if (navigatorItemTitle != null) {
                navigatorItemTitle.setText(activityCenterItem.getTitle());
                if (resources != null) {
                    int colorId = activityCenterItem.isSelected() ? R.color.white : R.color.black;
                    @ColorInt int colorInt = ResourcesCompat.getColor(resources, colorId, null);
                    navigatorItemTitle.setTextColor(colorInt);
                }
            }
            if (navigatorItemFlag != null) {
                // INVISIBLE rather than GONE keeps the flag's space, so rows with and without the
                // flag keep the same layout.
                ViewHelper.setVisibilitySafe(navigatorItemFlag, activityCenterItem.isExpireSoon() ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }
}
