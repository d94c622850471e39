/*
 * Detects gifts not yet seen for installed packages and posts a notification for them.
 * fetchGiftsForPackages requests the app detail for each package on the io scheduler and hands the
 * matching channel's gifts to checkNewGifts. That method compares gift ids with a per-package set
 * kept in settings preferences and, for a new gift the user did not pick, loads the icon through
 * Glide. showGiftNotification then posts with an id derived from the package name, so a later gift
 * notification for the same package replaces the earlier one.
 */
package com.obbedex.store.util;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.functions.Consumer;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.common.collect.ImmutableMap;
import com.obbedex.store.AppContainer;
import com.obbedex.store.base.NotificationHelper;
import com.obbedex.store.data.AppData;
import com.obbedex.store.data.Gift;
import com.obbedex.store.data.PkgData;
import com.obbedex.store.data.remote.ApiClient;
import com.obbedex.store.data.remote.DisposingObserver;

import com.bumptech.glide.Glide;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.install.track.InstallTracker;

/**
 * 礼包通知 Notifier
 */
public abstract class GiftNotifier {

    /**
     * The raw list is cast to PackageInfo. A null list is a no-op and packages without a name are
     * skipped. Each package gets its own subscription, so the requests run independently and
     * finish in no fixed order.
     */
    public static void fetchGiftsForPackages(List packages) {
        if (packages == null) {
            return;
        }
        for (PackageInfo info : (List<PackageInfo>) packages) {
            String pkgName = info.packageName;
            if (pkgName == null) {
                continue;
            }
            ApiClient.getApi()
                    .getAppDetail(info.packageName)
                    .subscribeOn(Schedulers.io())
                    .doOnNext(new Consumer() {
                        // Runs on the io thread before observeOn. Only the first channel package
                        // whose name equals the installed package is checked, and the method
                        // returns after it even when that package has no gifts.
                        public void handleDetail(AppData detail) {
                            // The detail goes to the install manager before any filtering, so this
                            // happens even when no channel matches.
                            AppContainer
                                    .getInstallManager()
                                    .getOrRegisterAppData(detail);
                            List<PkgData> pkgList =
                                    detail.getChannelsPackageInfo();
                            if (pkgList == null) {
                                return;
                            }
                            for (PkgData p : pkgList) {
                                if (!pkgName.equals(p.getPkgName())) {
                                    continue;
                                }
                                List<Gift> gifts = p.getGifts();
                                if (gifts != null) {
                                    GiftNotifier.checkNewGifts(detail, p, gifts);
                                }
                                return;
                            }
                        }

                        @Override
                        public void accept(Object obj) {
                            handleDetail((AppData) obj);
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DisposingObserver());
        }
    }

    /**
     * Loads the icon as a bitmap through submit at defaultIconSize square, so no view is involved.
     * Success and failure both post the notification, failure without an icon; returning false
     * leaves Glide's normal handling in place.
     */
    public static void loadGiftIcon(
            AppData appData,
            PkgData pkg) {
        RequestBuilder<Bitmap> req =
                Glide.with(AppContainer.getApplication())
                        .asBitmap()
                        .load(
                                ImageLoadUtil.toThumbUrl(
                                        appData.getIcon(),
                                        AppViewUtils.defaultIconSize,
                                        AppViewUtils.defaultIconSize
                                )
                        );
        int size = AppViewUtils.defaultIconSize;
        req.addListener(new RequestListener<Bitmap>() {
            @Override
            public boolean onResourceReady(
                    Bitmap resource,
                    Object model,
                    Target<Bitmap> target,
                    DataSource dataSource,
                    boolean isFirstResource) {
                GiftNotifier.showGiftNotification(appData, pkg, resource);
                return false;
            }

            @Override
            public boolean onLoadFailed(
                    GlideException e,
                    Object model,
                    Target<Bitmap> target,
                    boolean isFirstResource) {
                GiftNotifier.showGiftNotification(appData, pkg, null);
                return false;
            }
        }).submit(size, size);
    }

    /**
     * Returns quietly when the application context is unavailable. The tracking event is sent only
     * when a NotificationManager was obtained and notify was called.
     */
    public static void showGiftNotification(
            AppData appData,
            PkgData pkg,
            Bitmap gameIcon) {
        Context context = AppContainer.getApplication();
        if (context == null) {
            return;
        }
        Notification notification = NotificationHelper.buildGiftNotification(
                        context,
                        NotificationHelper.createBuilder(context),
                        appData,
                        pkg,
                        gameIcon,
                        true)
                .build();
        NotificationManager manager =
                (NotificationManager)
                        context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The same "gift@" plus package string keys the seen set in checkNewGifts, so each package
        // maps to one notification slot.
        int notifyId =
                ("gift@" + pkg.getPkgName()).hashCode();
        if (manager != null) {
            manager.notify(notifyId, notification);
            InstallTracker.sendEvent(
                    "发布通知",
                    ImmutableMap.of(
                            "ntfy_type",
                            "gift"
                    )
            );
        }
    }

    /**
     * A null or empty gift list returns before the preferences are touched.
     */
    public static void checkNewGifts(AppData appData, PkgData pkg, List gifts) {
        if (gifts == null || gifts.size() <= 0) {
            return;
        }
        String key = "gift@" + pkg.getPkgName();
        SharedPreferences prefs =
                AccountPrefs.getSettingsPrefs(AppContainer.getApplication());
        // The stored set is copied because the instance returned by getStringSet must not be
        // modified in place.
        Set<String> seen =
                new HashSet<>(prefs.getStringSet(key, new HashSet()));
        Set<String> newIds = new HashSet<>();
        boolean hasNew = false;
        // Example: seen {1, 2} and gifts 2, 3 (user pick), 4 give newIds {3, 4}, and hasNew is
        // true only because of gift 4. Gifts that are all user picks are recorded as seen without
        // a notification.
        for (Gift gift : (List<Gift>) gifts) {
            String id = Integer.toString(gift.getGiftId());
            if (seen.contains(id)) {
                continue;
            }
            if (!gift.isUserPickGift()) {
                hasNew = true;
            }
            newIds.add(id);
        }
        if (hasNew) {
            loadGiftIcon(appData, pkg);
        }
        // commit writes synchronously; when called from fetchGiftsForPackages, this runs on the io
        // thread.
        if (newIds.size() > 0) {
            seen.addAll(newIds);
            prefs.edit()
                    .putStringSet(key, seen)
                    .commit();
        }
    }
}
