/*
 * Declares the view and presenter pair for the app manager screens; the view adds only reloadData.
 */
package com.obbedex.store.appmanager;

import com.obbedex.store.BasePresenter;
import com.obbedex.store.BaseView;

public interface AppManagerContract {

    interface View<T> extends BaseView<Presenter> {
        void reloadData();
    }

    interface Presenter<T> extends BasePresenter {

    }
}
