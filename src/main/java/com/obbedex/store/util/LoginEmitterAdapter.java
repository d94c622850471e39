/*
 * Adapts login dialog results to an Rx emitter: success emits true and completes through
 * LoginSubscriber, while cancel hands this listener to LoginNotifier and leaves the emitter
 * untouched.
 */
package com.obbedex.store.util;

import com.obbedex.store.data.UserProfile;
import com.obbedex.store.user.login.LoginListener;
import com.obbedex.store.user.login.LoginNotifier;

import io.reactivex.ObservableEmitter;

public final class LoginEmitterAdapter implements LoginListener {
    public final ObservableEmitter emitter;

    public LoginEmitterAdapter(ObservableEmitter emitter) {
        this.emitter = emitter;
    }

    @Override
    public final void onLoginSuccess(UserProfile profile) {
        LoginSubscriber.emitLoginSuccess(emitter, profile);
    }

    @Override
    public void onLoginCancel() {
        LoginNotifier.notifyListener(this);
    }
}
