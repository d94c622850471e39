/*
 * Keeps the signed-in account for the store app. The login methods call the remote Api on the io
 * scheduler, and each emitted profile is stored in memory and starts a session. That session loads
 * user info, reservations, gifts and coupons and posts them on the EventBus. Session state is the
 * profile and userInfo fields, the Rx disposables gathered by addDisposable, and a handler
 * callback that fetches reservations again one hour after each fetch ends. saveProfile,
 * restoreProfile and clearLocalProfile handle the settings prefs with the token encrypted, and
 * clearSession undoes the whole session.
 */
package app.login;

import io.reactivex.functions.Consumer;

import app.config.AppStoreModel;
import app.install.track.SensorTrackHelper;

import org.greenrobot.eventbus.EventBus;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;

import com.obbedex.store.MainActivity;
import com.obbedex.store.StoreManager;
import com.obbedex.store.base.ReleaseNotifier;
import com.obbedex.store.data.AppData;
import com.obbedex.store.data.Coupon;
import com.obbedex.store.data.Gift;
import com.obbedex.store.data.SmsResult;
import com.obbedex.store.data.UserProfile;
import com.obbedex.store.data.WechatLoginResult;
import com.obbedex.store.data.remote.Api;
import com.obbedex.store.data.remote.ApiClient;
import com.obbedex.store.data.remote.RemoteCallback;
import com.obbedex.store.data.remote.ApiErrorObserver;
import com.obbedex.store.data.userinfo.UserBriefInfo;
import com.obbedex.store.data.userinfo.Userinfo;
import com.obbedex.store.miniapp.MiniAppManager2;
import com.obbedex.store.user.LogoutDialog;
import com.obbedex.store.util.FeedbackHelper;
import com.obbedex.store.util.AccountPrefs;
import com.obbedex.store.util.EncryptionUtils;

import login.LoginServerManager;

import app.login.share.LoginShareManager;

import io.reactivex.disposables.Disposable;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import events.LoginEvent;
import events.LogoutEvent;
import event.RefreshEvent;

public class LoginProvider {
    /**
     * Subscriptions opened by the session's fetches. addDisposable creates the list on first use
     * and disposeAll sets it back to null, so null means none are held.
     */
    private List<Disposable> disposables;
    /**
     * Delay between reservation refreshes: 3,600,000 ms is one hour. It is applied after
     * fetchAppList completes or fails.
     */
    private final long refreshIntervalMs = 3600000;
    /**
     * Last user info from fetchUserInfo. It is null when logged out or not yet loaded, which makes
     * isRealNameVerified return false.
     */
    private Userinfo userInfo;

    /**
     * Current session profile; isLoggedIn treats non-null as logged in.
     */
    private UserProfile profile;
    /**
     * Taken from AppStoreModel.workerHandler when the instance is built; the hourly refresh
     * runnable is posted to it and removed from it.
     */
    private Handler mainHandler = AppStoreModel.workerHandler;
    /**
     * Lets onMainActivityResume run its restore once per instance; it is cleared on the first
     * resume with a non-null activity.
     */
    private boolean restorePending = true;

    public LoginProvider() {
    }

    /**
     * 微信登录后，服务器返回的信息整理
     *
     * @param loginResult
     */
    private void handleWechatResult(WechatLoginResult loginResult) {
        // Only a result with data and none of the rejected codes opens a session; any other result
        // reaches subscribers with no local change.
        boolean isSuccess = LoginProvider.isLoginSuccess(loginResult);
        if (isSuccess) {
            UserProfile profile = loginResult.getData();
            applyProfile(profile);
        }
    }

    /**
     * Login results and updateProfile come through here, so they both start the server-side
     * session and notify the UI.
     */
    private void applyProfile(UserProfile profile) {
        //登录成功，更新用户登录信息，获取用户信息
        setupSession(profile, true, true);
    }

    /**
     * The profile is set first so isLoggedIn is true and setUserInfo can fill in the account when
     * the async user info returns. initSession adds brief info and a cookie reset; notifyUi adds
     * gift and coupon fetches and the login events. restoreSession passes its own flags to skip
     * either part.
     */
    private void setupSession(UserProfile profile, boolean initSession, boolean notifyUi) {
        setProfile(profile);
        refreshUserInfo();
        //获取预约应用列表
        fetchAppList();
        //设置trace的登录用户
        SensorTrackHelper.onUserLogin(profile);
        if (notifyUi) {
            notifyProfileChanged(profile);
        }
        if (initSession) {
            initUserSession();
        }
    }

    private void notifyProfileChanged(UserProfile profile) {
        //保存奖励列表状态
        fetchGifts();
        //保存卡券列表状态
        fetchCoupons();
        // Subscribers get a LoginEvent with an empty string and then the profile object itself;
        // gifts and coupons arrive later as each request finishes.
        EventBus.getDefault().post(new LoginEvent(""));
        EventBus.getDefault().post(profile);
    }


    /**
     * 恢复用户登录状态
     */
    public static UserProfile restoreProfile(Context context) {
        SharedPreferences settings = AccountPrefs.getSettingsPrefs(context);
        String userId = settings.getString("user_id", null);
        String token = settings.getString("token", null);
        String account = settings.getString("account", null);
        int platformUserId = settings.getInt("mumu-platform-user-id", 0);
        // The token is decrypted whenever one is stored, whatever the platform user id. If decrypt
        // throws, the stored value is kept.
        if (!TextUtils.isEmpty(token)) {
            try {
                token = EncryptionUtils.decrypt(token);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A token is the only field required. For example, prefs holding just a token give a
        // profile with a null user id and account and a platform user id of 0.
        if (!TextUtils.isEmpty(token)) {
            Log.d("LoginProvider", "restoreProfile: new");
            return new UserProfile(userId, token, account, platformUserId);
        }
        return null;
    }

    /**
     * Loads brief info and calls StoreManager.setCookies with null. Used on full session start and
     * on the first MainActivity resume that finds a stored token.
     */
    private void initUserSession() {
        fetchBriefInfo();
        StoreManager.setCookies(null);
    }

    /**
     * Writes all four fields in one apply, with the token encrypted to match the decrypt in
     * restoreProfile. If encrypt throws, nothing is written because apply is never reached.
     */
    public static void saveProfile(Context context, UserProfile userProfile) {
        SharedPreferences settings = AccountPrefs.getSettingsPrefs(context);
        SharedPreferences.Editor editor = settings.edit();
        try {
            editor.putString("token", EncryptionUtils.encrypt(userProfile.getToken()))
                    .putString("user_id", userProfile.getUserId())
                    .putString("account", userProfile.getAccount())
                    .putInt("mumu-platform-user-id", userProfile.getPlatformUserId())
                    .apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized together with disposeAll so adding and disposing do not interleave. The first
     * add after a dispose makes a new list.
     */
    private synchronized void addDisposable(Disposable d) {
        if (disposables == null) {
            disposables = new ArrayList<>(1);
        }
        disposables.add(d);
    }

    /**
     * Removes the stored login keys plus unread_released_apps, resets RefreshEvent and clears all
     * WebView cookies. The prefs apply writes asynchronously; flush pushes the cookie removal to
     * storage.
     */
    public static void clearLocalProfile(Context context) {
        Log.d("LoginProvider", "clearLocalProfile: ");
        SharedPreferences settings = AccountPrefs.getSettingsPrefs(context);
        settings.edit()
                .remove("user_id")
                .remove("token")
                .remove("account")
                .remove("mumu-platform-user-id")
                .remove("unread_released_apps")
                .apply();
        RefreshEvent.reset();
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookies(null);
        cookieManager.flush();
    }

    /**
     * Disposes each subscription that is still active and drops the list, so fetches from the
     * ended session deliver no more callbacks.
     */
    private synchronized void disposeAll() {
        if (disposables != null) {
            for (Disposable disposable : disposables) {
                if (!disposable.isDisposed()) {
                    disposable.dispose();
                }
            }
            disposables.clear();
            disposables = null;
        }
    }


    /**
     * Removes any other queued copy of itself before fetching, so only one timer stays pending.
     * fetchAppList posts it again when the request ends, which makes a loop with one-hour gaps
     * until clearSession removes it.
     */
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            mainHandler.removeCallbacks(refreshRunnable);
            fetchAppList();
        }
    };

    /**
     * Requests reservations with Integer.MAX_VALUE and true. Each app is marked reserved and
     * posted to the EventBus on its own. Both completion and error schedule the next run, so a
     * failed fetch is tried again after the same hour.
     */
    private void fetchAppList() {
        ReleaseNotifier.fetchAppointments(Integer.MAX_VALUE, true)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiErrorObserver<List<AppData>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        addDisposable(d);
                    }

                    public void handleApps(List<AppData> apps) {
                        for (AppData appData : apps) {
                            appData.setUserMakeReservation(true);
                            EventBus.getDefault().post(appData);
                        }
                    }

                    @Override
                    public void onNext(List<AppData> o) {
                        handleApps(o);
                    }


                    @Override
                    public void onError(Throwable e) {
                        mainHandler.postDelayed(refreshRunnable, refreshIntervalMs);
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        mainHandler.postDelayed(refreshRunnable, refreshIntervalMs);
                    }
                });
    }

    /**
     * Requests coupons with 0 and Integer.MAX_VALUE. Each coupon is flagged with
     * setUserPickCoupon(1) and posted one by one; errors get only ApiErrorObserver's default
     * handling and no retry.
     */
    private void fetchCoupons() {
        StoreManager.getAppComponent()
                .getMyCoupons(0, Integer.MAX_VALUE)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiErrorObserver<List<Coupon>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        addDisposable(d);
                    }

                    public void handleCoupons(List<Coupon> coupons) {
                        for (Coupon coupon : coupons) {
                            coupon.setUserPickCoupon(1);
                            EventBus.getDefault().post(coupon);
                        }
                    }

                    @Override
                    public void onNext(List<Coupon> o) {
                        handleCoupons(o);
                    }
                });
    }

    /**
     * Same flow as fetchCoupons, for gifts flagged with setUserPickGift(1).
     */
    private void fetchGifts() {
        StoreManager.getAppComponent()
                .getMyGifts(0, Integer.MAX_VALUE)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiErrorObserver<List<Gift>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        addDisposable(d);
                    }

                    public void handleGifts(List<Gift> gifts) {
                        for (Gift gift : gifts) {
                            gift.setUserPickGift(1);
                            EventBus.getDefault().post(gift);
                        }
                    }

                    @Override
                    public void onNext(List<Gift> o) {
                        handleGifts(o);
                    }
                });
    }

    /**
     * Success needs a non-null result with non-null data and a code outside the five listed. For
     * example, data present with code 3016 returns false, while data present with code 0 returns
     * true.
     */
    public static boolean isLoginSuccess(WechatLoginResult loginResult) {
        if (loginResult != null) {
            UserProfile profile = loginResult.getData();
            int errorCode = loginResult.getCode();
            if (profile != null) {
                return errorCode != 3015 && errorCode != 3016 && errorCode != 3017 && errorCode != 3018 && errorCode != 3021;
            }
        }

        return false;
    }

    /**
     * Marks each app reserved and merges the list into the store config. It does nothing when the
     * config or the list is null.
     */
    private static void pushAppsToStore(List<AppData> appDataList) {
        AppStoreModel configInfo = StoreManager.getConfigInfo();
        if (configInfo != null && appDataList != null) {
            for (AppData appData : appDataList) {
                appData.setUserMakeReservation(true);
            }
            configInfo.mergeAllAppData(appDataList);
        }
    }

    /**
     * doOnNext applies the profile inside the stream before downstream subscribers get it, so the
     * session is set up whatever the caller does with the result. The Consumer is raw, so accept
     * casts to UserProfile.
     */
    public Observable<UserProfile> loginWithMobile(String mobile, String verifyCode) {
        return ApiClient.INSTANCE.getApi().loginWithMobile(mobile, verifyCode).doOnNext(new Consumer() {
            public void applyResult(UserProfile userProfile) {
                applyProfile(userProfile);
            }

            @Override
            public void accept(Object result) {
                applyResult((UserProfile) result);
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Same flow as loginWithMobile, using a token instead of a mobile code.
     */
    public Observable<UserProfile> loginWithPaToken(String paToken) {
        return ApiClient.INSTANCE.getApi().loginWithPaToken(paToken).doOnNext(new Consumer() {
            public void applyResult(UserProfile userProfile) {
                applyProfile(userProfile);
            }

            @Override
            public void accept(Object result) {
                applyResult((UserProfile) result);
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Same flow as loginWithMobile, using an account and password.
     */
    public Observable<UserProfile> loginWithPassword(String account, String password) {
        return ApiClient.INSTANCE.getApi().loginWithPws(account, password).doOnNext(new Consumer() {
            public void applyResult(UserProfile userProfile) {
                applyProfile(userProfile);
            }

            @Override
            public void accept(Object result) {
                applyResult((UserProfile) result);
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Unlike the other logins, the result is checked by isLoginSuccess before any session starts.
     * The full result is emitted whether or not it succeeded.
     */
    public Observable<WechatLoginResult> loginWithWechatTicket(String cachedTicket) {
        return ApiClient.INSTANCE.getApi().loginWithWechatTicket(cachedTicket).doOnNext(result -> {
            handleWechatResult(result);
        }).subscribeOn(Schedulers.io());
    }

    /**
     * When immediate is true, the session ends locally with no server request and with skipRemote
     * true. Otherwise the server logout runs first, and local state is cleared only in onNext with
     * skipRemote false; a failed request leaves the user logged in and only logs the failure.
     */
    public void logout(boolean immediate) {
        if (immediate) {
            clearSession(true);
            LoginServerManager.notifyLoginExit();
            LogoutDialog.logLogout(true, -1, null, MiniAppManager2.hasRunningGame());
        } else {
            Observable<SmsResult> observable = ApiClient.INSTANCE.getApi().logout();
            // A null observable ends the call with nothing cleared or logged.
            if (observable == null) {
                return;
            }

            observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ApiErrorObserver<SmsResult>() {
                        public void onLogoutSuccess(SmsResult result) {
                            clearSession(false);
                            LoginServerManager.notifyLoginExit();
                            LogoutDialog.logLogout(true, -1, null, MiniAppManager2.hasRunningGame());
                        }

                        public void onError(Throwable e) {
                            super.onError(e);
                            boolean syncLogout = MiniAppManager2.hasRunningGame();
                            // errCode stays -1 and errMsg stays null when no throwable is given.
                            int errCode = -1;
                            String errMsg = null;
                            if (e != null) {
                                errCode = ApiErrorObserver.getErrCode(e);
                                errMsg = e.getMessage();
                            }

                            LogoutDialog.logLogout(false, errCode, errMsg, syncLogout);
                        }

                        public void onNext(SmsResult result) {
                            onLogoutSuccess(result);
                        }
                    });
        }

    }

    /**
     * @param skipRemote
     */
    public void clearSession(boolean skipRemote) {
        // When skipRemote is false, the game user for the platform id is also removed through
        // LoginShareManager. The profile's fields are nulled before the reference is dropped, so
        // code still holding the old object sees it emptied.
        if (profile != null && !skipRemote) {
            LoginShareManager.instance.deleteGameUser(profile.getPlatformUserId());
        }
        if (profile != null) {
            profile.setUserId(null);
            profile.setToken(null);
            profile.setAccount(null);
            profile = null;
        }
        if (userInfo != null) {
            userInfo = null;
        }

        // Stops the hourly refresh, running mini apps and pending fetches before wiping prefs. It
        // then posts an empty UserProfile and a LogoutEvent so subscribers reset.
        mainHandler.removeCallbacks(refreshRunnable);

        MiniAppManager2.stopAll();
        disposeAll();
        clearLocalProfile(StoreManager.getApplication());
        EventBus.getDefault().post(new UserProfile());
        EventBus.getDefault().post(new LogoutEvent());
        SensorTrackHelper.onUserLogout();
    }

    public Observable<UserProfile> skipBindMobile(String tempToken) {
        // No session is started here; updateProfile is the entry point that applies a returned
        // profile.
        return ApiClient.INSTANCE.getApi().skipBindMobileWhenLogin(tempToken).subscribeOn(Schedulers.io());
    }

    public void forceLogout() {
        // Ends the session like an immediate logout, but without deleting the game user or writing
        // the logout log.
        clearSession(true);
        LoginServerManager.notifyLoginExit();
    }

    public Observable<SmsResult> verifyRealName(String realName, String idCard, int type) {
        // Only wraps the request; userInfo is not refreshed by it.
        return ApiClient.INSTANCE.getApi().requestRealNameVerify(realName, idCard, type).subscribeOn(Schedulers.io());
    }

    public void setProfile(UserProfile userProfile) {
        this.profile = userProfile;
    }

    public void setUserInfo(Userinfo userinfo) {
        // When the profile has no account, the mobile from the user info is copied in and reported
        // through LoginShareManager. For example, an empty account with a mobile set leaves the
        // account equal to that mobile. An account already present is left alone, and
        // SensorTrackHelper is called even for null.
        this.userInfo = userinfo;
        if (userinfo != null) {
            if (profile != null) {
                String account = profile.getAccount();
                String mobile = userinfo.getMobile();
                if (account == null || account.isEmpty()) {
                    profile.setAccount(mobile);

                    //上报账号
                    LoginShareManager.instance.updateMobile(mobile, profile.getPlatformUserId());
                }
            }
        }
        SensorTrackHelper.setRealNameProfile();
    }

    public void restoreSession(Context context, boolean initSession, boolean notifyUi) {
        // Rebuilds a session only when a token is stored. The PC login info is sent whenever
        // notifyUi is false, even with no stored login.
        UserProfile restored = LoginProvider.restoreProfile(context);
        if (restored != null) {
            setupSession(restored, initSession, notifyUi);
        }
        if (!notifyUi) {
            FeedbackHelper.sendLoginInfoToPc(context);
        }
    }

    public void updateProfile(UserProfile updated) {
        // Null is ignored; any other profile replaces the current one and starts a full session.
        if (updated != null) {
            applyProfile(updated);
        }
    }

    public void onMainActivityResume(MainActivity activity) {
        if (activity != null) {
            // On the first resume this only checks that prefs hold a token, then loads brief info
            // and resets cookies. The restored profile is not assigned, so the in-memory profile
            // stays as it was.
            if (restorePending) {
                restorePending = false;
                UserProfile restored = LoginProvider.restoreProfile(activity);
                if (restored != null) {
                    initUserSession();
                }
            }
        }
    }

    public Observable<UserProfile> bindMobile(String tempToken, String mobile, String code) {
        // Returns the bound profile without applying it, like skipBindMobile.
        return ApiClient.INSTANCE.getApi().bindMobileWhenLogin(tempToken, mobile, code).subscribeOn(Schedulers.io());
    }

    public Observable<Object> clearRedDot(int redDotType) {
        return ApiClient.INSTANCE.getApi()
                .clearRedDot(redDotType)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnNext(new Consumer() {
                    @Override
                    public void accept(Object result) {
                        // The local red dot is cleared only after the server emits, and only when
                        // user info is loaded.
                        if (userInfo != null) {
                            userInfo.clearReddot(redDotType);
                        }
                    }
                });
    }

    public Observable<List<AppData>> fetchAppointments(int value) {
        return ApiClient.INSTANCE.getApi()
                .getMyAppointments(0, Integer.MAX_VALUE)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnNext(appDataList -> {
                    // Each emitted list is marked reserved and merged into the store config before
                    // the caller receives it.
                    pushAppsToStore(appDataList);
                });
    }

    public void fetchApps(int count) {
        // Unlike fetchAppList, the whole marked list is posted once and no refresh is scheduled.
        // On error an empty ArrayList is posted so list subscribers still get an answer.
        ReleaseNotifier.fetchAppointments(count, false).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiErrorObserver<List<AppData>>() {
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        addDisposable(d);
                    }

                    public void handleApps(List<AppData> apps) {
                        for (AppData appData : apps) {
                            appData.setUserMakeReservation(true);
                        }

                        EventBus.getDefault().post(apps);
                    }

                    public void onNext(List<AppData> o) {
                        handleApps(o);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        EventBus.getDefault().post(new ArrayList<>());
                    }
                });
    }

    public UserProfile getProfile() {
        return profile;
    }

    public Userinfo getUserInfo() {
        return userInfo;
    }

    public void fetchBriefInfo() {
        ApiClient.INSTANCE.getApi().getUserBriefInfo()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new ApiErrorObserver<UserBriefInfo>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        addDisposable(d);
                    }

                    public void handleBriefInfo(UserBriefInfo briefInfo) {
                        // Only the icon from the brief info is posted on the EventBus.
                        EventBus.getDefault().post(briefInfo.getIcon());
                    }

                    @Override
                    public void onNext(UserBriefInfo o) {
                        handleBriefInfo(o);
                    }
                });
    }

    public void refreshUserInfo() {
        fetchUserInfo(null);
    }

    public void fetchUserInfo(RemoteCallback<Userinfo> remoteCallback) {
        // A null Api or observable returns silently and no callback is called. The callback may be
        // null, as it is when called from refreshUserInfo.
        Api api = ApiClient.INSTANCE.getApi();
        if (api == null) {
            return;
        }
        Observable<Userinfo> observable = api.getUserinfo();

        if (observable == null) {
            return;
        }
        observable.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new ApiErrorObserver<Userinfo>() {
            public void handleUserInfo(Userinfo userinfo) {
                // User info is stored first so the account fill-in happens before subscribers and
                // the callback see it. LoginServerManager is told last.
                setUserInfo(userinfo);
                EventBus.getDefault().post(userinfo);
                if (remoteCallback != null) {
                    remoteCallback.onNext(userinfo);
                }

                LoginServerManager.notifyLoginInfo();
            }

            @Override
            public void onSubscribe(Disposable d) {
                super.onSubscribe(d);
                addDisposable(d);
            }

            @Override
            public void onNext(Userinfo o) {
                handleUserInfo(o);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (remoteCallback != null) {
                    remoteCallback.onError(e);
                }
            }
        });
    }

    //是否已登录
    public boolean isLoggedIn() {
        return profile != null;
    }

    //是否进行了实名认证
    public boolean isRealNameVerified() {
        // Returns false until user info has loaded, even while logged in.
        if (userInfo == null) {
            return false;
        }
        return userInfo.isRealnameVerified();
    }
}
