/*
 * Backs a grid of selectable apps whose selection lives in the adapter's selectedItems list, not
 * in the recycled row views. Each row's checkbox writes into that list and forwards the change to
 * an optional outside listener, and bind re-reads the list so recycled rows show the right state.
 * selectAll rewrites the list but does not refresh rows, so callers must call
 * notifyDataSetChanged.
 */
package com.obbedex.store.recommend;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.obbedex.store.R;
import com.obbedex.store.data.AppData;
import com.obbedex.store.util.AppViewUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

public class AppSelectAdapter extends BaseAdapter {
    List items;
    Fragment fragment;
    /**
     * Holds the same AppData objects as items, and membership is tested with contains, so it
     * relies on AppData equality.
     */
    List selectedItems = new ArrayList();
    CompoundButton.OnCheckedChangeListener checkListener;

    AppSelectAdapter(Fragment fragment) {
        this.fragment = fragment;
    }

    public List getSelectedItems() {
        return selectedItems;
    }

    public void selectAll(boolean checked) {
        // Clears first, so selectAll(false) leaves nothing selected, and selectAll(true) with null
        // items also leaves the list empty.
        selectedItems.clear();
        if (checked && items != null) {
            selectedItems.addAll(items);
        }
    }

    public void setItems(List newItems) {
        items = newItems;
    }

    public void setOnItemCheckedListener(CompoundButton.OnCheckedChangeListener listener) {
        checkListener = listener;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppViewHolder holder;
        View view;

        // A new holder is stored as the view's tag so that a recycled convertView hands its holder
        // back.
        if (convertView == null) {
            holder = new AppViewHolder(LayoutInflater.from(parent.getContext()), parent);
            view = holder.itemView;
            view.setTag(holder);
        } else {
            holder = (AppViewHolder) convertView.getTag();
            view = convertView;
        }
        holder.bind((AppData) items.get(position));
        return view;
    }

    class AppViewHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
        CheckBox checkBox;
        AppData app;
        ImageView iconView = itemView.findViewById(R.id.application_icon);
        TextView nameText = itemView.findViewById(R.id.application_name);

        public AppViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.launch_recommend_item, parent, false));
            checkBox = itemView.findViewById(R.id.select_box);
            checkBox.setOnCheckedChangeListener(this);
            itemView.setOnClickListener(this);
        }

        public void bind(AppData data) {
            // app must be set before setChecked, because a change of checked state runs
            // onCheckedChanged, which adds or removes app; an old value would alter the wrong
            // item. Since the state is read from the list, that callback only confirms what is
            // already there.
            app = data;
            AppViewUtils.loadAppIconDefault(fragment, app, iconView);
            nameText.setText(data.getName());
            checkBox.setChecked(selectedItems.contains(data));
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                // The contains check keeps a re-fired check from adding the same app twice.
                if (!selectedItems.contains(app)) {
                    selectedItems.add(app);
                }
            } else {
                selectedItems.remove(app);
            }
            if (checkListener != null) {
                checkListener.onCheckedChanged(buttonView, isChecked);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
        }

        @Override
        public void onClick(View view) {
            // Tapping the row just flips the checkbox, so row taps and checkbox taps share the
            // single update path in onCheckedChanged.
            checkBox.setChecked(!checkBox.isChecked());
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    }
}
