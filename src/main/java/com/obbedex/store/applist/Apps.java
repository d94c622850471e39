/*
 * Builds the "app" variant of AppListManagerFragment, setting its type and attaching an
 * AppListPresenter created for that fragment.
 */
package com.obbedex.store.applist;

import com.obbedex.store.appList.AppListPresenter;

//Apps入口
public class Apps {
    public Apps() { }

    //object创建MVP中的P，init数据
    public AppListManagerFragment createFragment() {
        AppListManagerFragment fragment = new AppListManagerFragment();
        fragment.setType("app");

        AppListPresenter appListPresenter = new AppListPresenter(fragment);
        fragment.setPresenter(appListPresenter);
        return fragment;
    }
}
