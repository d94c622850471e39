package com.obbedex.store.user.management;

import com.obbedex.store.base.BaseView;
import com.obbedex.store.data.PkgData;

import java.util.List;

/**
 * The app management list: the presenter loads the downloading, update and installed sections and
 * hands them to the view.
 */
public interface AppManageContract {

    interface View extends BaseView {
        void showAppLists(List<PkgData> downloadLists, List<PkgData> updateLists, List<PkgData> installedLists);

        void notifyDataChanged();
    }

    interface Presenter {
        void loadData();

        void removeItem(PkgData pkgData);

        void onDestroy();
    }
}
