/*
 * Shows a login dialog whose pages live in a horizontal ViewPager2 filled by LoginAdapter, while a
 * LoginPresenter does the network work and reports back through the LoginView callbacks. The inner
 * DialogConfig is the pages' only handle on the dialog: through it they switch pages, read and
 * write the shared flags, schedule ticket logins and remove saved accounts. Saved accounts are
 * queried and deleted on a lazily started worker thread, and the results are applied on the main
 * thread. EventBus events, the removal of the dialog's display, and the presenter's final profile
 * all end in dismiss. That method reports the outcome to the emitter, the listener and
 * LoginServerManager, and drops any queued tasks.
 */
package com.obbedex.store.user.login;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.KeyboardShortcutGroup;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.obbedex.store.StoreManager;
import com.obbedex.store.R;
import com.obbedex.store.data.UserProfile;
import com.obbedex.store.data.WechatLoginResult;
import com.obbedex.store.data.WechatQrcodeResult;
import com.obbedex.store.data.remote.ApiClient;
import com.obbedex.store.user.LoginPresenter;
import com.obbedex.store.user.LoginPresenterImpl;
import com.obbedex.store.user.LoginView;
import com.obbedex.store.util.AccountPrefs;
import com.obbedex.store.util.DialogUtils;
import com.obbedex.store.util.PhoneInfoUtil;
import com.obbedex.store.view.ToastUtil;

import app.install.track.InstallTracker;
import app.install.track.SensorTrackHelper;

import app.apk.DisplayUtil;
import app.login.share.LoginAccount;
import app.login.share.LoginShareManager;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.RxLifecycle;
import com.trello.rxlifecycle2.android.FragmentEvent;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import login.LoginServerManager;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import events.LoginEvent;
import event.LoginError;

import io.sentry.android.core.SentryLogcatAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;


public class LoginDialog extends BaseBundleDialog implements LoginView, DisplayManager.DisplayListener {

    private static final String TAG = "mumu_store_login";

    private LoginListener resultListener;
    /**
     * Receives exactly one value, whether the login succeeded, followed by completion when the
     * dialog is dismissed.
     */
    private ObservableEmitter resultEmitter;
    private LoginAdapter pagerAdapter;
    private ViewPager2 viewPager;
    private LoginPresenter presenter;
    private LogInfo loginView;
    private UserProfile profile;
    /**
     * Built in initPageCallback, which must run before initViews because the adapter is given this
     * object when it is created.
     */
    private DialogConfig pageCallback;
    private boolean protocolChecked = false;
    /**
     * When set, the window cannot be closed by an outside touch and gets a different window type.
     * The value is also passed on to the password-reset dialog.
     */
    private boolean isPersistent;
    private DisplayManager displayManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Handler workHandler = null;
    private final Rect visibleFrame = new Rect();
    /**
     * Saved accounts shown by the pages. It is changed only in main-handler tasks and in
     * removeRecord, so it should be touched on the main thread only.
     */
    private final ArrayList<LoginAccount> recordList = new ArrayList<>();
    /**
     * Read by dismiss to decide between the success and cancel reports. It is set by
     * showUserProfile or a LoginEvent and cleared by a LoginError.
     */
    private boolean loginSucceeded = false;
    /**
     * Together with smsInputted, this decides whether dismiss tracks an exit after a captcha was
     * sent but no SMS code was entered.
     */
    private boolean captchaSent = false;
    private boolean smsInputted = false;
    private boolean qrcodeShown = false;
    /**
     * Latest visible window height, alongside the largest height seen so far. cancel compares the
     * two to detect an open soft keyboard.
     */
    private int currentVisibleHeight;
    private int maxVisibleHeight;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    public LogInfo getLoginView() {
        return loginView;
    }

    // True when this dialog's display is the one reported as focused.
    public boolean isFocusedOnDefaultDisplay() {
        try {
            Context context = getContext();
            String displayId = DisplayUtil.INSTANCE.getDisplayId(context);
            // The preference value is cast to String. Any exception, such as a failed cast or a
            // null display id, makes the method return false.
            String frontId = (String) AccountPrefs.INSTANCE.getPreference("nemud.current.focused_display", "0");
            return displayId.equals(frontId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void setPresenter(Object presenter) {
        this.setPresenterInstance((LoginPresenter) presenter);
    }

    public void setResultEmitter(ObservableEmitter resultEmitter) {
        this.resultEmitter = resultEmitter;
    }

    public void setPresenterInstance(LoginPresenter presenter) {
        this.presenter = presenter;
    }

    public LoginDialog(Context context) {
        super(context);
        // Registers this instance with the DialogManager singleton as the current login dialog,
        // and dismiss clears it there again. The empty Bundle created next is the one later handed
        // to LoginAdapter and written by jumpPageByType and showWechatLoginResult.
        DialogManager.Companion.getInstance().replaceLoginDialog(this);
        setBundle(new Bundle());
        UiScale.updateScale(context);
    }

    @Override
    public <T> LifecycleTransformer<T> bindToLifecycle() {
        // A lifecycle that never emits: the upstream passes through unchanged.
        return RxLifecycle.bind(Observable.never());
    }

    /**
     * A dialog has no fragment lifecycle, so, like bindToLifecycle, nothing is cut off.
     */
    @Override
    public <T> LifecycleTransformer<T> bindUntilEvent(FragmentEvent event) {
        return RxLifecycle.bind(Observable.never());
    }

    private static ObservableSource asLifecycle(Observable upstream) {
        return upstream;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginError error) {
        // Clears any earlier success flag, so that closing the dialog after this error reports a
        // cancel rather than a success.
        loginSucceeded = false;
        LoginAdapter adapter = pagerAdapter;
        if (adapter != null) {
            adapter.setLoginFailure(error);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginEvent login2WebView) {
        // Set before dismiss, so the emitter receives true and LoginServerManager is told that the
        // login succeeded.
        loginSucceeded = true;
        if (isShowing()) {
            dismiss();
        }
    }

    private void initPageCallback() {
        pageCallback = new DialogConfig() {

            @Override
            public void resetPassword(String resetToken) {
                LoginDialog.this.openPasswordReset(resetToken);
            }

            @Override
            public Handler getWorkerHandler() {
                return LoginDialog.this.getWorkerHandler();
            }

            @Override
            public void jumpPage(int startType, int selectType) {
                // Navigation started by a page always scrolls smoothly. The initial page choice in
                // showPage passes false.
                this.jumpPageByType(startType, selectType, true);
            }

            @Override
            public LogInfo getLoginView() {
                return LoginDialog.this.loginView;
            }

            @Override
            public void setSmsInputted(boolean flag) {
                // Only changes the flag. Its one reader is dismiss, which tracks an exit after a
                // captcha if no SMS code was entered.
                if (LoginDialog.this.smsInputted != flag) {
                    LoginDialog.this.smsInputted = flag;
                }
            }

            @Override
            public List getRecords() {
                return LoginDialog.this.recordList;
            }

            @Override
            public void loginWithCurrentProfile() {
                // Nothing happens without a presenter. If no profile has been received yet, an
                // error toast is shown instead of calling updateProfile.
                if (LoginDialog.this.presenter != null) {
                    try {
                        if (LoginDialog.this.profile == null) {
                            ToastUtil.showError(
                                    LoginDialog.this.getContext(),
                                    LoginDialog.this.getStringRes(R.string.login_profile_missing));
                        } else {
                            LoginDialog.this.presenter.updateProfile(LoginDialog.this.profile);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void setQrcodeShown(boolean flag) {
                LoginDialog.this.qrcodeShown = flag;
            }

            @Override
            public boolean isPersistent() {
                return LoginDialog.this.isPersistent;
            }

            @Override
            public void removeRecord(LoginAccount record) {
                LoginDialog.this.removeRecord(record);
            }

            @Override
            public void scheduleTicketLogin(String ticket, boolean popup) {
                // The login runs five seconds later on the main thread. A dismiss before then
                // removes it through cancelPendingTasks.
                LoginDialog.this.mainHandler.postDelayed(
                        () -> this.loginWithTicket(ticket, popup), 5000L);
            }

            @Override
            public void jumpPageByType(int startType, int selectType, boolean smoothScroll) {
                SentryLogcatAdapter.i("mumu_store_login", "jumpPageByType: " + startType + " " + selectType);
                if (LoginDialog.this.pagerAdapter != null) {
                    // The page being left is recorded under "param_from" in the Bundle that the
                    // adapter was given.
                    LoginDialog.this.bundle.putInt("param_from", startType);
                    try {
                        final int startIndex = LoginDialog.this.pagerAdapter.indexOfViewType(startType);
                        if (startIndex != -1) {
                            // The deselect, the optional page addition and the page change are
                            // each posted to the main handler. They therefore run in that order,
                            // after the current call returns.
                            LoginDialog.this.mainHandler.post(() -> this.deselectPage(startIndex));
                        }
                        int selectIndex = LoginDialog.this.pagerAdapter.indexOfViewType(selectType);
                        // If no page of the requested type exists, the current item count is used
                        // as the target, which is the index just past the last page. The page is
                        // then added before the posted page change runs. For example, with two
                        // pages and type 3 missing, the target becomes index 1 + 1 = 2.
                        if (selectIndex == -1) {
                            selectIndex = LoginDialog.this.pagerAdapter.getItemCount();
                            LoginDialog.this.mainHandler.post(() -> this.addViewType(selectType));
                        }
                        if (selectIndex != -1) {
                            final int targetIndex = selectIndex;
                            LoginDialog.this.mainHandler.post(
                                    () -> this.setCurrentPage(targetIndex, smoothScroll));
                            // This compares the page index, not the page type. Moving to any page
                            // other than index 2 forgets that a captcha was sent.
                            if (targetIndex != 2) {
                                LoginDialog.this.captchaSent = false;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public boolean isQrcodeShown() {
                return LoginDialog.this.qrcodeShown;
            }

            @Override
            public Handler getMainHandler() {
                return LoginDialog.this.mainHandler;
            }

            @Override
            public boolean isProtocolChecked() {
                return LoginDialog.this.protocolChecked;
            }

            @Override
            public void setProtocolChecked(boolean checked) {
                LoginDialog.this.protocolChecked = checked;
            }

            @Override
            public void onDismiss() {
                LoginDialog.this.dismiss();
            }

            private void deselectPage(int pageIndex) {
                LoginDialog.this.pagerAdapter.deselect(pageIndex);
            }

            private void addViewType(int pageType) {
                LoginDialog.this.pagerAdapter.addViewType(pageType);
            }

            private void setCurrentPage(int position, boolean smoothScroll) {
                if (LoginDialog.this.viewPager != null) {
                    LoginDialog.this.viewPager.setCurrentItem(position, smoothScroll);
                }
            }

            private void loginWithTicket(String ticket, boolean popup) {
                // The ticket login goes ahead only if the adapter is missing or the selected page
                // type is 3 when the delay ends. It is dropped if the user has moved to another
                // page.
                boolean isScanType = LoginDialog.this.pagerAdapter == null
                        || LoginDialog.this.pagerAdapter.getSelectedType() == 3;
                if (LoginDialog.this.presenter != null && isScanType) {
                    LoginDialog.this.presenter.loginWechat(ticket, popup, LoginDialog.this.loginView);
                }
            }
        };
    }

    private void removeRecord(LoginAccount record) {
        if (record == null) {
            return;
        }
        // A user id of zero or less never matches, so such a record is never removed. Only the
        // first record with a matching id is removed.
        int targetId = record.getUserId();
        int index = -1;
        for (int i = 0; i < recordList.size(); i++) {
            LoginAccount info = recordList.get(i);
            if (targetId > 0 && targetId == info.getUserId()) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            recordList.remove(index);
            Handler handler = this.getWorkerHandler();
            if (handler != null) {
                // The list entry is removed at once, while the shared-store delete runs later on
                // the worker thread. Exceptions from the delete are only printed.
                handler.post(() -> {
                    try {
                        LoginShareManager.instance.deleteGameUser(targetId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }
        }
        // This runs whether or not a record was removed. Once the list is empty, the adapter drops
        // its shared-login state.
        if (recordList.isEmpty() && pagerAdapter != null) {
            pagerAdapter.clearShareLogin();
        }
    }

    private void openPasswordReset(String resetToken) {
        try {
            String baseUrl =
                    SensorTrackHelper.isTestEnv()
                            ? "https://service-test.example/password_reset"
                            : "https://service.example/password_reset";
            // A null or empty token gives the bare reset URL. Otherwise the token is URL-encoded
            // into the "account" query parameter.
            if (resetToken != null && !resetToken.isEmpty()) {
                baseUrl += "?account=" + Uri.encode(resetToken);
            }
            // showIfHidden is passed as the callback of the reset dialog, and this dialog is
            // hidden rather than dismissed. Its state, handlers and EventBus registration
            // therefore stay in place until it is shown again.
            DialogUtils.showForgetPasswordDialog(getContext(), isPersistent, baseUrl, this::showIfHidden);
            if (isShowing()) {
                hide();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        setContentView(R.layout.dialog_login_main);
        Context context = getContext();
        // Recomputes the scale from the current screen size. Every UiScale.scaleInt size below
        // depends on this.
        UiScale.computeScale(
                PhoneInfoUtil.getScreenWidth(context), PhoneInfoUtil.getScreenHeight(context));

        View anchor = findViewById(R.id.edit_input);
        if (anchor != null) {
            anchor.post(() -> ViewHelper.resetScroll(anchor, 0));
        }

        viewPager = findViewById(R.id.view_pager);
        if (viewPager == null) {
            // With no pager, the method returns before the adapter is created or records are
            // loaded, so pagerAdapter stays null. That is why the other methods check it for null.
            return;
        }

        ViewGroup.LayoutParams params = viewPager.getLayoutParams();
        if (params != null) {
            params.width = UiScale.scaleInt(640);
            params.height = UiScale.scaleInt(420);
            viewPager.setLayoutParams(params);
        }

        viewPager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
        if (viewPager.getChildCount() > 0) {
            // Only the pager's first child, if there is one, gets overscroll turned off.
            viewPager.getChildAt(0).setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

        viewPager.setOffscreenPageLimit(3);
        // Swiping is disabled, so the page changes only through setCurrentItem in the page
        // callback.
        viewPager.setUserInputEnabled(false);

        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {

            private void selectPage(int position) {
                LoginDialog.this.pagerAdapter.select(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(
                    int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                if (LoginDialog.this.pagerAdapter != null) {
                    // The selection is posted to the pager rather than made inside the callback,
                    // so it runs after the current page change has finished.
                    LoginDialog.this.viewPager.post(() -> this.selectPage(position));
                }
            }
        });

        LayoutInflater inflater = LayoutInflater.from(this.getContext());
        pagerAdapter =
                new LoginAdapter(inflater, presenter, this.bundle, pageCallback);
        viewPager.setAdapter(pagerAdapter);

        Handler handler = this.getWorkerHandler();
        if (handler != null) {
            // Loading the records decides the first page shown: page type 1 when saved accounts
            // exist and type 2 when there are none.
            handler.post(() -> this.loadRecords());
        }
    }

    private Handler getWorkerHandler() {
        // The thread is created on the first call and again after cancelPendingTasks clears the
        // field. If creation throws, null is returned, and callers then skip their work.
        if (workHandler == null) {
            try {
                HandlerThread thread = new HandlerThread("mumu_store_login");
                thread.start();
                workHandler = new Handler(thread.getLooper());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return workHandler;
    }

    private void showIfHidden() {
        try {
            if (!isShowing()) {
                show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadRecords() {
        try {
            // The query runs on the worker thread. If it throws, nothing is posted, so no initial
            // page is chosen.
            ArrayList<LoginAccount> records = LoginShareManager.instance.queryAllGameUsers();
            this.mainHandler.post(() -> {
                // The list is replaced on the main thread. A null result leaves it empty and leads
                // to page type 2.
                recordList.clear();
                if (records != null) {
                    recordList.addAll(records);
                }
                this.onRecordsLoaded(records);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onRecordsLoaded(ArrayList<LoginAccount> records) {
        if (records != null && !records.isEmpty()) {
            this.showPage(1);
        } else {
            this.showPage(2);
        }
    }

    private void showPage(int pageType) {
        // The adapter's currently selected type is passed as the page being left, and the jump is
        // made without smooth scrolling.
        pageCallback.jumpPageByType(pagerAdapter.getSelectedType(), pageType, false);
    }

    private void configureWindow() {
        this.setCancelable(false);
        // requestWindowFeature must be called before any content is set, so configureWindow runs
        // before initViews calls setContentView.
        this.requestWindowFeature(1);

        Window window = this.getWindow();
        if (window != null) {
            try {
                if (isPersistent) {
                    this.setCanceledOnTouchOutside(false);
                    // Only a persistent dialog gets a window type set here, and the type is chosen
                    // by whether the SDK level is at least 26.
                    if (Build.VERSION.SDK_INT >= 26) {
                        window.setType(2038);
                    } else {
                        window.setType(2002);
                    }
                }
                // Gives the window a fully transparent background.
                window.setBackgroundDrawable(new ColorDrawable(0));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void applyWindowLayout() {
        Window window = this.getWindow();
        if (window != null) {
            try {
                if (this.getContext().getResources() != null) {
                    // The window is sized to 738 by 518 scaled units, larger than the 640 by 420
                    // pager, and this is reapplied on every onStart.
                    window.setLayout(UiScale.scaleInt(738), UiScale.scaleInt(518));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        applyWindowLayout();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Event delivery starts here. Both dismiss and onDetachedFromWindow unregister again.
        EventBus.getDefault().register(this);
        setLayoutListenerEnabled(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The new presenter is not kept in this method; it is only given this view and its
        // dependencies. It is created before initViews, which passes the presenter field to the
        // adapter.
        new LoginPresenterImpl(
                this,
                StoreManager.getAppComponent(),
                ApiClient.INSTANCE.getApi(),
                StoreManager.getLoginInfo());
        configureWindow();
        initPageCallback();
        initViews();
        this.displayManager =
                (DisplayManager) this.getContext().getSystemService(Context.DISPLAY_SERVICE);
        // A null handler means the display callbacks run on the calling thread's looper. dismiss
        // unregisters the listener.
        this.displayManager.registerDisplayListener(this, null);
        LoginServerManager.notifyLoginDialogShowing();
        bindLoginListener();
    }

    @Override
    public void onProvideKeyboardShortcuts(
            List<KeyboardShortcutGroup> data, Menu menu, int deviceId) {
        super.onProvideKeyboardShortcuts(data, menu, deviceId);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (pagerAdapter != null) {
            // Each key event is first handed to the adapter and then dispatched normally, and the
            // result of the normal dispatch is returned.
            pagerAdapter.setKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
        setLayoutListenerEnabled(false);
    }

    @Override
    public void onDisplayAdded(int displayId) {
    }

    @Override
    public void onDisplayRemoved(int displayId) {
        // getDisplay is null while the pager is detached. In that case a removed display is
        // ignored.
        if (viewPager != null && viewPager.getDisplay() != null) {
            int currentId = viewPager.getDisplay().getDisplayId();
            if (currentId == displayId) {
                Log.d(TAG, "onDisplayRemoved: dismiss currentId = " + currentId);
                dismiss();
            }
        }
    }

    @Override
    public void onDisplayChanged(int displayId) {
    }

    @Override
    public void showBindResult(UserProfile profile) {
        this.profile = profile;
        // The success toast appears only for a non-null profile, but the adapter is updated even
        // with null.
        if (profile != null) {
            ToastUtil.showSuccessToast(getContext(), getStringRes(R.string.login_success_toast));
        }
        LoginAdapter adapter = this.pagerAdapter;
        if (adapter != null) {
            adapter.setProfile(profile);
        }
    }

    @Override
    public void showWechatLoginResult(WechatLoginResult result) {
        if (result != null) {
            this.profile = result.getData();
        }
        if (this.bundle != null && result != null) {
            // The WeChat values are stored in the Bundle that is shared with the adapter, so pages
            // can read them after the result has been delivered.
            this.bundle.putString("param_wechat_sms_ticket", result.getProfileName());
            this.bundle.putInt("param_wechat_user_id", result.getProfileCode());
        }
        LoginAdapter adapter = this.pagerAdapter;
        if (adapter != null) {
            adapter.setWechatLoginResult(result);
        }
    }

    @Override
    public void showWechatQrcode(WechatQrcodeResult result) {
        LoginAdapter adapter = this.pagerAdapter;
        if (adapter != null) {
            adapter.setWechatQrcode(result);
        }
    }

    @Override
    public void showTokenLoginResult(UserProfile profile) {
        this.profile = profile;
        LoginAdapter adapter = this.pagerAdapter;
        if (adapter != null) {
            adapter.setBindProfile(profile);
        }
    }

    @Override
    public void showCaptchaResult(boolean success, String message) {
        if (success) {
            InstallTracker.trackEventWithAppVersion("login_fetch_captcha_success");
            captchaSent = true;
            ToastUtil.showSuccessToast(getContext(), "验证码已发送");
        } else {
            captchaSent = false;
            InstallTracker.trackEventWithAppVersion("login_fetch_captcha_fail");
        }
        // Only on failure is the message handed to the adapter. A success only sets the flag and
        // shows a toast.
        if (!success) {
            LoginAdapter adapter = this.pagerAdapter;
            if (adapter != null) {
                adapter.setCaptcha(message);
            }
        }
    }

    @Override
    public void showUserProfile(UserProfile profile) {
        // A null profile does not count as success, so dismiss then reports a cancel, although the
        // listener below still receives onLoginSuccess with null.
        if (profile != null) {
            InstallTracker.trackEventWithAppVersion("login_success");
            loginSucceeded = true;
        }
        // dismiss runs first, so the emitter and LoginServerManager are notified before the
        // listener's onLoginSuccess. If the dialog is not showing, dismiss is not called here at
        // all.
        if (isShowing()) {
            dismiss();
        }
        if (resultListener != null) {
            resultListener.onLoginSuccess(profile);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        Log.d(TAG, "onDismiss: ");
        // Removes the queued work on both handlers, including any delayed ticket login and any
        // worker task that has not run yet, and stops the worker thread.
        cancelPendingTasks();
        EventBus.getDefault().unregister(this);
        if (this.displayManager != null) {
            this.displayManager.unregisterDisplayListener(this);
        }
        if (resultEmitter != null) {
            // The emitter gets loginSucceeded as it stands at this moment and is then completed.
            resultEmitter.onNext(loginSucceeded);
            resultEmitter.onComplete();
        }
        if (resultListener != null && !loginSucceeded) {
            resultListener.onLoginCancel();
        }
        if (!loginSucceeded) {
            LoginServerManager.notifyLoginCancel();
            // The exit-without-SMS event is tracked only for a cancelled login in which a captcha
            // was sent and no SMS code was entered.
            if (captchaSent && !smsInputted) {
                InstallTracker.trackEventWithAppVersion("login_exit_without_input_by_sms");
            }
        } else {
            LoginServerManager.notifyLoginSuccess();
        }
        DialogManager.Companion.getInstance().clearLoginDialog(this);
    }

    private void cancelPendingTasks() {
        try {
            // A null token removes every callback and message from the main handler, and the same
            // is done for the worker below.
            mainHandler.removeCallbacksAndMessages(null);
            if (workHandler != null) {
                workHandler.removeCallbacksAndMessages(null);
                workHandler.getLooper().quitSafely();
                // Clearing the field lets getWorkerHandler start a fresh thread if the dialog is
                // used again.
                workHandler = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void cancel() {
        View focusedView = this.getCurrentFocus();
        // While the soft keyboard shrinks the visible frame, hide it instead of closing.
        if (focusedView instanceof TextView
                && this.currentVisibleHeight > 0
                && (float) this.currentVisibleHeight < (float) this.maxVisibleHeight * 0.8F) {
            ViewHelper.hideKeyboard((TextView) focusedView);
            this.currentVisibleHeight = 0;
            this.maxVisibleHeight = 0;
        } else {
            super.cancel();
        }
    }

    public void setResultListener(LoginListener resultListener) {
        this.resultListener = resultListener;
    }

    public boolean isPersistentFlag() {
        return isPersistent;
    }

    public void setPersistent(boolean brr) {
        isPersistent = brr;
    }

    public void setLoginView(LogInfo project) {
        this.loginView = project;
    }

    private void bindLoginListener() {
        try {
            SensorTrackHelper.trackPopUpLoginWindow(loginView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getStringRes(int resId) {
        return getContext().getString(resId);
    }

    private void setLayoutListenerEnabled(boolean enabled) {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        ViewTreeObserver observer = window.getDecorView().getViewTreeObserver();
        if (observer == null) {
            return;
        }
        if (enabled) {
            // The same listener instance is kept, so the later removal passes the object that was
            // added.
            if (layoutListener == null) {
                layoutListener = () -> this.updateVisibleHeight();
            }
            observer.addOnGlobalLayoutListener(layoutListener);
        } else if (layoutListener != null) {
            observer.removeOnGlobalLayoutListener(layoutListener);
            layoutListener = null;
            // Disabling also forgets the recorded heights, so cancel no longer treats the keyboard
            // as open.
            currentVisibleHeight = 0;
            maxVisibleHeight = 0;
        }
    }

    private void updateVisibleHeight() {
        try {
            Window window = getWindow();
            if (window == null) {
                return;
            }
            window.getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
            currentVisibleHeight = visibleFrame.height();
            // The maximum only grows, so it holds the tallest frame seen, which cancel treats as
            // the height with no keyboard shown.
            if (currentVisibleHeight > maxVisibleHeight) {
                maxVisibleHeight = currentVisibleHeight;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
