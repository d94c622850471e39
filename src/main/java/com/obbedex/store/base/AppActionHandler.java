/*
 * Routes app-button clicks in the store into two kinds of flow: download or open with an optional
 * recommendation step, and reserving or cancelling an appointment behind a login check. For
 * download and open, recommendAssistantOrDownload fetches a RecommendResult. A RecommendSubscriber
 * then either shows a guide dialog or reports the package, registering a one-shot local broadcast
 * receiver that later resumes the plain download or open. When there is no recommendation, or the
 * fetch fails, it goes straight on to the download or open. Appointment clicks first check login
 * and confirm cancellation through a dialog. Only one appointment request runs at a time, guarded
 * by a process-wide static observable that the observer clears when it finishes. Subclasses
 * receive outcomes through the empty protected hooks.
 */
package com.obbedex.store.base;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import org.greenrobot.eventbus.EventBus;
import io.reactivex.Observable;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import booking.BookedDownloadHandler;
import app.login.LoginProvider;
import event.RefreshEvent;
import engine.dialog.EngineGuideDialog;
import app.install.track.InstallTracker;
import app.install.track.SensorTrackHelper;

import com.obbedex.store.AppContainer;
import com.obbedex.store.R;
import com.obbedex.store.appointment.CancelAppointmentDialog;
import com.obbedex.store.data.AppData;
import com.obbedex.store.data.AppointResult;
import com.obbedex.store.data.PkgData;
import com.obbedex.store.data.RecommendResult;
import com.obbedex.store.data.UserProfile;
import com.obbedex.store.data.remote.ApiClient;
import com.obbedex.store.data.remote.ApiErrorObserver;
import com.obbedex.store.data.remote.DisposingObserver;
import com.obbedex.store.user.login.LogDefaults;
import com.obbedex.store.user.login.LogInfo;
import com.obbedex.store.user.login.LoginListener;
import com.obbedex.store.util.AutoDownloader;
import com.obbedex.store.util.DeviceInfoManager;
import com.obbedex.store.util.DialogUtils;
import com.obbedex.store.view.AppButton;
import com.obbedex.store.view.ToastUtil;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import io.sentry.android.core.SentryLogcatAdapter;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Adds itself as a view's attach-state listener only while a recommendation receiver is pending,
 * so that a view detaching can unregister that receiver.
 */
public abstract class AppActionHandler extends AppClickDispatcher implements View.OnClickListener, View.OnAttachStateChangeListener, LogInfo {

    /**
     * Observer for this handler's latest appointment request. It is kept so that a new request or
     * unscrible can dispose it.
     */
    AppointObserver mMakeAppointmentObserver;
    /**
     * Static, so it is shared by every handler instance. A non-null value means an appointment
     * request is in flight anywhere in the process. Only the observer's onError and onComplete, or
     * unscrible for an unfinished request, set it back to null.
     */
    static Observable<AppointResult> mMakeAppointmentObservable;

    /**
     * Takes the activity from the activity tracker and shows nothing if there is none. Confirming
     * the dialog calls appointApp, which re-enters requestAppointment with toCancel true, so the
     * already-reserved check is skipped and the cancel request is sent. Any exception, such as the
     * cast failing for a non-FragmentActivity, is caught and printed.
     */
    private void showCancelAppointDialog(AppData appData) {
        try {
            FragmentActivity activity = (FragmentActivity) AppContainer.getActivityTracker().getCreatedActivity();
            if (activity == null) {
                return;
            }
            CancelAppointmentDialog dialog = new CancelAppointmentDialog();
            dialog.setListener(() -> appointApp(appData));
            dialog.show(activity.getSupportFragmentManager(), CancelAppointmentDialog.class.getName());
        }catch (Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * Click callbacks pass the clicked view as the first trailing argument. No arguments, a null
     * array, or a non-View first argument all yield null. A null view means downstream code skips
     * the login dialog and the recommendation receiver.
     */
    private View findViewArg(Object... extra) {
        if (extra != null && extra.length > 0 && extra[0] instanceof View) {
            return (View) extra[0];
        }
        return null;
    }

    private void appointApp(AppData appData) {
        requestAppointment(appData, true);
    }

    /**
     * A logged-in user gets the request at once. Otherwise the login dialog is shown, and
     * LoginResultHandler resumes the request after a successful login. With a null context,
     * nothing happens.
     */
    private void appointAfterLoginCheck(Context context, AppData appData) {
        LoginProvider userSession = AppContainer.getAppStatusManager();
        if (userSession != null && userSession.isLoggedIn()) {
            requestAppointment(appData, false);
        } else {
            if (context != null) {
                DialogUtils.showLoginDialog(context, new LoginResultHandler(appData), this);
            }
        }
    }

    /**
     * toCancel false marks a direct click. For an app that is already reserved, that click opens
     * the confirm dialog instead of sending a request. The flag sent to the server is 1 when the
     * app is currently reserved (cancel) and 0 otherwise. Example: a reserved app is clicked, the
     * dialog opens, the user confirms, toCancel becomes true, and the request goes out with 1.
     */
    private void requestAppointment(AppData appData, boolean toCancel) {
        
        if (appData == null) {
            return;
        }
        if (appData.isUserMakeReservation() && !toCancel) {
            
            showCancelAppointDialog(appData);
            return;
        }
        // 有正在进行的请求时，点击不反馈
        if (mMakeAppointmentObservable != null) {
            return;
        }
        // The previous observer is disposed before it is replaced, so a stale result cannot call
        // back into this handler.
        if (mMakeAppointmentObserver != null) {
            mMakeAppointmentObserver.dispose();
        }
        // The network call runs on the io scheduler, and the results arrive on the Android main
        // thread where the toasts and hooks run.
        mMakeAppointmentObservable = ApiClient.INSTANCE.getApi().makeAppointment(appData.getAppId(), appData.isUserMakeReservation() ? 1 : 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        // The observer records the reservation state from before the call; handleAppointResult
        // flips it from that value.
        mMakeAppointmentObserver = new AppointObserver(appData, appData.isUserMakeReservation(), this);
        mMakeAppointmentObservable.subscribe(mMakeAppointmentObserver);
        
    }

    /**
     * Disposes this handler's observer. If that observer had not finished, it will never clear the
     * static guard itself, so the guard is cleared here so that later requests are not blocked. A
     * finished observer has already cleared the guard.
     */
    public void unscrible() {
        if (mMakeAppointmentObserver != null) {
            mMakeAppointmentObserver.dispose();
            if (!mMakeAppointmentObserver.terminated) {
                mMakeAppointmentObservable = null;
            }
            mMakeAppointmentObserver = null;
        }
    }

    /**
     * Returns without action if either argument is null. With recommendations on (the default),
     * the download waits for the recommendation outcome through ActionResultObserver. With them
     * off, the download starts immediately.
     */
    @Override
    public void onClickDownloadable(PkgData pkgData, AppData appData, Object... extra) {
        if (pkgData == null || appData == null) {
            return;
        }
        if (mRecommendAssistant) {
            Observable<RecommendResult> operation = recommendAssistantOrDownload(appData, pkgData);
            operation.subscribe(new ActionResultObserver(appData, pkgData, findViewArg(extra)));
        } else {
            downloadFinally(appData, pkgData, extra);
        }
    }

    /**
     * Installed apps always go through the recommendation step, whatever the value of
     * mRecommendAssistant.
     */
    @Override
    public void onClickInstalled(PkgData pkgData, AppData appData, Object... extra) {
        if (pkgData == null || appData == null) {
            return;
        }
        Observable<RecommendResult> operation = recommendAssistantOrDownload(appData, pkgData);
        operation.subscribe(new ActionResultObserver(appData, pkgData, findViewArg(extra)));
    }

    /**
     * Once no recommendation applies, chooses between downloading and opening. The choice uses the
     * package state value captured when the subscriber was built: 3 or 9 leads to a download, any
     * other value to an open.
     */
    private class ActionResultObserver extends RecommendSubscriber {

        ActionResultObserver(AppData appData, PkgData pkgData, View view) {
            super(AppActionHandler.this, appData, pkgData, view);
        }

        @Override
        protected void onNoRecommendation() {
            if (pkgType == 3 || pkgType == 9) {
                downloadFinally(appData, pkgData);
            } else {
                openFinally(appData, pkgData);
            }
        }
    }

    /**
     * Tracking hooks that do nothing here. Subclasses override them to record opens, downloads,
     * appointment clicks and appointment results.
     */
    protected void onClickInstalled(AppData appData, PkgData channel) {
        
    }

    protected void onDownload(AppData appData, PkgData channel) {
        
    }

    protected void onAppoint(AppData appData, boolean toAppoint) {
        
    }

    protected void onBookComplete(AppData data) {
        
    }

    protected void onBookCompleteFail(AppData data, String message) {
        
    }

    /**
     * Static nested class, so it reaches the handler only through a weak reference. The request
     * can outlive the handler without keeping it alive. terminated becomes true in onError or
     * onComplete, and unscrible reads it.
     */
    public static class AppointObserver extends ApiErrorObserver {
        AppData appData;
        boolean appointed;
        WeakReference activityRef;
        boolean terminated;

        /**
         * current is the reservation state before the request; true means this request cancels the
         * reservation.
         */
        public AppointObserver(AppData data, boolean current, AppActionHandler activityReference) {
            appData = data;
            appointed = current;
            activityRef = new WeakReference<>(activityReference);
        }

        /**
         * Copies the reservation count from the result, flips the reservation flag, and posts the
         * updated AppData on EventBus. Example: appointed false means a new reservation, so the
         * auto-download mark request goes out, with a toast for either outcome, and AutoDownloader
         * registers the app. appointed true shows the cancelled toast instead. Afterwards the
         * handler, if still alive, gets onBookComplete, and a RefreshEvent(1) is posted.
         */
        public void handleAppointResult(AppointResult result) {
            
            appData.setReservationAmount(result.getReservationAmount());
            appData.setUserMakeReservation(!appointed);
            EventBus.getDefault().post(appData);
            Context context = AppContainer.getApplication();
            if (!appointed) {
                //预约，自动下载处理
                ApiClient.INSTANCE.getApi().markAutoDownload(result.getAppId()).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ApiErrorObserver() {
                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                ToastUtil.showPlainToast(AppContainer.getApplication(), context.getString(R.string.appoint_auto_download_fail));
                            }

                            @Override
                            public void onNext(Object o) {
                                ToastUtil.showPlainToast(AppContainer.getApplication(), context.getString(R.string.appoint_auto_download_on));
                                InstallTracker.trackEvent("勾选预约自动下载");
                                SensorTrackHelper.trackEventName("勾选预约自动下载");
                                BookedDownloadHandler.requestRefresh();
                            }
                        });

                // Registers immediately, without waiting for the markAutoDownload request to
                // succeed.
                AutoDownloader.register(context, appData);
            } else {
                if (context != null) {
                    ToastUtil.showPlainToast(context, context.getString(R.string.appoint_cancelled));
                }
            }
            AppActionHandler handler = (AppActionHandler) activityRef.get();
            if (handler != null) {
                handler.onBookComplete(appData);
            }
            EventBus.getDefault().post(new RefreshEvent(1));
        }

        @Override
        public void onNext(Object o) {
            handleAppointResult((AppointResult) o);
        }

        /**
         * Clears the guard so the next click can retry. It then reports the failure to the handler
         * if the handler is still referenced; the message is null when the throwable is null.
         */
        @Override
        public void onError(Throwable e) {
            super.onError(e);
            terminated = true;
            mMakeAppointmentObservable = null;
            if (activityRef != null) {
                AppActionHandler handler = (AppActionHandler) activityRef.get();
                if (handler != null) {
                    String errInfo = null;
                    if (e != null) {
                        errInfo = e.getMessage();
                    }
                    handler.onBookCompleteFail(appData, errInfo);
                }
            }
        }

        /**
         * A normal finish only marks the observer finished and clears the guard; the success work
         * already ran in onNext.
         */
        @Override
        public void onComplete() {
            super.onComplete();
            terminated = true;
            mMakeAppointmentObservable = null;
        }
    }

    /**
     * Inner class, so that after a successful login it can call requestAppointment on the owning
     * handler. A cancelled login leaves the click unhandled.
     */
    class LoginResultHandler implements LoginListener {

        AppData appData;

        public LoginResultHandler(AppData data) {
            appData = data;
        }

        @Override
        public void onLoginSuccess(UserProfile profile) {
            requestAppointment(appData, false);
        }

        @Override
        public void onLoginCancel() {
        }
    }

    /**
     * The superclass receives only the package and app data. onAppoint(true) runs even when no
     * view was passed or the user still has to log in, so it reports the click rather than a
     * completed reservation.
     */
    @Override
    public void onClickAppointable(PkgData pkgData, AppData appData, Object... extra) {
        super.onClickAppointable(pkgData, appData);
        if (appData == null) {
            return;
        }
        View loginContext = findViewArg(extra);
        if (loginContext != null && loginContext.getContext() != null) {
            appointAfterLoginCheck(loginContext.getContext(), appData);

        }
        onAppoint(appData, true);
    }

    /**
     * The request sent depends on the app's current reservation flag, not on which click method
     * ran. This method differs from onClickAppointable only in the value passed to onAppoint.
     */
    @Override
    public void onClickAppointed(PkgData pkgData, AppData appData, Object... extra) {
        super.onClickAppointed(pkgData, appData, extra);
        if (appData == null) {
            return;
        }
        View loginContext = findViewArg(extra);
        if (loginContext != null && loginContext.getContext() != null) {
            appointAfterLoginCheck(loginContext.getContext(), appData);
        }
        onAppoint(appData, false);
    }

    /**
     * One-shot receiver. It waits for an operate-app broadcast whose "pkg" extra matches this
     * package. On a match, it unregisters itself, clears the owner's slot if the slot still holds
     * it, and resumes with onNoRecommendation. Broadcasts for other packages leave it registered.
     */
    private class OperateReceiver extends BroadcastReceiver {

        RecommendSubscriber subscriber;
        AppData appData;
        PkgData pkgData;
        int pkgType;

        public OperateReceiver(AppData appData, PkgData pkgData, RecommendSubscriber subscriber) {
            this.appData = appData;
            this.pkgData = pkgData;
            this.pkgType = pkgData.getStateValue();
            this.subscriber = subscriber;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.obbedex.action.OPERATE_APP".equals(intent.getAction())) {
                String pkg = intent.getStringExtra("pkg");
                if (pkg.equals(pkgData.getPkgName())) {
                    LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                    if (mDownloadReceiver == this) {
                        mDownloadReceiver = null;
                    }
                    subscriber.onNoRecommendation();
                }
            }
        }
    }

    /**
     * Runs the base-class download flow first and only then the onDownload hook.
     */
    protected void downloadFinally(AppData appData, PkgData pkgData, Object... extra) {
        //走下载流程
        AppActionHandler.super.onClickDownloadable(pkgData, appData, extra);
        //下载数据埋点
        onDownload(appData, pkgData);
    }

    /**
     * Runs the base-class open flow first, then the onClickInstalled tracking hook.
     */
    protected void openFinally(AppData appData, PkgData pkgData, Object... extra) {
        //走打开流程
        AppActionHandler.super.onClickInstalled(pkgData, appData, extra);
        //打开应用埋点
        onClickInstalled(appData, pkgData);
    }

    /**
     * At most one receiver per handler. It is set when a recommendation is shown and cleared when
     * it fires or the view detaches.
     */
    BroadcastReceiver mDownloadReceiver;

    /**
     * Turns a recommendation result into one of three outcomes: report the package, show a guide
     * dialog, or continue at once through onNoRecommendation. The first two can resume later
     * through OperateReceiver.
     */
    public abstract static class RecommendSubscriber extends DisposingObserver {

        protected int pkgType;
        protected WeakReference viewRef;
        protected AppData appData;
        protected PkgData pkgData;
        protected AppActionHandler owner;

        public RecommendSubscriber(AppActionHandler appActionHandler, AppData appData, PkgData pkgData, View view) {
            this.owner = appActionHandler;
            this.appData = appData;
            this.pkgData = pkgData;
            this.pkgType = pkgData.getStateValue();
            viewRef = new WeakReference<>(view);
        }

        /**
         * reportShow is called after show, so the exposure is reported only once the dialog has
         * been displayed.
         */
        private static void showRecommendDialog(View view, RecommendResult recommendResult, String title) {
            EngineGuideDialog dialog = new EngineGuideDialog(view.getContext(), recommendResult, title);
            dialog.show();
            dialog.reportShow();
        }

        /**
         * Each handler can hold only one pending receiver, so while one exists no new one is
         * registered. A receiver is also only registered when the view is still attached. For an
         * action-one result the package is reported and no dialog is shown. For a URL action, the
         * guide dialog is shown.
         */
        public void onRecommendResult(RecommendResult recommendResult) {
            super.onNext(recommendResult);
            if (recommendResult.isRecommendActionOne()) {
                if (owner.mDownloadReceiver == null) {
                    View view = (View) viewRef.get();
                    if (view != null && view.isAttachedToWindow()) {
                        owner.mDownloadReceiver = owner.new OperateReceiver(appData, pkgData, this);
                        // Detaching the view triggers onViewDetachedFromWindow, which unregisters
                        // this receiver.
                        view.addOnAttachStateChangeListener(owner);
                        LocalBroadcastManager.getInstance(view.getContext()).registerReceiver(owner.mDownloadReceiver, new IntentFilter("com.obbedex.action.OPERATE_APP"));
                    }
                }
                showPackageInfo(pkgData);
            } else if (recommendResult.hasUrlAction()) {
                if (owner.mDownloadReceiver == null) {
                    View view = (View) viewRef.get();
                    if (view != null && view.isAttachedToWindow()) {
                        owner.mDownloadReceiver = owner.new OperateReceiver(appData, pkgData, this);
                        view.addOnAttachStateChangeListener(owner);
                        LocalBroadcastManager.getInstance(view.getContext()).registerReceiver(owner.mDownloadReceiver, new IntentFilter("com.obbedex.action.OPERATE_APP"));
                    }
                }
                // Title fallback: first the name from the button's own AppData, then the
                // subscriber's appData name when the first is null or empty, then "". Example: a
                // non-AppButton view with appData named "X" gets the title "X".
                if (viewRef.get() != null) {
                    View view = (View) viewRef.get();
                    String title = null;
                    if (view instanceof AppButton) {
                        AppData tmpData = ((AppButton) view).getAppData();
                        if (tmpData != null) {
                            title = tmpData.getName();
                        }
                    }
                    if (title == null || title.isEmpty()) {
                        if (appData != null) {
                            title = appData.getName();
                        }
                    }
                    if (title == null) {
                        title = "";
                    }
                    String finalTitle = title;
                    // Posted to the view's message queue, so the dialog is created on the UI
                    // thread after the current frame's work.
                    view.post(() -> showRecommendDialog(view, recommendResult, finalTitle));
                }
            } else {
                //无推荐算法
                onNoRecommendation();
            }
        }

        protected abstract void onNoRecommendation();

        protected void showPackageInfo(PkgData pkgData) {
            DeviceInfoManager.reportRecommendApp(pkgData);
        }

        /**
         * A failed lookup is handled like no recommendation, so the click still downloads or
         * opens.
         */
        @Override
        public void onError(Throwable e) {
            super.onError(e);
            //出错按无推荐算法处理
            onNoRecommendation();
        }

        @Override
        public void onNext(Object o) {
            onRecommendResult((RecommendResult) o);
        }
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        
    }

    /**
     * Removes this listener and unregisters any pending receiver. A flow waiting for its broadcast
     * is then dropped. onViewAttachedToWindow does nothing.
     */
    @Override
    public void onViewDetachedFromWindow(View v) {
        v.removeOnAttachStateChangeListener(this);
        if (mDownloadReceiver != null) {
            LocalBroadcastManager.getInstance(v.getContext()).unregisterReceiver(mDownloadReceiver);
            mDownloadReceiver = null;
        }
    }

    /**
     * Ignores appData and asks the repository only by package. Subclasses can override it to
     * change the source.
     */
    public Observable<RecommendResult> recommendAssistantOrDownload(AppData appData, PkgData pkgData) {
        return AppContainer.getRepository().getRecommendAssistant(pkgData);
    }

    /**
     * Returns true and shows UnInstallDialog when the package has related packages, the build is a
     * debug or Woa build, and no entry starts with "arm64". Example on a Woa build: ["x86_64"]
     * shows the dialog and returns true, while ["arm64-v8a"] returns false. context must be an
     * AppCompatActivity for the cast.
     */
    public static boolean checkABisInMacOrWoa(PkgData item, Context context) {
        if (item == null) return false;
        List<String> pkgs = item.getRelatedPkgs();
        if (pkgs != null && !pkgs.isEmpty() && (AppContainer.isDebugBuild || AppContainer.isWoaBuild) && !hasArm64Prefix(pkgs)) {
            SentryLogcatAdapter.e("checkABisInMacOrWoa", "onClick: 不支持");
            new UnInstallDialog().show(((AppCompatActivity) context).getSupportFragmentManager(), "");
            return true;
        }
        return false;
    }

    /**
     * Case-sensitive prefix test; an empty list gives false.
     */
    public static boolean hasArm64Prefix(List<String> pkgs) {
        for (String pkg : pkgs) {
            if (pkg.startsWith("arm64")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Views that are not AppButtons are only tracked. A blocked AppButton click is still tracked
     * before returning. Otherwise the view is passed as the trailing argument, which is where
     * findViewArg later finds it.
     */
    @Override
    public void onClick(View v) {
        if (v instanceof AppButton) {
            AppButton appButton = (AppButton) v;
            AppData appData = appButton.getAppData();
            PkgData item = appButton.getChannel();
            if (checkABisInMacOrWoa(item, v.getContext())) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            onClick(item, appData, v);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * On by default; when off, onClickDownloadable skips the recommendation step.
     */
    boolean mRecommendAssistant = true;

    public void setRecommendAssistant(boolean mRecommendAssistant) {
        this.mRecommendAssistant = mRecommendAssistant;
    }

    /**
     * No detail call entry. The other two values come from LogDefaults for this handler.
     */
    @Override
    public String getLogDetailCallEntry() {
        return null;
    }

    @Override
    public String getLogAppCallEntry() {
        return LogDefaults.getDefaultAppCallEntry(this);
    }

    @Override
    public String getLogDetailId() {
        return LogDefaults.getDefaultDetailId(this);
    }
}
