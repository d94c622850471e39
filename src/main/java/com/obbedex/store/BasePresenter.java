package com.obbedex.store;

/**
 * start begins loading data. destroy releases shared process-wide state. attachView is the hook of
 * the older presenters (search, app manager, recommend), which have nothing to start or destroy.
 */
public interface BasePresenter {
    default void start() {
    }

    default void destroy() {
    }

    default void attachView(BaseView view) {
    }
}
