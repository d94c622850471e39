/*
 * Sets up the store process at startup. attachBaseContext installs MultiDex and, on Android P and
 * later, gives WebView a separate data directory in any process other than the main one. onCreate
 * starts file logging and startup metrics. On Android M with DownloadProvider not ready, it
 * removes a system folder through a root shell, may reboot, and returns early. Otherwise it
 * initializes, in order, StoreManager, Sentry, the package broadcasts, the novice-policy action,
 * the login server callbacks, the home tab config and the network manager. onLowMemory releases
 * the shared WebView handler.
 */
package com.obbedex.store;

import app.login.LoginProvider;
import receiver.ActionReceiver;
import app.image.glide.FileLogTree;
import flags.FeatureFlags;
import app.apk.AppLog;
import login.LoginCallback;
import login.LoginServerManager;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.multidex.MultiDex;

import com.bluelinelabs.logansquare.LoganSquare;
import com.obbedex.store.config.StoreConfigManager;
import com.obbedex.store.data.user.UserLoginInfo;
import com.obbedex.store.install.PackageReceiver;
import com.obbedex.store.network.NotVpnNetworkManager;
import com.obbedex.store.user.login.LogDefaults;
import com.obbedex.store.user.login.LogInfo;
import com.obbedex.store.util.DialogUtils;

import fake.com.android.providers.downloads.DownloadProvider;

import io.sentry.Hint;
import io.sentry.SentryEvent;
import io.sentry.android.core.SentryAndroid;
import io.sentry.android.core.SentryAndroidOptions;
import io.sentry.android.core.performance.AppStartMetrics;
import io.sentry.protocol.Mechanism;
import io.sentry.protocol.SentryException;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;

public class StoreApplication extends Application {

    /**
     * Runs one command in a su shell by writing the command, a newline and exit, then waiting for
     * the shell to end and returning its exit code. Any exception, including su being unavailable,
     * yields -1. The process is destroyed and the stream closed on every path.
     */
    private static int runShellCommand(String command) {
        Process process = null;
        DataOutputStream os = null;
        int exitCode = -1;
        try {
            process = Runtime.getRuntime().exec("su");
            os = new DataOutputStream(process.getOutputStream());
            // getBytes uses the platform default charset. The trailing exit line makes the shell
            // terminate, so waitFor can return instead of blocking on more input.
            os.write(command.getBytes());
            os.writeBytes("\n");
            os.writeBytes("exit\n");
            os.flush();
            exitCode = process.waitFor();
            AppLog.logError(command + ", exitCode: " + exitCode);
        } catch (Exception e) {
            exitCode = -1;
            AppLog.logError(command + " failed: " + e.getMessage());
        } finally {
            if (process != null) {
                process.destroy();
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    AppLog.logWarning("close data output failed: " + e.getMessage());
                }
            }
        }
        return exitCode;
    }

    /**
     * Finds this process's name by matching its pid among the running app processes. Returns null
     * for a null context, when no entry matches, or on any exception, including a null process
     * list.
     */
    public static String getProcessName(Context context) {
        if (context == null) return null;
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
                if (info.pid == android.os.Process.myPid()) {
                    return info.processName;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * From Android P, processes may not share one WebView data directory. So every process except
     * the main one, whose name equals the package name, gets its own suffix. An unknown name keeps
     * the default.
     */
    public static void initWebViewDataDirectory(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = getProcessName(context);
            if (processName != null) {
                if (!processName.equals(context.getPackageName())) {
                    WebView.setDataDirectorySuffix(processName);
                }
            }
        }
    }

    // Drops events whose exception mechanism is the native signal handler
    private static SentryEvent beforeSendFilter(SentryEvent event, Hint hint) {
        // Returning null from the beforeSend hook makes Sentry discard the event. One matching
        // exception anywhere in the list drops the whole event, and events without exceptions pass
        // unchanged.
        List<SentryException> exceptions = event.getExceptions();
        if (exceptions != null && exceptions.size() > 0) {
            for (int i = 0; i < exceptions.size(); i++) {
                SentryException exceptionL = exceptions.get(i);
                Mechanism mechanism = exceptionL.getMechanism();
                if (mechanism != null && !TextUtils.isEmpty(mechanism.getType()) &&
                        "signalhandler".equals(mechanism.getType())) {
                    return null;
                }
            }
        }
        return event;
    }

    private static void setupSentryOptions(SentryAndroidOptions options) {
        // Installed as the beforeSend hook, so every event passes through beforeSendFilter before
        // being sent.
        options.setBeforeSend((event, hint) -> beforeSendFilter(event, hint));
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed before classes from secondary dex files load, so it comes
        // right after super.attachBaseContext.
        MultiDex.install(base);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

            // Runs here, before onCreate and before any WebView can exist, because the suffix must
            // be set before WebView is first used in the process.
            StoreApplication.initWebViewDataDirectory(this);

        }
    }

    @Override
    public void onCreate() {
        // Paired with the onApplicationPostCreate call. Every exit from onCreate, including the
        // early return, must reach it.
        AppStartMetrics.onApplicationCreate(this);
        super.onCreate();

        // Installed first so that every later AppLog call in this method reaches the file-backed
        // tree with this file name prefix.
        AppLog.installLogTree("mumu_store_log_", new FileLogTree(this), false);
        AppLog.logDebug("StoreApplication onCreate");

        // Only on Android M while DownloadProvider.isReady is false. The folder is removed through
        // the root shell, and the device is rebooted only if rm exited with 0. Either way the rest
        // of startup is skipped, so StoreManager stays uninitialized in this branch.
        if (!DownloadProvider.isReady && Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
            int result = runShellCommand("rm -rf /data/system/apps-gson-info");
            AppLog.logError("getLauncherProvider removing the fuck gson folder, result: " + result);
            if (result == 0) {
                runShellCommand("reboot");
            }

            AppStartMetrics.onApplicationPostCreate(this);
            return;
        }

        // Must come before the callbacks below, which read the application and login provider
        // through StoreManager.
        StoreManager.init(this);

        // The cast relies on SentryAndroid passing SentryAndroidOptions to its configuration
        // callback.
        SentryAndroid.init(this,
                options -> setupSentryOptions((SentryAndroidOptions) options));

        // Package added and removed broadcasts carry package: data URIs, so without the package
        // scheme this filter would match none of them.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        registerReceiver(new PackageReceiver(), filter);

        // When the novice-policy agree action arrives, it calls SystemAppUpdater's
        // checkUpdate(true) and tells FeatureFlags about the agreement.
        ActionReceiver.register(this,
                new Pair<String, Function0<Unit>>("com.obbedex.ACTION_NOVICE_POLICY_AGREE",
                        new Function0<Unit>() {
                            @Override
                            public Unit invoke() {
                                SystemAppUpdater.getInstance().checkUpdate(true);
                                FeatureFlags.onNoviceAgreed();
                                return null;
                            }
                        }));

        // Answers the login server's requests. Login and logout prompts go through dialogs, while
        // login state and info come from StoreManager's login provider.
        LoginServerManager.initialize(this, new LoginCallback() {

            @Override
            public void requestLogin(String appCallEntry, String detailCallEntry, String detailId) {
                AppLog.logDebug("mumu-login-serverStoreApplication requestLogin in LoginServerCallback: ");
                // The caller's entry and detail values are passed through unchanged as the
                // dialog's log info.
                DialogUtils.showOrReuseLoginDialog(getContext(), null, new LogInfo() {
                    @Override
                    public String getLogAppCallEntry() {
                        return appCallEntry;
                    }

                    @Override
                    public String getLogDetailCallEntry() {
                        return detailCallEntry;
                    }

                    @Override
                    public String getLogDetailId() {
                        return detailId;
                    }
                });
            }

            @Override
            public void reportLoginInfo(String pkgName, String params1, String params2) {
            }

            // Reports readiness unconditionally; StoreManager.init has already run by the time
            // this callback is registered.
            @Override
            public boolean isInitialized() {
                return true;
            }

            // Returns the UserLoginInfo built from the provider's profile and user info,
            // serialized to JSON by LoganSquare. It returns an empty string when there is no
            // provider, when fromProfile returns null, or when building or serializing throws.
            @Override
            public String getLoginInfo() {
                AppLog.logDebug("mumu-login-serverStoreApplication queryLoginInfo in LoginServerCallback: ");
                String result = "";
                LoginProvider loginInfo = StoreManager.getLoginInfo();
                if (loginInfo != null) {
                    try {
                        UserLoginInfo userLoginInfo = UserLoginInfo.fromProfile(loginInfo.getProfile(), loginInfo.getUserInfo());
                        if (userLoginInfo != null) {
                            result = LoganSquare.mapperFor(UserLoginInfo.class).serialize(userLoginInfo);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                AppLog.logDebug("queryLoginInfo: result empty = " + result.isEmpty());
                return result;
            }


            @Override
            public boolean isLoggedIn() {
                AppLog.logDebug("mumu-login-serverStoreApplication queryLogin in LoginServerCallback: ");
                // With no login provider, the user counts as logged out.
                LoginProvider loginInfo = StoreManager.getLoginInfo();
                if (loginInfo != null)
                    return loginInfo.isLoggedIn();
                return false;
            }


            @Override
            public void requestLoginOut(String userId, String nickName, String avatar, boolean b) {
                // When b is true, a quit-login dialog is shown with default log entries and an
                // empty detail call entry. Otherwise the login provider logs out at once through
                // logout(false).
                if (b) {
                    DialogUtils.showQuitLoginDialog(StoreManager.getApplication(), true, null, new LogInfo() {
                        @Override
                        public String getLogAppCallEntry() {
                            // Here this is the anonymous LogInfo being built, not the application.
                            return LogDefaults.getDefaultAppCallEntry(this);
                        }

                        @Override
                        public String getLogDetailCallEntry() {
                            return "";
                        }

                        @Override
                        public String getLogDetailId() {
                            return LogDefaults.getDefaultDetailId(this);
                        }
                    });
                } else {
                    StoreManager.getLoginInfo().logout(false);
                }
            }

            @Override
            public boolean isBelongMember() {
                return false;
            }


            // Served from StoreManager, so this callback, and requestLogin which uses it, only
            // work after StoreManager.init.
            @Override
            public Context getContext() {
                return StoreManager.getApplication();
            }
        });

        // Requests the home tab configuration without a callback.
        StoreConfigManager.fetchHomeTabConfig(null);

        NotVpnNetworkManager.init(this);

        AppStartMetrics.onApplicationPostCreate(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Frees the shared WebView handler when the system reports low memory.
        WebViewHandler.release();
    }
}
