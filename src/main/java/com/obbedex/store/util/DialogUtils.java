/*
 * Static entry points that open the store's dialogs: login, logout, coupon and gift,
 * forgot-password web page, notice, real-name verification and user center. Where an Activity is
 * needed, they resolve one through ActivityUtil. finishLogin joins three pieces: LoginSubscriber,
 * which shows a LoginDialog when the Observable is subscribed; the main-thread subscriber here,
 * which turns the emitted result into StoreManager.setCookies or a cancel callback; and the
 * LoginCallback passed in. verifyRealName checks the login provider, fetches user info when it is
 * missing, and then either answers the listener directly or shows the verification dialog.
 */
package com.obbedex.store.util;

import io.reactivex.functions.Consumer;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.login.LoginProvider;

import com.obbedex.store.StoreManager;
import com.obbedex.store.appdetail.CouponDialog;
import com.obbedex.store.appdetail.GiftDialog;
import com.obbedex.store.base.LoginCallback;
import com.obbedex.store.data.Coupon;
import com.obbedex.store.data.Gift;
import com.obbedex.store.data.remote.RemoteCallback;
import com.obbedex.store.view.ToastHelper;
import com.obbedex.store.data.userinfo.Userinfo;
import com.obbedex.store.miniapp.MiniAppManager2;
import com.obbedex.store.user.LogoutDialog;
import com.obbedex.store.user.WebPageDialog;
import com.obbedex.store.user.login.DialogManager;
import com.obbedex.store.user.login.LogInfo;
import com.obbedex.store.user.login.LoginDialog;
import com.obbedex.store.user.login.LoginListener;
import com.obbedex.store.user.realNameVerify.RealNameVerifyDialog;
import com.obbedex.store.user.userCenter.UserCenterDialog;

import flags.FeatureFlags;



import io.sentry.android.core.SentryLogcatAdapter;

import io.reactivex.android.schedulers.AndroidSchedulers;

import notice.NoticeDialog;

import io.reactivex.Observable;

public abstract class DialogUtils {
    /**
     * Confirm action for the logout dialog. It logs out the current provider with the clear flag,
     * if one exists, and then passes the same flag to the caller's callback, if one exists.
     */
    private static void setLoginState(LogoutDialog.ConfirmCallback callback, boolean clear) {
        LoginProvider loginProvider = StoreManager.getLoginInfo();
        if (loginProvider != null) {
            loginProvider.logout(clear);
        }

        if (callback != null) {
            callback.onAgreementChanged(clear);
        }

    }

    /**
     * Opens the coupon dialog on the FragmentActivity behind the view's context. The coupon goes
     * both into the arguments bundle and straight onto the dialog.
     */
    public static void showCouponDialog(boolean isAutoPick, Coupon coupon, View view, LogInfo logInfo) {
        boolean autoPick = isAutoPick;
        if (isAutoPick && !coupon.isUserPickCoupon()) {
            autoPick = true;
        }
        CouponDialog couponDialog = new CouponDialog(logInfo);
        Bundle bundle = new Bundle();
        // Coupons use the same "gift_id" and "gift" argument keys as showGiftDialog, so the two
        // dialogs read one key layout.
        bundle.putInt("gift_id", coupon.getCouponId());
        bundle.putParcelable("gift", coupon);
        bundle.putBoolean("auto_pick", autoPick);
        couponDialog.setArguments(bundle);
        couponDialog.setCoupon(coupon);
        couponDialog.showDialog(ActivityUtil.getFragmentActivity(view.getContext()).getSupportFragmentManager());
    }

    /**
     * A null context returns without showing anything. The event is also logged through Sentry's
     * logcat adapter.
     */
    public static void showForgetPasswordDialog(Context context, Boolean isLoginDialog, String userName, WebPageDialog.DismissListener listener) {
        if (context == null) {
            return;
        }
        SentryLogcatAdapter.e("DialogUtil", "showForgetPswDialog: " + context + " " + isLoginDialog);
        // Only login-page requests switch to the Activity context. If no Activity can be found,
        // the original context is kept.
        if (isLoginDialog) {
            Context activityContext = ActivityUtil.getActivity(context);
            if (activityContext != null) {
                context = activityContext;
            }
        }
        new WebPageDialog(context, isLoginDialog, userName, listener).show();
    }

    public static void showGiftDialog(boolean isAutoPick, Gift gift, View view, LogInfo logInfo) {
        boolean autoPick = isAutoPick;
        if (isAutoPick && !gift.isUserPickGift()) {
            autoPick = true;
        }
        GiftDialog giftDialog = new GiftDialog(logInfo);
        Bundle bundle = new Bundle();
        bundle.putInt("gift_id", gift.getGiftId());
        bundle.putParcelable("gift", gift);
        bundle.putBoolean("auto_pick", autoPick);
        giftDialog.setArguments(bundle);
        giftDialog.setGift(gift);
        giftDialog.showDialog(ActivityUtil.getFragmentActivity(view.getContext()).getSupportFragmentManager());
    }

    /**
     * Always creates a new dialog, unlike showOrReuseLoginDialog. Exceptions from building or
     * showing it are printed and swallowed.
     */
    public static void showLoginDialog(Context context, LoginListener listener, LogInfo logInfo) {
        if (context == null) {
            return;
        }
        LoginDialog loginDialog = null;

        try {
            loginDialog = new LoginDialog(context);
            loginDialog.setResultListener(listener);
            loginDialog.setLoginView(logInfo);
            loginDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Three paths. If already logged in, cookies are set only when refreshCookies is true;
     * otherwise the callback finishes at once. With skipLogin the callback finishes without login.
     * Otherwise a login dialog decides.
     */
    public static void finishLogin(Context context, boolean isAlreadyLoggedIn, boolean skipLogin, boolean refreshCookies, LoginCallback loginCallback, LogInfo logInfo) {
        // The Observable is built on every call but subscribed only in the last branch. Because
        // LoginSubscriber creates the dialog in subscribe, the first two branches never show a
        // login dialog.
        Observable<Boolean> emitter = Observable.create(new LoginSubscriber(context, logInfo));
        if (isAlreadyLoggedIn) {
            if (refreshCookies) {
                StoreManager.setCookies(loginCallback);
            } else if (loginCallback != null) {
                loginCallback.onSetCookiesFinish();
            }
        } else if (skipLogin) {
            if (loginCallback != null) {
                loginCallback.onSetCookiesFinish();
            }
        } else {
            // Subscribing on the main thread makes LoginSubscriber build and show the dialog on
            // the UI thread. Observing there keeps the callback calls on that thread too.
            emitter.subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {

                public void accept(Boolean loginSuccess) {
                    Log.d("DialogUtil", "accept: finishLogin = " + loginSuccess);
                    if (loginSuccess) {
                        // setCookies receives the callback, so a successful login still ends in
                        // the callback through StoreManager rather than here.
                        StoreManager.setCookies(loginCallback);
                    } else if (loginCallback != null) {
                        loginCallback.onLoginCancel();
                    }
                }
            });
        }
    }

    /**
     * Same steps as showLoginDialog, but it starts from a view's context and has no exception
     * guard, so failures reach the caller.
     */
    public static void showLoginDialogFromView(View view, LoginListener listener, LogInfo logInfo) {
        if (view == null) {
            return;
        }
        Context context = view.getContext();
        if (context != null) {
            LoginDialog loginDialog = new LoginDialog(context);
            loginDialog.setResultListener(listener);
            loginDialog.setLoginView(logInfo);
            loginDialog.show();
        }
    }

    /**
     * Reuses the login dialog tracked by DialogManager when it matches this request. Otherwise it
     * creates a persistent dialog, but only while FeatureFlags is enabled. With the flag off and
     * no match, nothing is shown.
     */
    public static void showOrReuseLoginDialog(Context context, LoginListener listener, LogInfo logInfo) {
        if (context == null) {
            return;
        }

        try {
            LoginDialog loginDialog = DialogManager.Companion.getLoginDialog();
            String appCallId = logInfo.getLogAppCallEntry();
            String detailCallId = logInfo.getLogDetailCallEntry();
            String detailId = logInfo.getLogDetailId();

            boolean shouldCreateNew = true;
            // Reuse is considered only for a dialog that is showing, focused on the default
            // display, and has a login view to compare.
            if (loginDialog != null && loginDialog.isShowing() && loginDialog.isFocusedOnDefaultDisplay() && loginDialog.getLoginView() != null) {
                String currentAppCall = loginDialog.getLoginView().getLogAppCallEntry();
                String currentDetailCall = loginDialog.getLoginView().getLogDetailCallEntry();
                String currentDetailId = loginDialog.getLoginView().getLogDetailId();

                // Each of the three log fields matches when both sides are null or when the values
                // are equal. For example, a null app call entry against "home" is a mismatch.
                boolean appCallMatch = (appCallId == null && currentAppCall == null) || (appCallId != null && appCallId.equals(currentAppCall));
                boolean detailCallMatch = (detailCallId == null && currentDetailCall == null) || (detailCallId != null && detailCallId.equals(currentDetailCall));
                boolean detailIdMatch = (detailId == null && currentDetailId == null) || (detailId != null && detailId.equals(currentDetailId));

                shouldCreateNew = false;
                // Any mismatch, or a dialog without the persistent flag, forces a new dialog. A
                // full match just swaps the listener and log info on the open dialog.
                if (!appCallMatch || !detailCallMatch || !detailIdMatch || !loginDialog.isPersistentFlag()) {
                    shouldCreateNew = true;
                }
            }

            if (loginDialog != null && !shouldCreateNew) {
                loginDialog.setResultListener(listener);
                loginDialog.setLoginView(logInfo);
            } else if (FeatureFlags.isEnabled()) {
                Context activityContext = ActivityUtil.getActivity(context);
                Context targetContext = activityContext != null ? activityContext : context;
                LoginDialog newDialog = new LoginDialog(targetContext);
                newDialog.setResultListener(listener);
                newDialog.setLoginView(logInfo);
                newDialog.setPersistent(true);
                newDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showNoticeDialog(Context context) {
        if (context == null) {
            return;
        }

        try {
            NoticeDialog dialog = new NoticeDialog(context);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When useActivityContext is true, the dialog uses the Activity context if one is found. The
     * flag is also passed to the dialog, together with whether a mini-app game is running.
     */
    public static void showQuitLoginDialog(Context context, boolean useActivityContext, LogoutDialog.ConfirmCallback callback, LogInfo logInfo) {
        if (context == null) {
            return;
        }

        SentryLogcatAdapter.e("DialogUtil", "showQuitLoginDialog: " + context + " " + useActivityContext);
        try {
            Context dialogContext = context;
            if (useActivityContext) {
                Context activityContext = ActivityUtil.getActivity(context);
                if (activityContext != null) {
                    dialogContext = activityContext;
                }
            }
            boolean hasRunningGame = MiniAppManager2.hasRunningGame();
            LogoutDialog commonDialog = new LogoutDialog(
                    dialogContext,
                    useActivityContext,
                    hasRunningGame,
                    (clear) -> setLoginState(callback, clear),
                    logInfo
            );
            commonDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The listener is called exactly once on every path except the dialog path, where the dialog
     * owns it. A null listener makes the whole call do nothing. The checks run in order: with no
     * login provider the answer is false, and an already verified user gets true.
     */
    public static void verifyRealName(Context context, boolean silent, String propertyCode, RealNameVerifyDialog.DismissListener callback) {
        if (callback == null) {
            return;
        }

        LoginProvider loginProvider = StoreManager.getLoginInfo();
        if (loginProvider == null) {
            callback.onDismiss(false);
        } else if (loginProvider.isRealNameVerified()) {
            callback.onDismiss(true);
        } else if (loginProvider.getUserInfo() == null) {
            // With no user info cached, the answer waits for the fetch. An error shows a toast and
            // reports false, a failure code reports false, and a result re-runs the verified and
            // silent checks.
            loginProvider.fetchUserInfo(new RemoteCallback<Userinfo>() {

                @Override
                public void onError(Throwable t) {
                    // Errors are shown as a toast and reported to the callback as false.
                    ToastHelper.showThrowableError(context, t);
                    callback.onDismiss(false);
                }

                @Override
                public void onFailure(int code, String message) {
                    callback.onDismiss(false);
                }

                @Override
                public void onNext(Userinfo userinfo) {
                    onSuccess(userinfo);
                }

                public void onSuccess(Userinfo userinfo) {
                    if (loginProvider.isRealNameVerified()) {
                        callback.onDismiss(true);
                    } else if (silent) {
                        callback.onDismiss(false);
                    } else {
                        showRealNameDialog(context, propertyCode, callback);
                    }
                }
            });
        } else if (silent) {
            callback.onDismiss(false);
        } else {
            showRealNameDialog(context, propertyCode, callback);
        }
    }

    /**
     * A null context reports false to the listener instead of opening the dialog.
     */
    public static void showRealNameDialog(Context context, String propertyCode, RealNameVerifyDialog.DismissListener callback) {
        if (callback == null) {
            return;
        }
        if (context == null) {
            callback.onDismiss(false);
        } else {
            RealNameVerifyDialog dialog = new RealNameVerifyDialog(context, propertyCode);
            dialog.setDismissListener(callback);
            dialog.show();
        }
    }

    /**
     * Does nothing if the context does not resolve to a FragmentActivity.
     */
    public static void showUserCenterDialog(Context context) {
        FragmentActivity activity = ActivityUtil.getFragmentActivity(context);
        if (activity != null) {
            new UserCenterDialog().showDialog(activity.getSupportFragmentManager());
        }
    }
}
