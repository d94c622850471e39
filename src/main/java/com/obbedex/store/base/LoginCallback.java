/*
 * Callbacks for a login flow: cancellation, and cookie setting failing or finishing.
 */
package com.obbedex.store.base;

public interface LoginCallback {
    void onLoginCancel();

    void onSetCookiesFailure();

    void onSetCookiesFinish();
}
