/*
 * Backs a checkbox list of apps in a classic list view, with one shared selection list. getView
 * reuses a RecyclerView.ViewHolder subclass kept in each row's tag, and bind copies an AppData's
 * icon, name and selected state onto the row. Tapping the row or the box flips the checkbox, whose
 * callback updates selectedItems, then forwards to the optional outside listener and records the
 * click for analytics. selectAll and setItems change only the data, so rows show the change once
 * they are bound again.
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

public class LaunchRecommendAdapter extends BaseAdapter {
    List items;
    /**
     * Holds the checked AppData items; contains and remove rely on the items' equality, and
     * getSelectedItems hands out this same live list, not a copy.
     */
    List selectedItems = new ArrayList();
    CompoundButton.OnCheckedChangeListener checkedChangeListener;
    Fragment fragment;

    LaunchRecommendAdapter(Fragment fragment) {
        this.fragment = fragment;
    }

    public List getSelectedItems() {
        return selectedItems;
    }

    /**
     * Clearing first means false empties the selection and true replaces it with every current
     * item; with items null the selection just ends up empty.
     */
    public void selectAll(boolean selectAll) {
        selectedItems.clear();
        if(selectAll && items != null) {
            selectedItems.addAll(items);
        }
    }

    public void setItems(List items) {
        this.items = items;
    }

    public void setCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        checkedChangeListener = listener;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the list never asks getItem or getView for a position
        // while items is unset.
        return items == null ? 0:items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with an item across setItems calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View ret = convertView;
        AppItemHolder holder = null;

        // A recycled convertView is a row this adapter inflated earlier, so its tag is an
        // AppItemHolder; a new row stores its holder as the tag for later reuse.
        if(convertView == null) {
            holder = new AppItemHolder(LayoutInflater.from(parent.getContext()), parent);
            ret = holder.itemView;
            ret.setTag(holder);
        }
        else {
            holder = (AppItemHolder)ret.getTag();
        }

        holder.bind((AppData)items.get(position));
        return ret;
    }

    class AppItemHolder extends RecyclerView.ViewHolder implements CheckBox.OnCheckedChangeListener, View.OnClickListener{
        /**图标*/
        ImageView iconView;
        /**应用名称*/
        TextView titleView;
        /**选中框*/
        CheckBox checkBox;

        AppData app;

        public AppItemHolder(LayoutInflater inflater, ViewGroup parent) {
            super( inflater.inflate(R.layout.layout_dt_first_launch_item, parent,false) );
            iconView =  itemView.findViewById(R.id.iv_logo);
            titleView = itemView.findViewById(R.id.tv_title);
            checkBox = itemView.findViewById(R.id.cb_selected);

            checkBox.setOnCheckedChangeListener(this);
            itemView.setOnClickListener(this);
        }

        public void bind(AppData app) {
            // app is set before the checkbox so that, if setChecked fires the callback, it acts on
            // the item now shown; the list already matches that state, so only the outside
            // listener and tracking see the event.
            this.app = app;
            AppViewUtils.loadAppIconDefault(fragment, app, iconView);
            titleView.setText(app.getName());
            checkBox.setChecked(selectedItems.contains(app));
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(isChecked) {
                // The contains check keeps an item from being added twice when the box is set to
                // checked again.
                if(selectedItems.contains(app) == false) {
                    selectedItems.add(app);
                }
            }
            else {
                selectedItems.remove(app);
            }

            if(checkedChangeListener != null) {
                checkedChangeListener.onCheckedChanged(buttonView, isChecked);
            }

            SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
        }

        @Override
        public void onClick(View view) {
            // Flipping the box routes the row tap through onCheckedChanged, so both paths update
            // the selection the same way.
            checkBox.setChecked(!checkBox.isChecked());
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    }
}
