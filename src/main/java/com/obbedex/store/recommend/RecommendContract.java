package com.obbedex.store.recommend;

import com.obbedex.store.BasePresenter;
import com.obbedex.store.BaseView;

/**
 * Presenter and View pair for the recommend page. The View receives data of type T.
 */
public interface RecommendContract {
    interface Presenter extends BasePresenter {}

    interface View<T> extends BaseView<Presenter> {

        void showData(T t);
    }
}
