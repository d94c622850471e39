/*
 * Observable source used by finishLogin. Each subscription shows a fresh LoginDialog that holds
 * the emitter directly and also through a LoginEmitterAdapter. With a null context no dialog is
 * shown and nothing is emitted, so the Observable never completes.
 */
package com.obbedex.store.util;

import android.content.Context;

import com.obbedex.store.data.UserProfile;
import com.obbedex.store.user.login.LogInfo;
import com.obbedex.store.user.login.LoginDialog;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class LoginSubscriber implements ObservableOnSubscribe {

    final LogInfo logInfo;

    final Context context;

    public LoginSubscriber(Context context, LogInfo logInfo) {
        this.context = context;
        this.logInfo = logInfo;
    }

    public static void emitLoginSuccess(ObservableEmitter emitter, UserProfile profile) {
        emitSuccess(emitter, profile);
    }

    /**
     * The profile is ignored. Subscribers only ever receive TRUE, followed by completion.
     */
    private static void emitSuccess(ObservableEmitter emitter, UserProfile profile) {
        emitter.onNext(Boolean.TRUE);
        emitter.onComplete();
    }

    @Override
    public void subscribe(ObservableEmitter emitter) {
        if (LoginSubscriber.this.context != null) {
            LoginDialog loginDialog = new LoginDialog(LoginSubscriber.this.context);
            loginDialog.setResultEmitter(emitter);
            loginDialog.setResultListener(new LoginEmitterAdapter(emitter));
            loginDialog.setLoginView(LoginSubscriber.this.logInfo);
            loginDialog.show();
        }
    }
}
