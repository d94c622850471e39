/*
 * Lays out a search list in which position 0 is always a title, followed either by search results
 * or, when there are none, by an empty hint and then recommended apps. The two setters keep only
 * one list non-null. getItemViewType, getItemCount and onBindViewHolder each work out positions
 * from which list is non-empty, so all three must change together. Each app row is a ResultHolder
 * that binds one AppData, opens the app when its icon or name is clicked and reports to Tracker.
 */
package com.obbedex.store.search;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obbedex.store.R;
import com.obbedex.store.action.ActionClickListener;
import com.obbedex.store.base.AppNavigator;
import com.obbedex.store.base.ButtonClickListener;
import com.obbedex.store.data.AppData;
import com.obbedex.store.track.Trackable2;
import com.obbedex.store.track.Tracker;
import com.obbedex.store.util.AppViewBinder;
import com.obbedex.store.view.AppButton;
import com.obbedex.store.view.ChannelView;
import com.obbedex.store.view.LabelView;
import com.obbedex.store.view.TitleHolder;

import java.util.HashMap;
import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter {

    private SearchFragment fragment;
    private List<AppData> results;
    private List<AppData> recommendations;

    public SearchAdapter(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Type 1 is the title, 3 is the empty hint, and any other type is a result row.
        switch (viewType) {
            case 1:
                return new TitleHolder(inflater, parent, R.string.search_result);
            case 3:
                return new EmptyHolder(inflater, parent);
            default:
                return new ResultHolder(inflater, parent);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ResultHolder) {
            AppData data;
            int pos;
            // Without results, the positions run title, hint, recommendations, so position 2 reads
            // recommendations index 0. With results, position 1 reads results index 0: for
            // example, three results fill positions 1 to 3 from indexes 0 to 2. The holder tracks
            // pos, not the adapter position.
            int resultsSize = results == null ? 0 : results.size();
            if (resultsSize == 0) {
                pos = position - 2;
                data = recommendations.get(pos);
            } else {
                pos = position - 1;
                data = results.get(pos);
            }
            ((ResultHolder) holder).bind(data, pos);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position 1 is the empty hint only when there are no results, which matches the extra row
        // that getItemCount adds for recommendations.
        switch (position) {
            case 0:
                return 1;
            case 1:
                int resultsSize = results == null ? 0 : results.size();
                if (resultsSize == 0) {
                    return 3;
                } else {
                    return 2;
                }
            default:
                return 2;
        }
    }

    @Override
    public int getItemCount() {
        int recommSize = recommendations == null ? 0 : recommendations.size();
        int resultsSize = results == null ? 0 : results.size();
        // title + empty hint + recommendations, otherwise title + results
        if (recommSize > 0) {
            return recommSize + 2;
        }
        return resultsSize + 1;
    }

    /**
     * Drops any recommendations. No change is notified, so the caller must refresh the
     * RecyclerView.
     */
    public void setResults(List<AppData> results) {
        this.results = results;
        this.recommendations = null;
    }

    /**
     * Drops any results and switches to the title, hint and recommendations layout; like
     * setResults, it sends no notification.
     */
    public void setRecommendations(List<AppData> recommendations) {
        this.results = null;
        this.recommendations = recommendations;
    }

    class ResultHolder extends RecyclerView.ViewHolder implements Trackable2 {

        @BindView(R.id.iv_icon)
        ImageView mIconIv;
        @BindView(R.id.tv_name)
        TextView mNameTv;
        @BindView(R.id.tv_score)
        TextView mScoreTv;
        @BindView(R.id.label_view)
        LabelView mLabelView;
        @BindView(R.id.tv_ad)
        TextView mAdTv;
        @BindView(R.id.app_btn)
        AppButton mAppButton;

        @BindView(R.id.channel)
        View mChannelView;
        /**
         * channelView drives the mChannelView area and reports through channelBinder, which is
         * built around the row's AppButton.
         */
        ChannelView channelView;
        ChannelView.ChannelCallback channelBinder;

        AppData app;
        int position;
        /**
         * Created on the first bind of an app that has an action, then reused by this holder.
         */
        ActionClickListener downloadListener;

        /**
         * Field initializers run right after the ViewHolder constructor, so this listener exists
         * before the constructor body attaches it to views.
         */
        ButtonClickListener clickListener = new ButtonClickListener(this) {
            @Override
            public void onViewClick(View v) {
                super.onViewClick(v);
                HashMap<String, String> params = Tracker.buildParams(ResultHolder.this);
                // Any "来自" entry is moved to the key "父级来自" before the app opens; without one, the
                // params go through unchanged.
                String value = params.remove("来自");
                if (value != null) {
                    params.put("父级来自", value);
                }
                AppNavigator.openApp(v.getContext(), app, "搜索结果", params);
            }
        };

        ResultHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.item_search_result, parent, false));
            ButterKnife.bind(this, itemView);
            mIconIv.setOnClickListener(clickListener);
            mNameTv.setOnClickListener(clickListener);
            channelView = new ChannelView(fragment, mChannelView);
            channelBinder = new ChannelView.ChannelButtonBinder(mAppButton);
            channelView.setCallback(channelBinder);
            mAppButton.setOnClickListener(clickListener);
            clickListener.attachView(itemView);
        }

        void bind(AppData app, int position) {
            this.app = app;
            this.position = position;
            AppViewBinder.loadIcon(fragment, this.app, mIconIv);
            mNameTv.setText(this.app.getName());
            AppViewBinder.bindScore(this.app, mScoreTv);
            AppViewBinder.bindLabels(this.app, mLabelView);
            mAppButton.setAppData(this.app);
            AppViewBinder.bindLabels(this.app, mLabelView);
            // Special-style apps show the score from bindSpecialScore instead of the plain one.
            if (this.app.isSpecialStyle()) {
                AppViewBinder.bindSpecialScore(this.app, mScoreTv);
            } else {
                AppViewBinder.bindScore(this.app, mScoreTv);
            }
            // Each visibility is set in every branch, because a recycled holder would otherwise
            // keep the previous app's state.
            mAdTv.setVisibility(this.app.isSearchAd() ? View.VISIBLE : View.GONE);
            // The channel area shows only for non-special apps that have channel package info, and
            // a selected channel is applied only when one is stored.
            if (this.app.isSpecialStyle()) {
                mChannelView.setVisibility(View.GONE);
            } else {
                if (this.app.getChannelsPackageInfo() != null) {
                    channelView.setChannelList(this.app.getChannelsPackageInfo());
                    mChannelView.setVisibility(View.VISIBLE);
                    if (this.app.getSelectedChannel() != null) {
                        channelView.setSelectedChannel(this.app.getSelectedChannel());
                    }
                } else {
                    mChannelView.setVisibility(View.GONE);
                }
            }
            Tracker.trackView(itemView, this);
            // Both branches set the button listener, since a recycled holder may still carry the
            // download listener of an earlier app.
            if (this.app.hasAction()) {
                if (downloadListener == null) {
                    downloadListener = new ActionClickListener(clickListener, fragment.r());
                }
                mAppButton.setOnClickListener(downloadListener);
            } else {
                mAppButton.setOnClickListener(clickListener);
            }
        }

        @Override
        public AppData getTrackApp() {
            return app;
        }

        @Override
        public int getTrackPosition() {
            // One-based: the first app in the list reports 1.
            return position + 1;
        }

        @Override
        public HashMap<String, String> getTrackParams() {
            // "广告" holds "广告" for search ads and an empty string otherwise, and "关键字" holds the
            // fragment's current keyword. "来自" is added only when fragment.l() returns a Bundle
            // with a "from" string.
            HashMap<String, String> params = new HashMap<>(4);
            params.put("广告", app.isSearchAd() ? "广告" : "");
            params.put("关键字", fragment.keyword);
            Bundle bundle = fragment.l();
            if (bundle != null) {
                String from = bundle.getString("from");
                if (from != null) {
                    params.put("来自", from);
                }
            }
            return params;
        }

        @Override
        public String getModuleName() {
            return "搜索结果";
        }
    }

    /**
     * Fills position 1 when there are no results, and binds no data.
     */
    class EmptyHolder extends RecyclerView.ViewHolder {
        EmptyHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.item_search_empty, parent, false));
        }
    }
}
