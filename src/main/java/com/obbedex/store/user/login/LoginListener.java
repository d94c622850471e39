/*
 * Callback pair for a login flow: success with the user's profile, or cancellation.
 */
package com.obbedex.store.user.login;

import com.obbedex.store.data.UserProfile;

public interface LoginListener {

    void onLoginSuccess(UserProfile userProfile);

    void onLoginCancel();

}
