/*
 * Callback a view implements to learn whether the user is now logged in.
 */
package com.obbedex.store.user;

public interface LoginStateListener {

    void onLoginStateChanged(boolean loggedIn);
}
