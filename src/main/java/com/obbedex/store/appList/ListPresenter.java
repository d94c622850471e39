/*
 * Empty marker type that the list view accepts as its presenter.
 */
package com.obbedex.store.appList;

public interface ListPresenter {
}
