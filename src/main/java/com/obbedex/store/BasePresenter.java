package com.obbedex.store;

/**
 * start begins loading data. destroy releases shared process-wide state.
 */
public interface BasePresenter {
    void start();

    void destroy();
}
