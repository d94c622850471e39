/*
 * Login listener fixed at construction to one context and log entry. On success it opens the
 * feedback URL with them. On cancel it passes itself to LoginNotifier.notifyListener.
 */
package com.obbedex.store.util;

import android.content.Context;

import com.obbedex.store.data.UserProfile;
import com.obbedex.store.user.login.LoginListener;
import com.obbedex.store.user.login.LoginNotifier;

public final class LoginResultListener implements LoginListener {
    public final Context context;

    public final String logEntry;

    public LoginResultListener(Context context, String logEntry) {
        this.context = context;
        this.logEntry = logEntry;
    }

    @Override
    public final void onLoginSuccess(UserProfile userProfile) {
        FeedbackHelper.launchFeedbackUrl(this.context, this.logEntry);
    }

    @Override
    public void onLoginCancel() {
        LoginNotifier.notifyListener(this);
    }
}
