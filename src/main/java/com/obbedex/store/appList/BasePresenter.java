package com.obbedex.store.appList;

/**
 * Presenter of the app list screens; AppListFragmentBase keeps the one that registers itself
 * through AppListFragmentView.setPresenter.
 */
public interface BasePresenter {
}
