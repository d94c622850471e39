/*
 * Runs the login flows for a LoginView. Each method subscribes to a LoginProvider or Api
 * observable, binds it to the view's lifecycle, observes on the Android main thread and reports
 * the outcome back to the view. Successful SMS, password, pa-token and WeChat logins, and
 * updateProfile, show the profile, save it through LoginProvider.saveProfile, register it with
 * LoginShareManager and report analytics. The SMS and password flows also record the account under
 * their login type on a worker thread, most recent first. Bind and ticket results are only handed
 * to the view.
 */
package com.obbedex.store.user;

import android.app.Application;

import com.obbedex.store.StoreManager;
import com.obbedex.store.base.StoreApi;
import com.obbedex.store.data.SmsResult;
import com.obbedex.store.data.UserProfile;
import com.obbedex.store.data.WechatLoginResult;
import com.obbedex.store.data.WechatQrcodeResult;
import com.obbedex.store.data.remote.Api;
import com.obbedex.store.data.remote.ApiError;
import com.obbedex.store.data.remote.ApiErrorObserver;
import com.obbedex.store.user.login.LogInfo;
import com.obbedex.store.util.AccountPrefs;

import app.config.AppStoreModel;
import app.login.LoginProvider;
import app.login.share.LoginShareManager;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import app.install.track.InstallTracker;
import app.install.track.SensorTrackHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户登录接口的presenter
 */

public class LoginPresenterImpl implements LoginPresenter {

    /**
     * Receives every result; a null passed to its show methods means the request failed.
     */
    LoginView view;
    StoreApi baseConfig;

    /**
     * Used only for the captcha and QR code requests, the two chains here that set
     * subscribeOn(Schedulers.io()) themselves.
     */
    Api api;
    LoginProvider userRepository;

    public LoginPresenterImpl(LoginView context, StoreApi baseConfig, Api api, LoginProvider userRepository) {
        this.baseConfig = baseConfig;
        this.api = api;
        this.userRepository = userRepository;
        this.view = context;
        // Runs last, so all fields are already assigned if the view calls back into the presenter
        // from setPresenter.
        context.setPresenter(this);
    }

    /**
     * 在工作线程记录本次登录方式使用的账号
     */
    private void postRecordLoginType(String account, String type) {
        // Keeps the preference read and write off the calling thread. Note that the arguments are
        // swapped here, because recordLoginType takes the type first.
        AppStoreModel.workerHandler.post(()
                -> recordLoginType(type, account));
    }

    /**
     * 记录每种登录方式使用过的账号(登录类型->[账号]), 最近使用的排在最前
     */
    private static void recordLoginType(String loginType, String account) {
        // Every exception is caught and printed, so failing to store history never affects a login
        // that has already succeeded.
        try {
            Application app = StoreManager.getApplication();
            if (app == null) {
                return;
            }
            // Builds the new list with the account first, then the old entries. For example,
            // stored [a, b, c] plus account b gives [b, a, c], and no stored list gives [b]. The
            // list is not trimmed here.
            List<String> accountList = AccountPrefs.getLoginAccounts(app, loginType);
            List<String> cacheList = new ArrayList<>();
            cacheList.add(account);
            if (accountList != null) {
                // Removes the first equal entry so the account is not stored twice.
                accountList.remove(account);
                cacheList.addAll(accountList);
            }
            AccountPrefs.saveLoginAccounts(app, loginType, cacheList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loginWechat(String wechatCode, boolean replayLogController, LogInfo logEntryProvider) {
        userRepository.loginWithWechatTicket(wechatCode)
                .compose(view.<WechatLoginResult>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiErrorObserver<WechatLoginResult>() {
                    @Override
                    public void onNext(WechatLoginResult wechatLoginResult) {
                        // The view is told before the success check, so it also receives
                        // unsuccessful results. The session is saved only when
                        // LoginProvider.isLoginSuccess passes and an Application exists.
                        view.showWechatLoginResult(wechatLoginResult);
                        // When no Application is available, nothing is saved or tracked, even
                        // though the view has already received the result.
                        Application app = StoreManager.getApplication();
                        if (app != null) {
                            if (LoginProvider.isLoginSuccess(wechatLoginResult)) {
                                InstallTracker.trackEventWithAppVersion("login_wechat_auth_success");
                                InstallTracker.trackEventWithAppVersion("login_wechat_success");
                                // Login type 3 is also the value used by bindPhone and
                                // loginByTicket when they report their outcomes.
                                SensorTrackHelper.trackLoginSuccess(3, replayLogController, logEntryProvider);

                                UserProfile profile = wechatLoginResult.getData();
                                view.showUserProfile(profile);
                                SensorTrackHelper.onUserLogin(profile);
                                LoginProvider.saveProfile(app, profile);
                                LoginShareManager.instance.addGameUser(profile);
                            }
                        }
                    }

                    // super.onError is not called, so ApiErrorObserver's default error handling is
                    // skipped. An ApiError becomes a result carrying its code and message for the
                    // same onWechatLogin path; any other error is delivered as null.
                    @Override
                    public void onError(Throwable e) {
                        SensorTrackHelper.trackLoginFailure(3, e, replayLogController, logEntryProvider);
                        if (e instanceof ApiError) {
                            WechatLoginResult errorResult = new WechatLoginResult();
                            ApiError apiError = (ApiError) e;
                            errorResult.setCode(apiError.getCode());
                            errorResult.setMsg(apiError.getMessage());
                            view.showWechatLoginResult(errorResult);
                        } else {
                            view.showWechatLoginResult(null);
                        }
                    }
                });
    }

    @Override
    public void loginBySms(final String phone, String smsCode, final boolean replayLogController, LogInfo logEntryProvider) {
        // Fires before the request, so it counts attempts whatever the outcome.
        InstallTracker.trackEventWithAppVersion("login_by_sms");
        userRepository.loginWithMobile(phone, smsCode)
                .compose(view.<UserProfile>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiErrorObserver<UserProfile>() {

                    // ignoreToast returns true here; bindPhone and loginByShareToken keep
                    // ApiErrorObserver's default.
                    @Override
                    public boolean ignoreToast() {
                        return true;
                    }

                    @Override
                    public void onNext(UserProfile userProfile) {
                        InstallTracker.trackEventWithAppVersion("login_success_sms");
                        SensorTrackHelper.trackLoginSuccess(1, replayLogController, logEntryProvider);

                        // The typed phone is written into the profile before it is shown and
                        // saved. The password and pa-token flows do not do this.
                        userProfile.setAccount(phone);
                        view.showUserProfile(userProfile);

                        Application app = StoreManager.getApplication();
                        LoginProvider.saveProfile(app, userProfile);
                        LoginShareManager.instance.addGameUser(userProfile);

                        SensorTrackHelper.onUserLogin(userProfile);
                        // History is keyed by "login_code_type_sms", separately from password
                        // logins.
                        LoginPresenterImpl.this.postRecordLoginType(phone, "login_code_type_sms");

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Keeps ApiErrorObserver's default error handling before tracking the
                        // failure as type 1.
                        super.onError(e);
                        SensorTrackHelper.trackLoginFailure(1, e, replayLogController, logEntryProvider);
                    }
                });

    }

    @Override
    public void loginByPassword(final String phone, String password, final boolean replayLogController, LogInfo logEntryProvider) {
        // Counts the attempt before the request runs. Success is tracked as type 2 and history is
        // kept under "login_code_type_psw".
        InstallTracker.trackEventWithAppVersion("login_by_pwd");
        userRepository.loginWithPassword(phone, password)
                .compose(view.<UserProfile>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiErrorObserver<UserProfile>() {

                    @Override
                    public boolean ignoreToast() {
                        return true;
                    }

                    @Override
                    public void onNext(UserProfile userProfile) {
                        InstallTracker.trackEventWithAppVersion("login_success_pwd");
                        SensorTrackHelper.trackLoginSuccess(2, replayLogController, logEntryProvider);
                        // The profile is shown and saved exactly as the server returned it; the
                        // phone is used only for the history entry.
                        view.showUserProfile(userProfile);

                        Application app = StoreManager.getApplication();
                        LoginProvider.saveProfile(app, userProfile);
                        LoginShareManager.instance.addGameUser(userProfile);

                        SensorTrackHelper.onUserLogin(userProfile);
                        LoginPresenterImpl.this.postRecordLoginType(phone, "login_code_type_psw");

                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        SensorTrackHelper.trackLoginFailure(2, e, replayLogController, logEntryProvider);
                    }
                });
    }

    @Override
    public void bindPhone(String phoneNumber, String password, String weToken, LogInfo logEntryProvider) {
        // The token goes first and the phone and password after it. On success the profile is
        // passed only to showBindResult and is not saved or registered here.
        userRepository.bindMobile(weToken, phoneNumber, password)
                .compose(view.<UserProfile>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiErrorObserver<UserProfile>() {
                    @Override
                    public void onNext(UserProfile userProfile) {
                        SensorTrackHelper.trackLoginSuccess(3, false, logEntryProvider);
                        view.showBindResult(userProfile);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        SensorTrackHelper.trackLoginFailure(3, e, false, logEntryProvider);
                        // The view gets null after the default error handling has run.
                        view.showBindResult(null);
                    }
                });
    }

    @Override
    public void requestCaptcha(String phone) {
        api.getCaptcha(phone)
                .subscribeOn(Schedulers.io())
                .compose(view.<SmsResult>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SmsResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(SmsResult smsResult) {
                        // The view receives both the success flag and the server message, so it
                        // can display a failure reason the server sends.
                        view.showCaptchaResult(smsResult.isSuccess(), smsResult.getMessage());
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.showCaptchaResult(false, null);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void loginByTicket(String shareToken, LogInfo logEntryProvider) {
        // Exchanges the share token for a profile without binding a phone. The result goes only to
        // showTokenLoginResult, with null on error.
        userRepository.skipBindMobile(shareToken)
                .compose(view.<UserProfile>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiErrorObserver<UserProfile>() {
                    @Override
                    public void onNext(UserProfile userProfile) {
                        SensorTrackHelper.trackLoginSuccess(3, false, logEntryProvider);

                        view.showTokenLoginResult(userProfile);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        SensorTrackHelper.trackLoginFailure(3, e, false, logEntryProvider);

                        view.showTokenLoginResult(null);
                    }
                });
    }

    @Override
    public void loginByPaToken(String paToken, LogInfo logEntryProvider) {
        InstallTracker.trackEventWithAppVersion("login_by_pa_token");
        // Success is tracked as type 4, with replay always false. No account history is recorded
        // for this flow.
        userRepository.loginWithPaToken(paToken)
                .compose(view.<UserProfile>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiErrorObserver<UserProfile>() {
                    @Override
                    public boolean ignoreToast() {
                        return true;
                    }

                    @Override
                    public void onNext(UserProfile userProfile) {
                        InstallTracker.trackEventWithAppVersion("login_success_pa_token");
                        SensorTrackHelper.trackLoginSuccess(4, false, logEntryProvider);

                        view.showUserProfile(userProfile);

                        Application app = StoreManager.getApplication();
                        SensorTrackHelper.onUserLogin(userProfile);
                        LoginProvider.saveProfile(app, userProfile);
                        LoginShareManager.instance.addGameUser(userProfile);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        SensorTrackHelper.trackLoginFailure(4, e, false, logEntryProvider);
                    }
                });
    }

    @Override
    public void getWechatQrcodeToLogin() {
        // onError below skips super.onError, so the default handling never runs and the view
        // simply gets null.
        api.getWechatQrcodeToLogin()
                .subscribeOn(Schedulers.io())
                .compose(view.<WechatQrcodeResult>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiErrorObserver<WechatQrcodeResult>() {

                    @Override
                    public boolean ignoreToast() {
                        return true;
                    }

                    @Override
                    public void onNext(WechatQrcodeResult wechatQrcodeResult) {
                        view.showWechatQrcode(wechatQrcodeResult);
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.showWechatQrcode(null);
                    }
                });
    }

    @Override
    public void updateProfile(UserProfile profile) {
        // A null profile is ignored entirely.
        if (profile != null) {
            // The repository and the view are updated even when no Application exists. Tracking,
            // saving and sharing need one.
            userRepository.updateProfile(profile);
            view.showUserProfile(profile);
            Application app = StoreManager.getApplication();
            if (app != null) {
                SensorTrackHelper.onUserLogin(profile);
                LoginProvider.saveProfile(app, profile);
                LoginShareManager.instance.addGameUser(profile);
            }
        }
    }

}
