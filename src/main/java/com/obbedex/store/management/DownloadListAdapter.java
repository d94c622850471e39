/*
 * Adapter that lists the snapshot's uniqueQueue and never shows the remove icon. On each download
 * from a row, it records the package as seen in settings and reports its status for analytics.
 */
package com.obbedex.store.management;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.collection.ArraySet;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.config.AppStoreModel;
import app.install.track.SensorTrackHelper;
import com.obbedex.store.StoreManager;
import com.obbedex.store.data.AppData;
import com.obbedex.store.data.PkgData;
import com.obbedex.store.util.AccountPrefs;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONObject;

public class DownloadListAdapter extends AppListAdapterBase {
    public DownloadListAdapter(Fragment fragment) {
        super(fragment);
    }

    @Override
    protected void onItemDownload(AppData ad, PkgData epd) {
        super.onItemDownload(ad, epd);

        // Remember that the download of this package has been seen
        Context appContext = StoreManager.getApplication();
        SharedPreferences prefs = AccountPrefs.getSettingsPrefs(appContext);
        // The set is copied because the one returned by getStringSet must not be modified. The
        // name is written back only when it is newly added, so repeat downloads cause no write.
        Set<String> readDownload = new ArraySet<String>(prefs.getStringSet("read_download", null));
        if (readDownload.add(epd.getPkgName())) {
            prefs.edit().putStringSet("read_download", readDownload).commit();
        }

        // Reporting errors are caught and printed so they never reach the button's click handling.
        try {
            JSONObject json = SensorTrackHelper.buildEventProperties(null, null, ad, epd, null);
            HashMap columnValues = new HashMap<>();
            columnValues.put("应用名字", epd.getAppData().getName());
            columnValues.put("包名", epd.getPkgName());
            columnValues.put("渠道名字", epd.getDisplayChannelName());
            AppStoreModel.reportPkgStatus(epd, columnValues, json);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void bindItem(AppViewHolder h, int position){
        // Passing false means the remove icon is never offered here, whatever the package state.
        h.bind((PkgData) dataSet.uniqueQueue.get(position), false);
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AppViewHolder(fragment, LayoutInflater.from(parent.getContext()), parent);
    }

    @Override
    public int getItemCount() {
        return (dataSet.uniqueQueue != null) ? dataSet.uniqueQueue.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((AppViewHolder)holder, position);
    }
}
