/*
 * Defines the recommend screen contract: the presenter loads data, and the view can receive a
 * generic payload, first-page data, card groups, or cards with a no-more flag and a label.
 */
package com.obbedex.store.recommend;

import com.obbedex.store.BasePresenter;
import com.obbedex.store.BaseView;
import com.obbedex.store.recommend.data.CardData;
import com.obbedex.store.recommend.data.CardGroupData;
import com.obbedex.store.recommend.data.RecommendFirstPageData;

import java.util.List;

public interface RecommendContract {
    interface Presenter extends BasePresenter {
        void loadData();
    }

    interface View<T> extends BaseView<Presenter> {

        void showData(T t);

        void showFirstPage(RecommendFirstPageData data);

        void showCardGroups(List<CardGroupData> cardGroups, boolean noMore);

        void showCards(List<CardData> cardDatas, boolean noMore, String label);
    }
}
