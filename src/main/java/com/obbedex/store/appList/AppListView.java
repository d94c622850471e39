/*
 * View contract for showing one page of app data and whether more pages follow.
 */
package com.obbedex.store.appList;

import com.obbedex.store.base.BaseView;
import com.obbedex.store.data.AppData;

import java.util.List;

public interface AppListView extends BaseView {
    public void showApps(List<AppData> data, int page, boolean hasMore);
}
