/*
 * Pairs the app list and app detail views with a presenter that loads detail, related apps or list
 * data; views receive results through showDetail, showError or showAppList.
 */
package com.obbedex.store.applist;

import com.obbedex.store.BasePresenter;
import com.obbedex.store.BaseView;
import com.obbedex.store.data.AppListData;

public interface AppListContract {

    /**
     * Generic in the detail type; AppDetailDialog uses AppDetailInfo.
     */
    interface View<T> extends BaseView<Presenter> {

        void showDetail(T info);

        void showError(String error);

        boolean isLoading();

        void refresh();
    }

    interface Presenter extends BasePresenter {

        void loadDetail(String appId);

        void loadRelated(String appId);

        void loadData();
    }

    /**
     * The rank list page (AppListFragment): the lists of one app type.
     */
    interface AppListView extends BaseView<Presenter> {

        void showAppList(AppListData data);
    }
}
