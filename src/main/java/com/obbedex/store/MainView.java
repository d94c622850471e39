/*
 * Screen contract used by MainPresenter to show a top banner, a floating banner and a filtered app
 * list.
 */
package com.obbedex.store;

import com.obbedex.store.base.BaseView;
import com.obbedex.store.data.AppData;
import com.obbedex.store.data.Banner;

import java.util.List;

public interface MainView extends BaseView {
    void showTopBanner(Banner banner);

    void showFloatingBanner(Banner banner);

    void showAppList(List<AppData> appList);
}
