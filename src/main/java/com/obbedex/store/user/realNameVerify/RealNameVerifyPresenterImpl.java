/*
 * Runs the real-name verification screen's two requests: loading the verify settings from the
 * store API, and sending the name, secret and area code through the login session. Both requests
 * are composed with the view's bindToLifecycle and deliver their results on the main thread. A
 * successful verification first refetches the user info and only then reaches the view. Each
 * failure path still calls the view back, with null where no result exists, so the screen is not
 * left waiting.
 */
package com.obbedex.store.user.realNameVerify;

import com.obbedex.store.base.StoreApi;
import com.obbedex.store.data.SmsResult;
import com.obbedex.store.data.remote.ApiErrorObserver;
import com.obbedex.store.data.remote.RemoteCallback;
import com.obbedex.store.data.userinfo.Userinfo;

import app.login.LoginProvider;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 实名认证的presenter: loads the verify settings and sends the verification through the session.
 */
public class RealNameVerifyPresenterImpl implements RealNameVerifyPresenter {

    private final RealNameVerifyView view;
    private final StoreApi repository;
    private final LoginProvider session;

    /**
     * The presenter registers itself with the view, so the view has it once the constructor
     * returns.
     */
    public RealNameVerifyPresenterImpl(RealNameVerifyView view, StoreApi repository, LoginProvider session) {
        this.view = view;
        this.repository = repository;
        this.session = session;
        view.setPresenter(this);
    }

    @Override
    public void getRealNameVerifySetting() {
        // subscribeOn puts the fetch on the io scheduler, and observeOn moves the result back to
        // the main thread before the view sees it.
        repository.getRealNameVerifySetting()
                .subscribeOn(Schedulers.io())
                .compose(view.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiErrorObserver<RealNameVerifySetting>() {
                    @Override
                    public void onNext(RealNameVerifySetting setting) {
                        view.onSettingLoaded(setting);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // super.onError runs the shared error handling first, and then null tells
                        // the view that no settings were loaded.
                        view.onSettingLoaded(null);
                    }
                });
    }

    @Override
    public void requestRealNameVerify(String name, String secret, int areaCode) {
        // Unlike the settings call, this one sets no subscribeOn, so the request runs on whatever
        // scheduler the session's observable uses.
        session.verifyRealName(name, secret, areaCode)
                .compose(view.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiErrorObserver<SmsResult>() {
                    @Override
                    public void onNext(SmsResult result) {
                        // A null or unsuccessful result goes straight to the view, with no
                        // user-info refresh.
                        if (result == null || !result.isSuccess()) {
                            view.onSmsResult(result, areaCode);
                            return;
                        }
                        // 认证成功后先重新拉取用户信息: the dialog reports and dismisses with the
                        // session's real-name state, so it must be the new one.
                        session.fetchUserInfo(new RemoteCallback<Userinfo>() {
                            @Override
                            public void onNext(Userinfo value) {
                                // The refreshed user info itself is unused; only the fact that the
                                // fetch ended matters.
                                view.onSmsResult(result, areaCode);
                            }

                            @Override
                            public void onError(Throwable t) {
                                // Even when the refresh fails, the view still gets the successful
                                // result, so a failed refresh does not hide a passed verification.
                                view.onSmsResult(result, areaCode);
                            }

                            @Override
                            public void onFailure(int code, String message) {
                                view.onSmsResult(result, areaCode);
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // The dialog reads a null result as a failure and shows its button again.
                        view.onSmsResult(null, areaCode);
                    }
                });
    }
}
