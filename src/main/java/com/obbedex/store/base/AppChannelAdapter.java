/*
 * ListView adapter listing an app's package channels. Each row shows an icon, a title and a check
 * mark on the selected channel. getView reuses rows through a ChannelViewHolder stored in the view
 * tag. It resets the title colour before bind, because bind sets a colour only for type 2 and a
 * recycled row would otherwise keep it. setItems clears the selection, while setItemsAndChannel
 * sets both; either takes effect on the next getView.
 */
package com.obbedex.store.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obbedex.store.AppContainer;
import com.obbedex.store.R;
import com.obbedex.store.data.PkgData;
import com.obbedex.store.user.login.ViewHelper;
import com.obbedex.store.util.ImageLoadUtil;
import com.obbedex.store.view.AppChannelButton;

import java.util.List;

public class AppChannelAdapter extends BaseAdapter {

    protected LayoutInflater inflater;

    protected Fragment fragment;

    /**
     * The inflater comes from the application context. The fragment is used only for image loading
     * and resources.
     */
    public AppChannelAdapter(Fragment fragment) {
        this.fragment = fragment;
        inflater = LayoutInflater.from(AppContainer.getApplication());
    }

    protected List<PkgData> items;

    public void setChannel(PkgData channel) {
        this.channel = channel;
    }

    protected PkgData channel;

    /**
     * The selection is cleared because the old channel may not be in the new list.
     */
    public void setItems(List<PkgData> items) {
        this.items = items;
        this.channel = null;
    }

    public void setItemsAndChannel(List<PkgData> items, PkgData channel) {
        this.items = items;
        this.channel = channel;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // No bounds or null check, so positions must be below getCount().
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ChannelViewHolder viewHolder;
        if (convertView == null) {
            //填充自己的布局文件,导入layout操
            convertView = inflater.inflate(R.layout.item_app_channel, parent, false);
            viewHolder = new ChannelViewHolder(fragment, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ChannelViewHolder) convertView.getTag();
        }
        // Fragment.getResources requires an attached fragment, so the colour is reset only when it
        // is added.
        if (fragment != null && fragment.getContext() != null && fragment.isAdded()) {
            viewHolder.titleView.setTextColor(fragment.getResources().getColor(R.color.channel_title_normal));
        }
        viewHolder.bind(items.get(position));
        viewHolder.updateSelection(channel);
        return convertView;
    }

    public static class ChannelViewHolder {
        public View rootView;
        public ImageView iconView;
        public TextView titleView;
        public View channelSwitch;
        PkgData channel;
        Fragment fragment;

        /**
         * channelSwitch is set only when the row root is an AppChannelButton. Otherwise it stays
         * null, and the switch methods do nothing.
         */
        public ChannelViewHolder(Fragment fragment, View itemView) {
            this.fragment = fragment;
            rootView = itemView;
            iconView = itemView.findViewById(R.id.app_channel_icon);
            titleView = itemView.findViewById(R.id.app_channel_text);
            if (itemView instanceof AppChannelButton) {
                channelSwitch = ((AppChannelButton) itemView).getChannelSwitch();
            }
        }

        /**
         * Type 0 loads the channel's remote icon and display name. Type 1 uses the built-in
         * official icon and label. Type 2 uses the "other" icon and label with the highlight
         * colour. Any other type leaves the views as they were, so a recycled row keeps its old
         * content.
         */
        public void bind(PkgData item) {
            channel = item;
            if (channel.getChannelType() == 0) {
                if (iconView != null) {
                    ImageLoadUtil.loadImageForFragment(fragment,
                            channel.getChannelIcon(),
                            iconView);
                }
                if (titleView != null) {
                    titleView.setText(channel.getDisplayChannelName());
                }
            } else if (channel.getChannelType() == 1) {
                if (iconView != null) {
                    iconView.setImageResource(R.drawable.ic_channel_official);
                }
                if (titleView != null) {
                    titleView.setText(R.string.channel_type_official);
                }
            } else if (channel.getChannelType() == 2) {
                if (iconView != null) {
                    iconView.setImageResource(R.drawable.ic_channel_other);
                }
                if (titleView != null) {
                    titleView.setText(R.string.channel_type_other);
                }
                if (titleView != null) {
                    titleView.setTextColor(fragment.getResources().getColor(R.color.channel_title_highlight));
                }
            }
        }

        /**
         * hook_icon is looked up on every call. It is visible only when check equals the bound
         * channel by equals; a null check hides it.
         */
        public void updateSelection(PkgData check) {

            if (rootView == null) {
                return;
            }
            View hookIcon = rootView.findViewById(R.id.hook_icon);
            if (hookIcon == null) {
                return;
            }
            if (check != null && check.equals(channel)) {
                ViewHelper.setVisibilitySafe(hookIcon, View.VISIBLE);
            } else {
                ViewHelper.setVisibilitySafe(hookIcon, View.GONE);
            }
        }

        /**
         * Rotates the switch 180 degrees when rotated and back to 0 otherwise.
         */
        public void setSwitchRotated(boolean rotated) {
            if (rootView == null || channelSwitch == null) {
                return;
            }
            if (rotated) {
                channelSwitch.setRotation(180);
            } else {
                channelSwitch.setRotation(0);
            }
        }

        public void setSwitchVisible(boolean visible) {
            if (rootView == null) {
                return;
            }
            if (channelSwitch != null) {
                ViewHelper.setVisibilitySafe(channelSwitch, visible ? View.VISIBLE : View.GONE);
            }
        }
    }
}
