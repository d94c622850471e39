/*
 * Presenter contract for the featured page, with one request per data section plus the web
 * app-detail requests inherited from the web view contract.
 */
package app.recommend;

import com.obbedex.store.web.WebViewContract;

public interface MainPagePresenter extends WebViewContract.Presenter {

    /**
     * 获取卡片组列表
     */
    void getCardGroupData();

    /**
     * 获取排行版列表
     */
    void getRankList();

    /**
     * 获取主页第一页数据接口
     */
    void getMainPageFirstData();

    /**
     * 获取主页第二页数据接口
     */
    void getMainPageSecondData();

    void getMainPageTopBannerData();
}
