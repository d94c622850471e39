/*
 * Adds empty page show, hide and visibility hooks for subclasses to override.
 */
package com.obbedex.store.base;

public abstract class BaseMainFragment<P> extends BaseFloatFragment<P> {

    public void onPageShow() {
    }

    public void onPageHide() {
    }

    public void onVisibilityChanged(boolean isVisible) {
    }

}
