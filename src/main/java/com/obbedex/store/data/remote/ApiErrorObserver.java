/*
 * An abstract RxJava observer that gives every subclass the same error handling, while subclasses
 * supply onNext. onSubscribe stores the Disposable so that dispose() can later cancel the stream.
 * onError sorts ApiError codes into session actions: forced logout, clearing the session, or
 * posting a LoginError on EventBus and notifying LoginServerManager. On the main thread it then
 * shows a toast, unless the code is in the retry set or a subclass returns true from ignoreToast.
 */
package com.obbedex.store.data.remote;

import android.app.Application;
import android.os.Looper;

import com.obbedex.store.StoreManager;
import com.obbedex.store.view.ToastHelper;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import login.LoginServerManager;

import event.LoginError;

import org.greenrobot.eventbus.EventBus;

public abstract class ApiErrorObserver<T> implements Observer<T> {
    Disposable mDisposable;

    /**
     * Gives the ApiError code, or -1 for null or any other throwable, so -1 is also what a non-API
     * failure reports.
     */
    public static int getErrCode(Throwable throwable) {
        if (throwable == null) {
            return -1;
        } else if (throwable instanceof ApiError) {
            return ((ApiError) throwable).getCode();
        } else {
            return -1;
        }
    }

    /**
     * Exceptions thrown while disposing are printed, not rethrown, and the field is nulled so a
     * second call does nothing.
     */
    public void dispose() {
        if (mDisposable != null) {
            try {
                mDisposable.dispose();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mDisposable = null;
        }
    }

    /**
     * A subclass returns true to suppress only the toast; the login handling in onError still
     * runs.
     */
    public boolean ignoreToast() {
        return false;
    }

    /**
     * An exception from the static call is printed and swallowed so that it cannot abort onError.
     */
    private void notifyLoginFailed(int code, String message) {
        try {
            LoginServerManager.notifyLoginFailed(code, message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Errors with these codes are not shown as a toast.
    private boolean isRetryCode(int code) {
        return code == 3015 || code == 3016 || code == 3017 || code == 3018;
    }

    @Override
    public void onError(Throwable e) {
        // Stays false for throwables that are not ApiError, so those are always eligible for a
        // toast.
        boolean isRetryCode = false;
        if (e instanceof ApiError) {
            int code = ((ApiError) e).getCode();
            isRetryCode = isRetryCode(code);
            // Code 3004 forces a logout, posts LoginError with 3004 and notifies, then returns
            // early, so there is no toast and no stack trace.
            if (code == 3004) {
                StoreManager.getLoginInfo().forceLogout();
                EventBus.getDefault().post(new LoginError(e.getMessage(), 3004));
                notifyLoginFailed(code, e.getMessage());
                return;
            }

            // Code 3005 only clears the session (with false) and returns, with no event,
            // notification or toast.
            if (code == 3005) {
                StoreManager.getLoginInfo().clearSession(false);
                return;
            }
            // These codes post the event and notify but fall through, so the toast step below
            // still applies.
            if (code == 3001 || code == 3002 || code == 3011 || code == 3012 || code == 3013 || code == 4000 || code == 5001) {
                EventBus.getDefault().post(new LoginError(e.getMessage(), code));
                notifyLoginFailed(code, e.getMessage());
            }
        }
        if (e != null) {
            Application application = StoreManager.getApplication();
            // The toast is shown only when an Application exists and the call runs on the main
            // looper; elsewhere the error is only printed.
            if (application != null && Looper.myLooper() == Looper.getMainLooper()) {
                if (!isRetryCode && !ignoreToast()) {
                    ToastHelper.showThrowableError(application, e);
                }
            }
            e.printStackTrace();
        }
    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onSubscribe(Disposable mDisposable) {
        this.mDisposable = mDisposable;
    }
}
