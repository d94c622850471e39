/*
 * Recycler adapter for one game-library list, used as a section of a vlayout DelegateAdapter. It
 * holds a list of AppData and binds each item to a row holder that shows icon, name, score,
 * download text and an app button. Taps on the icon, the name or the button open the app detail.
 * Each row reports itself to Tracker with a one-based position and the list type. For the
 * "os_game" type, the button gets an ActionClickListener wrapping the plain click listener.
 */
package com.obbedex.store.appList;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.a.e;
import com.obbedex.store.App;
import com.obbedex.store.R;
import com.obbedex.store.action.ActionClickListener;
import com.obbedex.store.base.AppNavigator;
import com.obbedex.store.base.ButtonClickListener;
import com.obbedex.store.data.AppData;
import com.obbedex.store.track.Trackable2;
import com.obbedex.store.track.Tracker;
import com.obbedex.store.util.AppViewBinder;
import com.obbedex.store.util.NumberFormatter;
import com.obbedex.store.view.AppButton;

import java.util.HashMap;
import java.util.List;

public class AllAppAdapter extends DelegateAdapter.Adapter<AllAppAdapter.AppHolder> {

    List<AppData> appList;
    String type;
    boolean osGame = false;
    Fragment fragment;

    public AllAppAdapter(String type, Fragment fragment) {
        this.type = type;
        this.fragment = fragment;
        // True only for type "os_game"; bind() uses it to choose the app button's listener.
        osGame = "os_game".equals(this.type);
    }

    @Override
    public AppHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new AppHolder(inflater, parent);
    }

    @Override
    public void onBindViewHolder(AppHolder holder, int position) {
        holder.bind(appList.get(position), position);
    }

    @Override
    public int getItemCount() {
        // The count is zero before any list is set, so onBindViewHolder is never reached with a
        // null list.
        return appList == null ? 0 : appList.size();
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        e layoutHelper = new e(4);
        layoutHelper.a(false);
        // The margin is read from the application's resources, not from a fragment context.
        int margin = App.getInstance().getResources().getDimensionPixelSize(R.dimen.margin_root_all_app);
        layoutHelper.g(margin);
        layoutHelper.h(margin);
        return layoutHelper;
    }

    public void setAppList(List<AppData> appList) {
        this.appList = appList;
    }

    public void addAppList(List<AppData> appList) {
        // When no list is held yet, the given list object itself is kept, so later calls append
        // into that caller's list.
        if (this.appList == null ) {
            this.appList = appList;
        } else {
            this.appList.addAll(appList);
        }
    }

    public List<AppData> getAppList() {
        return appList;
    }

    class AppHolder extends RecyclerView.ViewHolder implements Trackable2 {

        @BindView(R.id.iv_icon)
        ImageView mIconIv;
        @BindView(R.id.tv_name)
        TextView mNameTv;
        @BindView(R.id.tv_score)
        TextView mScoreTv;
        @BindView(R.id.tv_data)
        TextView mDataTv;
        @BindView(R.id.app_btn)
        AppButton mAppButton;

        AppData appData;
        int position;
        ActionClickListener appButtonListener = null;
        /**
         * There is one listener per holder, shared by the icon, the name and (for types other than
         * os_game) the button. It reads appData at click time, so it opens the app last bound. For
         * type "game" the source label is "游戏库game".
         */
        ButtonClickListener clickListener = new ButtonClickListener(this) {
            @Override
            public void onButtonClick(View v) {
                super.onButtonClick(v);
                AppNavigator.openAppDetail(v.getContext(), appData, "游戏库" + type, getTrackPosition());
            }
        };

        AppHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.item_all_app, parent, false));
            ButterKnife.bind(this, itemView);
            mIconIv.setOnClickListener(clickListener);
            mNameTv.setOnClickListener(clickListener);
            clickListener.attachTo(itemView);
        }

        public void bind(AppData appData, int position) {
            this.appData = appData;
            this.position = position;
            AppViewBinder.loadIcon(fragment, appData, mIconIv);
            mNameTv.setText(appData.getName());
            AppViewBinder.bindScore(appData, mScoreTv);
            // Without a download count, AppViewBinder.bindDownloads fills the text. With a count,
            // the formatted count is followed by the some_downloads string.
            if (!this.appData.hasDownloadCount()) {
                AppViewBinder.bindDownloads(this.appData, mDataTv);
            } else {
                mDataTv.setText(NumberFormatter.format(appData.getDownloadCount()) +
                        mDataTv.getContext().getString(R.string.some_downloads));
            }
            mAppButton.setAppData(appData);
            if (osGame) {
                // Created once per holder and reused on later binds; it wraps the same click
                // listener.
                if (appButtonListener == null) {
                    appButtonListener = new ActionClickListener(clickListener, fragment.r());
                }
                mAppButton.setOnClickListener(appButtonListener);
            } else {
                mAppButton.setOnClickListener(clickListener);
            }
            Tracker.track(this.itemView, this);
        }

        @Override
        public AppData getTrackApp() {
            return appData;
        }

        @Override
        public int getTrackPosition() {
            // Tracking positions are one-based: the item at adapter position 0 reports 1.
            return position + 1;
        }

        @Override
        public HashMap<String, String> getTrackParams() {
            // Only the list type is sent, under the "应用类型" key.
            HashMap<String, String> params = new HashMap<>(3);
            params.put("应用类型", type);
            return params;
        }

        @Override
        public String getModuleName() {
            return "游戏库";
        }
    }

}
