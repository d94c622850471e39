package com.obbedex.store.applist;

public class Games {
    public Games() {
    }

    public AppListManagerFragment createFragment() {
        // Same as Apps, but with type "game" for the game category list.
        AppListManagerFragment fragment = new AppListManagerFragment();
        fragment.setType("game");

        AppListPresenter appListPresenter = new AppListPresenter(fragment);
        fragment.setPresenter(appListPresenter);
        return fragment;
    }
}
