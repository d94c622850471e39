package recommend.card;

/**
 * 发现页的 Presenter，结果交给 MainDiscoverView.setCardData
 */
public interface MainDiscoverPresenter {

    /**
     * 请求发现页数据(recommend/discover)
     */
    void getMainDiscoverData();
}
