/*
 * Bridges a login prompt to a mini-app launch: on success it passes the stored activity and
 * mini-app data, plus the new profile, to MiniAppManager2; on cancel it hands itself to
 * LoginNotifier.
 */
package com.obbedex.store.miniapp;

import android.app.Activity;

import com.obbedex.store.data.UserProfile;
import com.obbedex.store.user.login.LoginListener;
import com.obbedex.store.user.login.LoginNotifier;

public final class MiniAppLoginListener implements LoginListener {
    public final Activity activity;
    public final MiniAppData miniAppData;

    /**
     * Both references are held for the listener's lifetime, until a login callback uses them.
     */
    public MiniAppLoginListener(Activity activity, MiniAppData miniAppData) {
        this.activity = activity;
        this.miniAppData = miniAppData;
    }

    @Override
    public final void onLoginSuccess(UserProfile userProfile) {
        MiniAppManager2.INSTANCE.launchWithProfile(this.activity, this.miniAppData, userProfile);
    }

    @Override
    public void onLoginCancel() {
        LoginNotifier.notifyListener(this);
    }
}
