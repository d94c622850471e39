/*
 * Drives a separate mini-game companion package by sending it commands as explicit service
 * intents. Each public command builds an intent with createIntent, adds its own extras, then
 * passes it to startMiniGameService, which chooses a foreground or plain start by API level.
 * Failures are printed and swallowed rather than thrown. predownloadMiniGameApk is a separate
 * static path that installs the bundled companion APK when the installed one is absent or older
 * than version 17.
 */
package com.obbedex.store.miniapp;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.obbedex.store.data.MiniAppAuthToken;
import com.obbedex.store.data.WechatAccessToken;
import com.obbedex.store.miniapp.qqminigame.QQMiniGameData;
import com.obbedex.store.util.AccountPrefs;
import com.obbedex.store.util.PackageUtils;
import com.obbedex.vending.installing.ApkInstaller;

import io.sentry.android.core.SentryLogcatAdapter;
import io.sentry.instrumentation.file.SentryFileOutputStream;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public final class QQMiniGameHandler {
    /**
     * Single shared instance; the class keeps no other state, so every caller gets the same
     * behaviour.
     */
    public static final QQMiniGameHandler INSTANCE = new QQMiniGameHandler();

    private QQMiniGameHandler() {
    }

    /**
     * Every command shares one action, package and target service; only the command-type extra
     * tells the service which operation to run.
     */
    private final Intent createIntent(String commandType) {
        SentryLogcatAdapter.d("QQMiniGameHandler", "createIntent: commandType = " + commandType);
        Intent intent = new Intent("com.obbedex.minigame.action.command_to_minigame");
        intent.putExtra("com.obbedex.minigame.action.minigame_command_type", commandType);
        intent.putExtra("minigame_type", "qq");
        intent.setPackage("com.obbedex.minigame");
        // Setting the component makes the intent explicit, so it reaches only that one service
        // class.
        intent.setComponent(new ComponentName("com.obbedex.minigame", "com.obbedex.minigame.service.MiniGameService"));
        return intent;
    }

    public static final void predownloadMiniGameApk(Context context) {
        if (context != null) {
            PackageInfo packageInfo = PackageUtils.getPackageInfo(context, "com.obbedex.minigame");
            // A missing package yields -1, so an absent companion is treated like an old one: -1
            // or 16 both pass the check below, while 17 skips it.
            int versionCode = packageInfo != null ? packageInfo.versionCode : -1;
            SentryLogcatAdapter.d("QQMiniGameHandler", "preDownloadMiniGameApk: versionCode = " + versionCode + " except 17");
            if (versionCode < 17) {
                InputStream inputStream = null;
                FileOutputStream fileOutputStream = null;
                try {
                    File file = new File(context.getCacheDir(), "com.obbedex.minigame");
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    File apkFile = new File(file, "app-mumu-minigame.apk");
                    // Any earlier copy is deleted and recreated, so the file is rewritten from the
                    // assets each time rather than reused or appended to.
                    if (apkFile.exists()) {
                        apkFile.delete();
                    }
                    apkFile.createNewFile();
                    inputStream = context.getAssets().open("app-mumu-minigame.apk");
                    // Copies the asset in 1024-byte chunks; read returns -1 at end of stream, and
                    // only the bytes actually read are written, so a short final chunk adds no
                    // padding.
                    byte[] buffer = new byte[1024];
                    // The stream is wrapped by Sentry's factory so file writes are instrumented;
                    // the bytes still go to apkFile.
                    fileOutputStream = SentryFileOutputStream.Factory.create(new FileOutputStream(apkFile), apkFile);
                    while (true) {
                        int read = inputStream.read(buffer);
                        if (read == -1) {
                            break;
                        }
                        fileOutputStream.write(buffer, 0, read);
                    }
                    // Installation starts from the copied file's absolute path, after the whole
                    // asset has been written.
                    ApkInstaller.installPackage(context, apkFile.getAbsolutePath(), "server-file-mumu-app-store", 0);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Closing runs whether the copy succeeded or threw; the null checks cover
                    // failures that happen before a stream was opened.
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        if (fileOutputStream != null) {
                            fileOutputStream.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Does nothing if either argument is null; otherwise each game field goes into its own named
     * extra for the service.
     */
    private final void putGameExtras(Intent intent, QQMiniGameData gameData) {
        if (intent != null && gameData != null) {
            intent.putExtra("app_id", gameData.getGameId());
            intent.putExtra("minigame_id", gameData.getAppId());
            intent.putExtra("name", gameData.getName());
            intent.putExtra("from", gameData.getFrom());
            intent.putExtra("at", gameData.getAt());
        }
    }

    private final void startMiniGameService(Context context, Intent intent) {
        if (context != null && intent != null) {
            try {
                SentryLogcatAdapter.d("QQMiniGameHandler", "startMiniGameService: ");
                // From Android 8.0 (API 26) background apps may not start services with
                // startService, so startForegroundService is used there instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(intent);
                } else {
                    context.startService(intent);
                }
            } catch (Exception e) {
                // Any start failure is printed and dropped, so callers get no signal about whether
                // the command was delivered.
                e.printStackTrace();
            }
        }
    }

    public final void requestLoginAuthToken(Context context, MiniAppAuthToken miniAppAuthToken) {
        if (context != null) {
            try {
                Intent intent = createIntent("com.obbedex.minigame.request_login_auth_token");
                // A null token still sends the command, just without the user id, token and
                // nickname extras.
                if (miniAppAuthToken != null) {
                    intent.putExtra("platform_user_id", miniAppAuthToken.getId());
                    intent.putExtra("auth_token", miniAppAuthToken.getToken());
                    intent.putExtra("nickname", miniAppAuthToken.getNickName());
                }
                startMiniGameService(context, intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void startDetect(Context context, DetectResult detectResult) {
        if (context != null && detectResult != null) {
            try {
                Intent intent = createIntent("com.obbedex.minigame.start_detect");
                intent.putExtra("status", detectResult.getStatus());
                intent.putExtra("detect_content", detectResult.getErrorNotice());
                intent.putExtra("detect_type", detectResult.getNoticeType());
                startMiniGameService(context, intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void requestWechatQrAuth(Context context, String qrUrl) {
        if (context != null) {
            try {
                Intent intent = createIntent("com.obbedex.minigame.request_wechat_auth_token");
                // A null URL is sent as an empty string, so the extra is always present.
                if (qrUrl == null) {
                    qrUrl = "";
                }
                intent.putExtra("qr_url", qrUrl);
                // This flag sets the QR flow apart from requestWechatAuthToken, which sends the
                // same command type with token extras instead.
                intent.putExtra("wechat_token_is_qr", true);
                startMiniGameService(context, intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void requestWechatAuthToken(Context context, WechatAccessToken wechatAccessToken) {
        // There is no context check here; a null context still builds the intent, and
        // startMiniGameService then sends nothing.
        try {
            Intent intent = createIntent("com.obbedex.minigame.request_wechat_auth_token");
            if (wechatAccessToken != null) {
                intent.putExtra("access_token", wechatAccessToken.getAccessToken());
                intent.putExtra("openid", wechatAccessToken.getOpenId());
            }
            startMiniGameService(context, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void startMiniGame(Context context, QQMiniGameData gameData, MiniAppAuthToken miniAppAuthToken) {
        // All three arguments are required; if any is null, no intent is sent and nothing is
        // reported.
        if (context != null && gameData != null && miniAppAuthToken != null) {
            try {
                Intent intent = createIntent("com.obbedex.minigame.action.start_minigame");
                // Game extras are added first, followed by the same three credential extras that
                // requestLoginAuthToken sends.
                INSTANCE.putGameExtras(intent, gameData);
                intent.putExtra("platform_user_id", miniAppAuthToken.getId());
                intent.putExtra("auth_token", miniAppAuthToken.getToken());
                intent.putExtra("nickname", miniAppAuthToken.getNickName());
                intent.putExtra("is_debug", AccountPrefs.isAutoLoginEnabled(context));
                startMiniGameService(context, intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void stopAllMiniGames(Context context) {
        if (context != null) {
            try {
                // The stop command carries no extras beyond those createIntent sets.
                startMiniGameService(context, createIntent("com.obbedex.minigame.action.stop_all_minigame"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
