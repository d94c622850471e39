/*
 * Feeds a list of package entries into a list view, one row per PkgData showing its channel icon
 * and display name. The list comes from setChannels, and getCount reports zero until it is set.
 * getView inflates item_channel only when no convertView is offered, stores a new ChannelHolder as
 * the view's tag, and reuses that tag on recycled views to rebind the same widgets to the entry at
 * the new position.
 */
package com.obbedex.store.base;

import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obbedex.store.StoreManager;
import com.obbedex.store.R;
import com.obbedex.store.data.PkgData;
import com.obbedex.store.util.ImageLoader;

import java.util.List;

/**
 * 渠道列表
 */
public class ChannelAdapter extends BaseAdapter {

    LayoutInflater inflater;
    Fragment host;

    private List<PkgData> channels;

    public ChannelAdapter(Fragment host) {
        this.host = host;

        inflater = LayoutInflater.from(StoreManager.getApplication());
    }

    @Override
    public int getCount() {
        return channels == null ? 0 : channels.size();
    }

    @Override
    public Object getItem(int position) {
        // Expects setChannels to have supplied a list and position to be below getCount.
        return channels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the ID, so IDs shift whenever the list contents change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;

        ChannelHolder holder;
        if (itemView == null) {
            itemView = inflater.inflate(R.layout.item_channel, parent, false);
            holder = new ChannelHolder(host, itemView);
            itemView.setTag(holder);
        } else {
            holder = (ChannelHolder) itemView.getTag();
        }

        holder.bind(channels.get(position));

        return itemView;
    }

    /**
     * Only the reference is stored; nothing is redrawn here, so a separate notifyDataSetChanged
     * call is needed to show the new list.
     */
    public void setChannels(List<PkgData> channels) {
        this.channels = channels;
    }

    public static class ChannelHolder {
        public View itemView;

        Fragment host;

        @BindView(R.id.iv_icon)
        public ImageView mIconIv;
        @BindView(R.id.tv_name)
        public TextView mNameTv;

        PkgData pkg;

        public ChannelHolder(Fragment host, View itemView) {
            this.host = host;

            this.itemView = itemView;

            ButterKnife.bind(this, itemView);
        }

        /**
         * Runs for fresh and recycled rows alike, so it must overwrite every view it sets; pkg
         * keeps the entry last bound.
         */
        public void bind(PkgData pkg) {
            this.pkg = pkg;

            ImageLoader.loadImageForFragment(host, this.pkg.getChannelIcon(), mIconIv);
            mNameTv.setText(this.pkg.getDisplayChannelName());

        }
    }

}
