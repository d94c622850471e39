/*
 * Callbacks the featured-page presenter uses to deliver each section. Every show method except the
 * two app-detail ones receives null when its request fails.
 */
package app.recommend;

import com.obbedex.store.base.BaseView;
import com.obbedex.store.data.AppData;
import com.obbedex.store.recommend.data.CardGroupData;
import com.obbedex.store.recommend.data.MainPageFirstData;
import com.obbedex.store.recommend.data.MainPageSecondData;
import com.obbedex.store.recommend.data.MainPageTopBannerData;

import java.util.List;

public interface MainPageView extends BaseView {

    void showFirstPage(MainPageFirstData data);

    void showSecondPage(MainPageSecondData data);

    void showTopBanner(MainPageTopBannerData data);

    void showCardGroup(CardGroupData data);

    void showRankList(List list);

    void showAppDetailByWeb(AppData appData);

    void showAppDetailToClickByWeb(AppData appData);
}
