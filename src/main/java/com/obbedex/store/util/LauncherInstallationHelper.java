/*
 * Tells launcher apps about a package's installation progress by broadcast. dispatchNotification
 * turns a PkgData state into an add, an update, a removal or nothing. Each of these goes through
 * broadcastInstallation, which sends one intent to each LAUNCHER_PACKAGES entry, with extras built
 * by fillIntentExtras. When the app has an icon URL, addInstallation sends the add at once with no
 * icon and follows with an update that carries the bitmap once Glide delivers it.
 * sendAliveBroadcast and bookApp build their own intents.
 */
package com.obbedex.store.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.obbedex.store.StoreManager;
import com.obbedex.store.data.AppData;
import com.obbedex.store.data.PkgData;

import java.util.ArrayList;
import java.util.List;

import w.c_2;

public abstract class LauncherInstallationHelper {
    /**
     * Installation broadcasts go to each package here in turn; bookApp and sendAliveBroadcast
     * target only com.obbedex.launcher.
     */
    public static final String[] LAUNCHER_PACKAGES = {"com.obbedex.launcher", "com.obbedex.acc"};

    /**
     * Sends only the app id, not the PkgData extras. appData must be non-null.
     */
    public static void bookApp(Context context, AppData appData) {
        Intent bookApp = new Intent("com.obbedex.store.actions.BOOK_APP");
        bookApp.putExtra("app_id", appData.getAppId());
        bookApp.setPackage("com.obbedex.launcher");
        context.sendBroadcast(bookApp);
    }

    /**
     * Renders the drawable into a new bitmap at its intrinsic size. setBounds must come first
     * because draw paints within the bounds; otherwise they stay empty and the bitmap is left
     * blank. Opaque drawables get RGB_565 at 2 bytes per pixel, and any other opacity gets
     * ARGB_8888 at 4 bytes to keep alpha. A 96x96 opaque icon therefore takes 18,432 bytes instead
     * of 36,864.
     */
    private static Bitmap drawableToBitmap(Drawable drawable) {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();

        drawable.setBounds(0, 0, width, height);

        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE
                ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.RGB_565;

        Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(bitmap);
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * A null pkgData adds nothing but the icon, and a null icon leaves out the "icon" key, so
     * either part may be absent from the intent.
     */
    public static void fillIntentExtras(Intent intent, PkgData pkgData, Bitmap icon) {
        int state;
        int progress;

        if (pkgData != null) {
            intent.putExtra("package", pkgData.getPackageName());
            intent.putExtra("title", pkgData.getTitle());

            state = pkgData.getState();
            progress = pkgData.getProgress();

            intent.putExtra("state", state);
            intent.putExtra("progress", progress);
            intent.putExtra("download_id", pkgData.getDownloadId());
            intent.putExtra("file_path", pkgData.getFilePath());
            intent.putExtra("pre_installation", pkgData.isPreInstallation());

            // user_id is put only when nonzero, so for user 0 the key is missing rather than set
            // to 0.
            if (pkgData.getUserId() != 0) {
                intent.putExtra("user_id", pkgData.getUserId());

                String title = pkgData.getAliasTitle();

                // The alias replaces the title put above only for a nonzero user with a non-empty
                // alias; otherwise the package title stays.
                if (title != null && !title.isEmpty()) {
                    intent.putExtra("title", title);
                }
            }
        }
        if (icon != null) {
            intent.putExtra("icon", icon);
        }
    }

    /**
     * Sends at most one kind of launcher broadcast per call. pkgData must be non-null because its
     * state is read without a check. For example, state 10 with isNewInstallation true sends an
     * add, while state 9 falls to default and sends nothing.
     */
    public static void dispatchNotification(PkgData pkgData) {
        Log.d("LauncherInstallationHel", "notify: pkgData = " + pkgData);

        Log.d("LauncherInstallationHel",
                "notify: pkgData = " + System.identityHashCode(pkgData));

        switch (pkgData.getState()) {
            case 1:
            case 2:
            case 3:
                // In states 1 to 3, a package marked for pre-installation is left alone. Any other
                // package is removed, unless the config info holds a matching entry that is itself
                // marked for pre-installation.
                if (!pkgData.isPreInstallation()) {
                    if (StoreManager.getConfigInfo() != null) {
                        if (StoreManager.getConfigInfo().containsPkg(pkgData)) {
                            PkgData configPkgData =
                                    StoreManager.getConfigInfo().findPkg(pkgData);

                            // A null lookup result also leads to removal. Returning afterwards
                            // keeps the removal at the end of the block from being sent a second
                            // time.
                            if (configPkgData == null || !configPkgData.isPreInstallation()) {
                                LauncherInstallationHelper.removeInstallation(pkgData);
                            }
                            return;
                        }
                    }
                    LauncherInstallationHelper.removeInstallation(pkgData);
                    return;
                }
                break;
            case 4:
                LauncherInstallationHelper.addInstallation(pkgData);
                break;
            case 5:
            case 6:
            case 7:
            case 8:
            case 11:
            case 12:
                LauncherInstallationHelper.updateInstallation(pkgData);
                break;
            case 10:
                if (pkgData.isNewInstallation()) {
                    LauncherInstallationHelper.addInstallation(pkgData);
                } else {
                    LauncherInstallationHelper.updateInstallation(pkgData);
                }
                break;
            case 13:
                LauncherInstallationHelper.removeInstallation(pkgData);
                break;
            default:
                break;
        }
    }

    /**
     * Lists the names of packages whose state is not 3, 9 or 13. For states [4, 3, 10], the array
     * holds the first and third names. A null or empty list sends the ping with no "package"
     * extra. This send is not wrapped in a try, so a failure reaches the caller.
     */
    public static void sendAliveBroadcast(List pkgDataList) {
        Intent ping = new Intent("com.obbedex.ACTION_INSTALLATION_ALIVE");
        ping.setPackage("com.obbedex.launcher");
        int state;
        PkgData pkgData;

        if (pkgDataList != null && pkgDataList.size() > 0) {
            int size = pkgDataList.size();
            ArrayList pkgInUI = new ArrayList(size);
            for (int i = 0; i < size; i++) {
                pkgData = (PkgData) pkgDataList.get(i);
                pkgData.getState();
                state = pkgData.getState();

                if (state != 3 && state != 9 && state != 13) {
                    pkgInUI.add(pkgData.getPackageName());
                }
            }
            ping.putExtra("package",
                    (String[]) pkgInUI.toArray(new String[pkgInUI.size()]));
        }
        StoreManager.getApplication().sendBroadcast(ping);
    }

    /**
     * A removal carries the package extras but never an icon.
     */
    public static void removeInstallation(PkgData pkgData) {
        LauncherInstallationHelper
                .broadcastInstallation("com.obbedex.ACTION_REMOVE_INSTALLATION", pkgData, null);
    }

    /**
     * A fresh Intent is built for each target because setPackage restricts an intent to a single
     * package. Every target gets the same extras. Any Throwable from sending is printed and the
     * loop goes on, so a failed send to the first package still lets the second one receive its
     * intent.
     */
    public static void broadcastInstallation(String action, PkgData pkgData, Bitmap bitmap) {
        for (String pkgName : LAUNCHER_PACKAGES) {
            Intent intent = new Intent(action);
            intent.setPackage(pkgName);
            fillIntentExtras(intent, pkgData, bitmap);
            try {
                StoreManager.getApplication().sendBroadcast(intent);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * pkgData must be non-null, and a null AppData sends nothing. With an icon URL, the launcher
     * gets two broadcasts: an add with no icon right away, then an update from the Glide callback.
     * Without a URL, only a BitmapDrawable or VectorDrawable default icon with a non-null bitmap
     * produces a single add; anything else sends nothing.
     */
    public static void addInstallation(final PkgData pkgData) {
        Bitmap bitmap;
        Drawable defaultIcon;
        final AppData appData = pkgData.getAppData();

        if (appData != null) {
            appData.getName();
            String iconUrl = appData.getIcon();
            if (!TextUtils.isEmpty(iconUrl)) {
                LauncherInstallationHelper
                        .broadcastInstallation("com.obbedex.ACTION_ADD_INSTALLATION", pkgData,
                                null);

                // The URL is resolved for a square of defaultIconSize on each side.
                String url =
                        ImageLoader.resolveUrl(iconUrl, AppViewUtils.defaultIconSize,
                                AppViewUtils.defaultIconSize);
                // override(150, 150) asks Glide to load at a 150x150 target size.
                Glide.u(StoreManager.getApplication())
                        .u(url)
                        .a(new RequestOptions().override(150, 150))
                        .y0(new c_2() {
                            // Every branch sends one update. Only the GIF branch rescales, to a
                            // defaultIconSize square, and it sends no icon if its bitmap is null.
                            // A BitmapDrawable's bitmap is sent at its loaded size, and other
                            // drawable types go through DrawableConverter.toBitmap.
                            public void onIconReady(Drawable drawable,
                                         x.b_2 transition) {
                                Bitmap bitmap = null;

                                if (drawable instanceof pl.droidsonroids.gif.GifDrawable) {
                                    pl.droidsonroids.gif.GifDrawable drawable1 =
                                            (pl.droidsonroids.gif.GifDrawable) drawable;
                                    Bitmap firstBitmap = drawable1.b();

                                    if (firstBitmap != null) {
                                        bitmap =
                                                Bitmap.createScaledBitmap(firstBitmap,
                                                        AppViewUtils.defaultIconSize,
                                                        AppViewUtils.defaultIconSize,
                                                        true);
                                    }
                                    LauncherInstallationHelper.broadcastInstallation("com.obbedex.ACTION_UPDATE_INSTALLATION", pkgData, bitmap);
                                } else {
                                    if (drawable instanceof s.c_2) {
                                        bitmap = ((s.c_2) drawable).e();
                                        LauncherInstallationHelper.broadcastInstallation("com.obbedex.ACTION_UPDATE_INSTALLATION", pkgData, bitmap);
                                    } else {
                                        if (drawable instanceof BitmapDrawable) {
                                            bitmap =
                                                    ((BitmapDrawable) drawable).getBitmap();
                                            LauncherInstallationHelper.broadcastInstallation("com.obbedex.ACTION_UPDATE_INSTALLATION", pkgData, bitmap);
                                        } else {
                                            LauncherInstallationHelper.broadcastInstallation("com.obbedex.ACTION_UPDATE_INSTALLATION", pkgData,
                                                    DrawableConverter.toBitmap(drawable));
                                        }
                                    }
                                }
                            }

                            @Override
                            public void e(Object obj,
                                                   x.b_2 transition) {
                                onIconReady((Drawable) obj, transition);
                            }

    @Override
                            public void h(Drawable drawable) {
                                LauncherInstallationHelper
                                        .broadcastInstallation("com.obbedex.ACTION_UPDATE_INSTALLATION",
                                                pkgData, null);
                            }

                            @Override
                            public void l(Drawable drawable) {
                            }
                        });
            } else {
                // No add was sent earlier on this path, so the add here carries the default icon
                // itself.
                defaultIcon = pkgData.getDefaultIcon();

                if (defaultIcon != null) {
                    if (defaultIcon instanceof BitmapDrawable) {
                        bitmap = ((BitmapDrawable) defaultIcon).getBitmap();
                        if (bitmap != null) {
                            // Scale down icons larger than 200 KB before broadcasting
                            if (bitmap.getByteCount() > 204800) {
                                // 204800 is 200 x 1024. A 256x256 ARGB_8888 bitmap of 262,144
                                // bytes is shrunk to a defaultIconSize square, while a 200x200 one
                                // of 160,000 bytes is sent unchanged.
                                bitmap = Bitmap.createScaledBitmap(bitmap,
                                        AppViewUtils.defaultIconSize,
                                        AppViewUtils.defaultIconSize, true);
                            }
                            LauncherInstallationHelper
                                    .broadcastInstallation("com.obbedex.ACTION_ADD_INSTALLATION",
                                            pkgData, bitmap);
                        }
                    } else if (defaultIcon instanceof VectorDrawable) {
                        // A vector icon is first rendered at its intrinsic size and then checked
                        // against the same 204800-byte limit.
                        bitmap = drawableToBitmap(defaultIcon);
                        if (bitmap != null) {
                            if (bitmap.getByteCount() > 204800) {
                                bitmap = Bitmap.createScaledBitmap(bitmap,
                                        AppViewUtils.defaultIconSize,
                                        AppViewUtils.defaultIconSize, true);
                            }
                            LauncherInstallationHelper
                                    .broadcastInstallation("com.obbedex.ACTION_ADD_INSTALLATION",
                                            pkgData, bitmap);
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends the snap action to each launcher package with the package extras and no icon.
     */
    public static void snapLauncherToInstall(PkgData pkgData) {
        LauncherInstallationHelper
                .broadcastInstallation("com.obbedex.ACTION_SNAP_LAUNCHER_TO_INSTALL", pkgData,
                        null);
    }

    public static void updateInstallation(PkgData pkgData) {
        LauncherInstallationHelper
                .broadcastInstallation("com.obbedex.ACTION_UPDATE_INSTALLATION", pkgData, null);
    }
}
