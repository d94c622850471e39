/*
 * Fetches the logged-in user's appointment list and, when asked, posts one notification for apps
 * not yet announced to that user. fetchAppointments hands each emitted list to
 * buildReleaseNotifications. That method decides what to announce from per-user id sets in the
 * settings SharedPreferences, then loads an icon through Glide. The Glide callbacks reach
 * postNotification either directly or through postFallbackNotification. The same preference file
 * also keeps the unread set of released apps, which is broadcast through a RefreshEvent.
 */
package com.obbedex.store.base;

import io.reactivex.Observable;

import com.obbedex.store.AppContainer;
import com.obbedex.store.R;
import com.obbedex.store.data.AppData;
import com.obbedex.store.data.UserProfile;
import com.obbedex.store.util.AppViewUtils;
import com.obbedex.store.util.AccountPrefs;

import org.greenrobot.eventbus.EventBus;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.TextUtils;

import app.config.AppStoreModel;
import app.login.LoginProvider;
import app.install.track.InstallTracker;

import com.bumptech.glide.load.engine.GlideException;
import com.google.common.collect.ImmutableMap;

import event.RefreshEvent;
import com.bumptech.glide.Glide;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class ReleaseNotifier {

    /**
     * Package-level wrapper that the anonymous Glide listeners call to reach the private posting
     * method.
     */
    static void notifyWithBitmap(Context context, List<AppData> list, Bitmap bitmap, boolean isTestOnly) {
        postNotification(context, list, bitmap, isTestOnly);
    }

    static void notifyWithDefaultIcon(Context context, List<AppData> list, boolean isTestOnly) {
        postFallbackNotification(context, list, isTestOnly);
    }

    /**
     * Emits nothing when there is no repository or no logged-in user. Otherwise it requests
     * `count` items from offset 0, and the notification side effect runs on
     * AppStoreModel.workerScheduler only when `notify` is true.
     */
    public static Observable fetchAppointments(final int count, final boolean notify) {
        StoreApi repository = AppContainer.getRepository();
        final LoginProvider am = AppContainer.getAppStatusManager();
        final boolean loggedIn = am != null && am.isLoggedIn();
        return (repository != null && loggedIn) ? repository.getMyAppointments(0, count).observeOn(AppStoreModel.workerScheduler).doOnNext(appointments -> notifyIfEnabled(notify, (List)appointments)) : Observable.empty();
    }

    private static void notifyIfEnabled(final boolean enabled, final List list) {
        if (enabled) {
            buildReleaseNotifications(list);
        }
    }

    /**
     * Caps the number of announcements at five: a list of 8 gives min 5, and a list of 3 gives min
     * 3. A null or empty list, or a missing application, profile or status manager, returns
     * without writing preferences.
     */
    private static void buildReleaseNotifications(final List<AppData> list) {
        int min;
        if (list != null) {
            min = list.size();
        } else {
            min = 0;
        }
        if (min > 5) {
            min = 5;
        }
        final Context application = AppContainer.getApplication();
        if (min != 0 && application != null) {
            final LoginProvider am = AppContainer.getAppStatusManager();
            if (am == null) {
                return;
            }
            final UserProfile userProfile = am.getProfile();
            if (userProfile == null) {
                return;
            }
            // If the platform id differs from the user id, flags stored under the platform id are
            // also checked so already announced apps are not repeated.
            final String oldUid = String.valueOf(userProfile.getPlatformUserId());
            final String uid = String.valueOf(userProfile.getUserId());
            final SharedPreferences prefs = AccountPrefs.getSettingsPrefs(application);
            final SharedPreferences.Editor edit = prefs.edit();
            // Flags stored under the old account id are consulted only once after the id changed
            boolean migrating = oldUid != null && !oldUid.isEmpty() && !oldUid.equals(uid);
            // The marker is only staged in the editor and takes effect with the final apply, so
            // migration lookups run once per new id.
            if (migrating) {
                final String migrateKey = "notify_release_migrate_" + uid;
                if (prefs.getBoolean(migrateKey, false)) {
                    migrating = false;
                } else {
                    edit.putBoolean(migrateKey, true);
                }
            }
            final String releaseKey = "notify_release_app_" + uid;
            final String testKey = "notify_test_app_" + uid;
            // The sets returned by SharedPreferences are only read; new ids go into separate
            // HashSets that are merged with them before writing.
            final Set<String> notifiedRelease = prefs.getStringSet(releaseKey, null);
            final Set<String> newRelease = new HashSet<String>(0);
            final Set<String> notifiedTest = prefs.getStringSet(testKey, null);
            final Set<String> newTest = new HashSet<String>(0);
            final Set<String> readReleased = prefs.getStringSet("read_released_apps", null);
            final Set<String> unreadReleased = prefs.getStringSet("unread_released_apps", null);
            final Set<String> newUnread = new HashSet<String>(0);
            final List<AppData> releaseApps = new ArrayList<AppData>(min);
            final List<AppData> testApps = new ArrayList<AppData>(min);
            // The whole list is scanned even after the cap is reached, so unread marking covers
            // every app, not just the announced ones.
            for (final AppData appData : list) {
                final int appId = appData.getAppId();
                final String id = String.valueOf(appId);
                // A type-three app is handled as a test app, a type-two app is ignored, and every
                // other app is handled as a release.
                if (appData.isCreateTypeThree()) {
                    boolean notified;
                    if (notifiedTest != null && notifiedTest.contains(id)) {
                        notified = true;
                    }
                    else {
                        notified = false;
                    }
                    if (!notified && migrating) {
                        notified = prefs.getBoolean(AccountPrefs.getTestAccountKey(oldUid, appId), false);
                        // An app found flagged under the old id is recorded under the new key but
                        // not announced again.
                        if (notified) {
                            newTest.add(id);
                        }
                    }
                    // At most five apps are announced per run; the rest stay unrecorded for a later run.
                    if (!notified && releaseApps.size() + testApps.size() < min) {
                        newTest.add(id);
                        testApps.add(appData);
                    }
                }
                else if (!appData.isCreateTypeTwo()) {
                    boolean notified;
                    if (notifiedRelease != null && notifiedRelease.contains(id)) {
                        notified = true;
                    }
                    else {
                        notified = false;
                    }
                    if (!notified && migrating) {
                        notified = prefs.getBoolean(AccountPrefs.getNmaAccountKey(oldUid, appId), false);
                        if (notified) {
                            newRelease.add(id);
                        }
                    }
                    if (!notified && releaseApps.size() + testApps.size() < min) {
                        newRelease.add(id);
                        releaseApps.add(appData);
                    }
                    // Unread marking is independent of the cap and of the notified state: each
                    // release-type app missing from the read set is marked again on every run.
                    if (readReleased == null || !readReleased.contains(id)) {
                        RefreshEvent.markUnread(appId);
                        newUnread.add(id);
                    }
                }
            }
            // Old ids are merged so the stored set only grows, and it is rewritten only when a new
            // id was added.
            if (!newRelease.isEmpty()) {
                if (notifiedRelease != null) {
                    newRelease.addAll(notifiedRelease);
                }
                edit.putStringSet(releaseKey, newRelease);
            }
            if (!newTest.isEmpty()) {
                if (notifiedTest != null) {
                    newTest.addAll(notifiedTest);
                }
                edit.putStringSet(testKey, newTest);
            }
            if (!newUnread.isEmpty()) {
                if (unreadReleased != null) {
                    newUnread.addAll(unreadReleased);
                }
                edit.putStringSet("unread_released_apps", newUnread);
                EventBus.getDefault().post(new RefreshEvent(1));
            }
            if (!releaseApps.isEmpty() || !testApps.isEmpty()) {
                // testOnly is true only when no release app is announced; test apps are appended
                // after release apps in the combined list.
                final boolean testOnly = releaseApps.isEmpty();
                releaseApps.addAll(testApps);
                String iconUrl;
                // A single announced app uses its own icon. With two or more, iconUrl stays null
                // and the launcher icon is used instead.
                if (releaseApps.size() == 1) {
                    iconUrl = releaseApps.get(0).getIcon();
                }
                else {
                    iconUrl = null;
                }
                if (!TextUtils.isEmpty((CharSequence)iconUrl)) {
                    Glide.with(application).asBitmap().load(iconUrl).addListener(new RequestListener<Bitmap>() {
                        // Helper that both callbacks share; returning false lets Glide continue
                        // its normal result handling.
                        public boolean onBitmapReady(final Bitmap bitmap, final Object o, final Target<Bitmap> target, final DataSource dataSource, final boolean b) {
                            ReleaseNotifier.notifyWithBitmap(application, releaseApps, bitmap, testOnly);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(final Bitmap o, final Object o2, final Target<Bitmap> target, final DataSource dataSource, final boolean b) {
                            return onBitmapReady(o, o2, target, dataSource, b);
                        }

                        @Override
                        public boolean onLoadFailed(final GlideException ex, final Object o, final Target<Bitmap> target, final boolean b) {
                            // A failed icon load still posts the notification, using the launcher
                            // icon route.
                            ReleaseNotifier.notifyWithDefaultIcon(application, releaseApps, testOnly);
                            return false;
                        }
                    }).submit(AppViewUtils.defaultIconSize, AppViewUtils.defaultIconSize);
                }
                else {
                    postFallbackNotification(application, releaseApps, testOnly);
                }
                // The event, whose name is an escaped literal, is sent once per run that announces
                // something, without waiting for the asynchronous icon load.
                InstallTracker.sendEvent("\u53d1\u5e03\u901a\u77e5", ImmutableMap.of("ntfy_type", "release"));
            }
            // Runs on every non-empty path, committing the id sets and migration marker
            // asynchronously even when no notification is posted.
            edit.apply();
        }
    }

    /**
     * A null context posts nothing. Build or posting failures are printed and swallowed, and the
     * notification id comes from NotificationHelper.nextCycle().
     */
    private static void postNotification(final Context context, final List<AppData> list, final Bitmap bitmap, final boolean b) {
        if (context == null) {
            return;
        }
        try {
            final Notification notification = NotificationHelper.buildReleaseNotification(context, NotificationHelper.createBuilder(context), list, bitmap, AppContainer.isForeground(), b).build();
            ((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NotificationHelper.nextCycle(), notification);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Loads the launcher mipmap through the application context. If even that fails, the
     * notification is posted with a null bitmap.
     */
    private static void postFallbackNotification(final Context c, final List<AppData> list, final boolean flag) {
        Glide.with(AppContainer.getApplication()).asBitmap().load(R.mipmap.ic_launcher).addListener(new RequestListener<Bitmap>() {
            public boolean onBitmapReady(final Bitmap bitmap, final Object o, final Target<Bitmap> target, final DataSource dataSource, final boolean b) {
                ReleaseNotifier.notifyWithBitmap(c, list, bitmap, flag);
                return false;
            }

            @Override
            public boolean onResourceReady(final Bitmap o, final Object o2, final Target<Bitmap> target, final DataSource dataSource, final boolean b) {
                return onBitmapReady(o, o2, target, dataSource, b);
            }

            @Override
            public boolean onLoadFailed(final GlideException ex, final Object o, final Target<Bitmap> target, final boolean b) {
                ReleaseNotifier.notifyWithBitmap(c, list, null, flag);
                return false;
            }
        }).submit(AppViewUtils.defaultIconSize, AppViewUtils.defaultIconSize);
    }
}
