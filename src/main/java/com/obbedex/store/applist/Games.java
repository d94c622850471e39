/*
 * Builds the "game" variant of AppListManagerFragment, setting its type and attaching an
 * AppListPresenter created for that fragment.
 */
package com.obbedex.store.applist;

import com.obbedex.store.appList.AppListPresenter;

public class Games {
    public Games() {
    }

    public AppListManagerFragment createFragment() {
        AppListManagerFragment fragment = new AppListManagerFragment();
        fragment.setType("game");

        AppListPresenter appListPresenter = new AppListPresenter(fragment);
        fragment.setPresenter(appListPresenter);
        return fragment;
    }
}
