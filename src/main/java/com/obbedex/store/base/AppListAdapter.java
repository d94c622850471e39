/*
 * List adapter that shows package channels as rows, each backed by an AppViewHolder kept in the
 * row view's tag so recycled rows skip inflation and view lookups. getView resets the title color,
 * binds the PkgData at the position, then shows the selection mark only on the row whose package
 * equals the selected one. The items and selection are read on every getView. None of the setters
 * calls notifyDataSetChanged, so the caller must do so for the list to redraw.
 */
package com.obbedex.store.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obbedex.store.R;
import com.obbedex.store.StoreManager;
import com.obbedex.store.data.PkgData;
import com.obbedex.store.user.login.ViewHelper;
import com.obbedex.store.util.ImageLoader;
import com.obbedex.store.view.AppChannelButton;

import java.util.List;

public class AppListAdapter extends BaseAdapter {
    /**
     * Raw list whose elements getView casts to PkgData; null counts as empty in getCount.
     */
    protected List items;
    protected Fragment fragment;
    protected LayoutInflater inflater;
    protected PkgData selectedPkg;

    public AppListAdapter(Fragment frag) {
        this.fragment = frag;
        this.inflater = LayoutInflater.from(StoreManager.getApplication());
    }

    public void setSelectedPkg(PkgData pkg) {
        this.selectedPkg = pkg;
    }

    /**
     * Replacing the items also drops the selection, so no mark shows until setSelectedPkg is
     * called.
     */
    public void setItems(List items) {
        this.items = items;
        this.selectedPkg = null;
    }

    public void setItemsWithSelection(List innerList, PkgData pkg) {
        this.items = innerList;
        this.selectedPkg = pkg;
    }

    @Override // android.widget.Adapter
    public int getCount() {
        List list = this.items;
        return list == null ? 0 : list.size();
    }

    @Override // android.widget.Adapter
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override // android.widget.Adapter
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable when the list changes.
        return position;
    }

    @Override // android.widget.Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView;
        AppViewHolder holder;
        if (convertView == null) {
            // Inflated only when no recycled row is offered; the holder stored as the tag is
            // fetched back when the row is reused.
            itemView = this.inflater.inflate(R.layout.item_channel_list, parent, false);
            holder = new AppViewHolder(this.fragment, itemView);
            itemView.setTag(holder);
        } else {
            itemView = convertView;
            holder = (AppViewHolder) itemView.getTag();
        }
        Fragment fragment = this.fragment;
        // Reset to the normal color on every bind because type 2 rows switch the title to the
        // highlight color and a recycled row would keep it. The check keeps getResources from
        // running while the fragment has no context or is not added.
        if (fragment != null && fragment.getContext() != null && this.fragment.isAdded()) {
            holder.title.setTextColor(this.fragment.getResources().getColor(R.color.channel_title_normal));
        }
        holder.bindPkg((PkgData) this.items.get(position));
        holder.updateSelectedMark(this.selectedPkg);
        return itemView;
    }

    public static class AppViewHolder {
        PkgData pkgData;
        Fragment fragment;
        public View itemView;
        public ImageView icon;
        public TextView title;
        public View channelSwitch;

        public AppViewHolder(Fragment frag, View view) {
            this.fragment = frag;
            this.itemView = view;
            this.icon = (ImageView) view.findViewById(R.id.channel_list_icon);
            this.title = (TextView) view.findViewById(R.id.channel_list_title);
            // channelSwitch is set only when the inflated row is an AppChannelButton; otherwise it
            // stays null and rotateSwitch and setSwitchVisible do nothing.
            if (view instanceof AppChannelButton) {
                AppChannelButton button = (AppChannelButton) view;
                this.channelSwitch = button.getChannelSwitch();
            }
        }

        /**
         * Type 0 loads the package's own icon and display name, types 1 and 2 use fixed resources,
         * and any other type leaves the views showing what a recycled row held before. Each view
         * is null-checked because the layout lookups may return null.
         */
        public void bindPkg(PkgData pkg) {
            this.pkgData = pkg;
            if (this.pkgData.getChannelType() == 0) {
                ImageView imageView = this.icon;
                if (imageView != null) {
                    ImageLoader.loadImageForFragment(this.fragment, this.pkgData.getChannelIcon(), this.icon);
                }
                TextView textView = this.title;
                if (textView != null) {
                    textView.setText(this.pkgData.getDisplayChannelName());
                }
            } else if (this.pkgData.getChannelType() == 1) {
                ImageView imageView2 = this.icon;
                if (imageView2 != null) {
                    imageView2.setImageResource(R.drawable.ic_channel_official);
                }
                TextView textView2 = this.title;
                if (textView2 != null) {
                    textView2.setText(R.string.channel_type_official);
                }
            } else if (this.pkgData.getChannelType() == 2) {
                ImageView imageView3 = this.icon;
                if (imageView3 != null) {
                    imageView3.setImageResource(R.drawable.ic_channel_other);
                }
                TextView textView3 = this.title;
                if (textView3 != null) {
                    textView3.setText(R.string.channel_type_other);
                }
                TextView textView4 = this.title;
                if (textView4 != null) {
                    textView4.setTextColor(this.fragment.getResources().getColor(R.color.channel_title_highlight));
                }
            }
        }

        public void updateSelectedMark(PkgData selectedPkg) {
            View markView;
            // The mark is looked up on each call rather than kept in the holder; rows whose layout
            // lacks it are left alone.
            if (this.itemView == null || (markView = this.itemView.findViewById(R.id.channel_list_mark)) == null) {
                return;
            }
            // Shown (View.VISIBLE, 0) only on the row whose package equals the selected one; a
            // null selection hides the mark (View.GONE, 8) on every row.
            if (selectedPkg != null && selectedPkg.equals(this.pkgData)) {
                ViewHelper.setVisibilitySafe(markView, 0);
            } else {
                ViewHelper.setVisibilitySafe(markView, 8);
            }
        }

        public void rotateSwitch(boolean isRotated) {
            if (this.itemView != null && this.channelSwitch != null) {
                if (isRotated) {
                    // 180 degrees turns the switch view upside down; 0 restores it.
                    this.channelSwitch.setRotation(180.0f);
                } else {
                    this.channelSwitch.setRotation(0.0f);
                }
            }
        }

        public void setSwitchVisible(boolean visible) {
            View v;
            if (this.itemView == null || (v = this.channelSwitch) == null) {
                return;
            }
            ViewHelper.setVisibilitySafe(v, visible ? 0 : 8);
        }
    }
}
