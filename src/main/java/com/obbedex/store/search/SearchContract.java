/*
 * Declares the two view roles of the search screen, one for hot-search suggestions and one for
 * keyword results. Each has show, error and completion callbacks that SearchPresenter invokes.
 */
package com.obbedex.store.search;

import com.obbedex.store.BasePresenter;
import com.obbedex.store.BaseView;

public interface SearchContract {

    public interface SuggestView<T> extends BaseView<Presenter> {
        public void showSuggestions(T items);
        public void showSuggestError(Throwable error);
        public void onSuggestCompleted();
    }

    public interface ResultView<T> extends BaseView<Presenter> {
        public void showResults(T items);
        public void showResultError(Throwable error);
        public void onSearchCompleted();
    }

    public interface Presenter extends BasePresenter {

    }

}
