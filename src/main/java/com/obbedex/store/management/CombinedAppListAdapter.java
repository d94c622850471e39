/*
 * Adapter that shows two parts of the snapshot in one list. Items from uniqueLocal come first and
 * may show the remove icon; items from activeCopy follow and never do.
 */
package com.obbedex.store.management;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.obbedex.store.data.PkgData;

public class CombinedAppListAdapter extends AppListAdapterBase {
    public CombinedAppListAdapter(Fragment fragment) {
        super(fragment);
    }

    // Local-only items come first, followed by the active items
    public void bindItem(AppViewHolder h, int position) {
        // Example: 3 local and 5 active items give 8 rows. Position 4 is past n = 3, so it binds
        // activeCopy index 1.
        int n = (dataSet.uniqueLocal != null) ? dataSet.uniqueLocal.size() : 0;
        if (position < n) {
            h.bind((PkgData) dataSet.uniqueLocal.get(position), true);
        } else {
            h.bind((PkgData) dataSet.activeCopy.get(position - n), false);
        }
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AppViewHolder(fragment, LayoutInflater.from(parent.getContext()), parent);
    }

    @Override
    public int getItemCount() {
        if (dataSet == null) {
            return 0;
        }
        // A null list counts as zero, so either part may be missing.
        return ((dataSet.uniqueLocal != null) ? dataSet.uniqueLocal.size() : 0) +
                ((dataSet.activeCopy != null) ? dataSet.activeCopy.size() : 0);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((AppViewHolder) holder, position);
    }
}
