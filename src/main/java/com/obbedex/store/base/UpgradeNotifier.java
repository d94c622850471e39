/*
 * Turns package update data into one upgrade notification and a force-update broadcast.
 * ContextObserver receives an install list and passes it through notifyPackageUpdates to
 * filterChangedPackages, which drops packages whose version code was already notified and records
 * the rest in settings preferences; loadIconThenNotify then loads the launcher icon and
 * showUpgradeNotification groups the packages by app and posts the result with id 1. Separately,
 * fetchAndNotify takes a server list for the installed packages, and sendForceUpdateBroadcast
 * sends index-aligned package, version and tip lists as one broadcast, then posts a refresh event.
 */
package com.obbedex.store.base;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;

import androidx.collection.ArraySet;
import androidx.core.app.NotificationCompat;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.common.collect.ImmutableMap;
import com.obbedex.store.AppContainer;
import com.obbedex.store.R;
import com.obbedex.store.data.AppData;
import com.obbedex.store.data.PkgData;
import com.obbedex.store.data.remote.DisposingObserver;
import com.obbedex.store.util.AppViewUtils;
import com.obbedex.store.util.AccountPrefs;

import app.install.track.InstallTracker;
import org.greenrobot.eventbus.EventBus;
import event.RefreshEvent;
import com.bumptech.glide.Glide;
import app.config.AppRepository;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public abstract class UpgradeNotifier {
    /**
     * Entry from ContextObserver.handleData; the filtering and notifying happen in
     * filterChangedPackages.
     */
    static void notifyPackageUpdates(Context context, AppRepository.InstallList data) {
        filterChangedPackages(context, data);
    }

    /**
     * Called from the Glide listener with the launcher bitmap, or with null when it failed to
     * load.
     */
    static void notifyUpgrade(Context context, List<PkgData> list, Bitmap largeIcon) {
        showUpgradeNotification(context, list, largeIcon);
    }

    /**
     * Subscribes to the upgradeable-app request for packages; each emitted list goes, together
     * with the same packages, to sendForceUpdateBroadcast using the application context.
     */
    public static void fetchAndNotify(StoreApi dataSource, final List<PackageInfo> packages) {
        dataSource.getUpgradeableApps(packages).subscribe(new DisposingObserver() {
            public void handleList(List<AppData> list) {
                // The base observer sees the item first; exceptions from building or sending the
                // broadcast are printed and do not reach the observer.
                super.onNext(list);
                try {
                    sendForceUpdateBroadcast(AppContainer.getApplication(), list, packages);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNext(Object o) {
                handleList((List<AppData>) o);
            }
        });
    }

    public static String badgeKey(String pkgName) {
        return "badge_upgrade@" + pkgName;
    }

    /**
     * Key under which filterChangedPackages stores the last notified version code of a package.
     */
    private static String upgradeKey(String pkgName) {
        return "ntfy_upgrade@" + pkgName;
    }

    private static void postNotification(Context context, Notification notification) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 1 makes each new upgrade notification replace the previous one instead of
        // stacking.
        nm.notify(1, notification);

        // A tracking event tagged ntfy_type upgrade follows each post.
        InstallTracker.sendEvent("发布通知", ImmutableMap.of("ntfy_type", "upgrade"));
    }

    /**
     * Builds five parallel lists with one entry per installed package at the same index and
     * broadcasts them. Server data fills the entries for packages found in datas; every other
     * installed package gets zero versions, version name "0" and empty tips. With no installed
     * packages the intent carries no extras.
     */
    public static void sendForceUpdateBroadcast(Context context, List<AppData> datas, List<PackageInfo> installed) {
        // Starts as every installed package name, deduplicated by the set; a name is removed once
        // matched, so what remains marks the packages still lacking server data.
        Set<String> needUpdatePackages = new ArraySet<>();
        for (PackageInfo pkg : installed) {
            String name = pkg.packageName;
            needUpdatePackages.add(name);
        }

        ArrayList<String> updatePackages = null;
        ArrayList<Integer> forceUpdateVersion = null;
        ArrayList<Integer> remindUpdateVersion = null;
        ArrayList<String> versionName = null;
        ArrayList<String> updateDialogTips = null;

        for (AppData app : datas) {
            List<PkgData> pkgDatas = app.getChannelsPackageInfo();
            if (pkgDatas != null) {
                for (PkgData pkg : pkgDatas) {
                    String packageName = pkg.getPkgName();
                    // Only the first channel package matching an installed name is used; later
                    // matches in other apps or channels are ignored because the name has already
                    // been removed.
                    if (needUpdatePackages.contains(packageName)) {
                        if (updatePackages == null)
                            updatePackages = new ArrayList<>();
                        if(forceUpdateVersion == null)
                            forceUpdateVersion = new ArrayList<>();
                        if (remindUpdateVersion == null) {
                            remindUpdateVersion = new ArrayList<>();
                        }
                        if(versionName == null)
                            versionName = new ArrayList<>();
                        if(updateDialogTips == null){
                            updateDialogTips = new ArrayList<>();
                        }

                        updatePackages.add(packageName);
                        forceUpdateVersion.add(pkg.getForceUpdateVersion());
                        remindUpdateVersion.add(pkg.getRemindUpdateVersion());
                        versionName.add(pkg.getVersionName());
                        String tips = "";
                        // Several tips are joined with @, e.g. [a, b] gives a@b; a null or empty
                        // tip list gives an empty string.
                        if(pkg.getUpdateTips() == null || pkg.getUpdateTips().size() <=0){
                            tips = "";
                        }else {
                            StringBuilder stringBuilder = new StringBuilder();
                            List<String> ups = pkg.getUpdateTips();
                            for(int i = 0;i <ups.size();i ++){
                                if(i != 0){
                                    stringBuilder.append("@");
                                }
                                stringBuilder.append(ups.get(i));
                            }
                            tips = stringBuilder.toString();
                        }
                        updateDialogTips.add(tips);

                        needUpdatePackages.remove(packageName);
                    }
                }
            }
        }

        // Installed packages without server data are reported with empty values.
        if(!needUpdatePackages.isEmpty()){
            Iterator<String> iterator = needUpdatePackages.iterator();
            for(;iterator.hasNext();){
                String packageName = iterator.next();
                if (updatePackages == null) updatePackages = new ArrayList<>();
                if (forceUpdateVersion == null) forceUpdateVersion = new ArrayList<>();
                if (remindUpdateVersion == null) remindUpdateVersion = new ArrayList<>();
                if(versionName == null) versionName = new ArrayList<>();
                if(updateDialogTips == null) updateDialogTips = new ArrayList<>();
                updatePackages.add(packageName);
                forceUpdateVersion.add(0);
                remindUpdateVersion.add(0);
                versionName.add("0");
                updateDialogTips.add("");
            }
        }
        Intent intent = new Intent("com.obbedex.ACTION_NOTIFY_FORCT_UPDATE");
        if (updatePackages != null) {
            intent.putStringArrayListExtra("package", updatePackages);
            intent.putIntegerArrayListExtra("version", forceUpdateVersion);
            intent.putIntegerArrayListExtra("optional_version", remindUpdateVersion);
            intent.putStringArrayListExtra("version_name", versionName);
            intent.putStringArrayListExtra("update_dialog_tips", updateDialogTips);
        }
        // The broadcast is sent even when no package matched, and the refresh event with code 4
        // follows it in every case.
        context.sendBroadcast(intent);
        EventBus.getDefault().post(new RefreshEvent(4));
    }

    /**
     * Removes packages whose stored version code equals the current one, stores the current code
     * for the rest, and goes on to the notification only if at least one package is left. Keys are
     * written before any notification is shown, so a package is not notified again for the same
     * version even if the later steps fail.
     */
    private static void filterChangedPackages(Context context, AppRepository.InstallList data) {
        int count = (data.pkgs == null ? 0 : data.pkgs.size());
        if (count > 0) {
            // Works on a copy so removing entries leaves data.pkgs unchanged.
            List<PkgData> list = new ArrayList<>(data.pkgs);
            SharedPreferences sp = AccountPrefs.getSettingsPrefs(AppContainer.getApplication());
            SharedPreferences.Editor editor = sp.edit();
            for (Iterator<PkgData> iter = list.iterator(); iter.hasNext(); ) {
                PkgData pkg = iter.next();
                String key = upgradeKey(pkg.getPkgName());
                int sharedVersionCode = sp.getInt(key, 0);
                int currentVersionCode = pkg.getVersionCode();

                // Skip versions that were already notified.
                if (sharedVersionCode > 0 && sharedVersionCode == currentVersionCode) {
                    iter.remove();
                    --count;
                } else {
                    editor.putInt(key, currentVersionCode);
                }
            }
            // commit writes synchronously, before the icon load starts.
            editor.commit();
            if (count < 1) {
                return;
            }
            loadIconThenNotify(context, list);
        }
    }

    /**
     * Collects each distinct non-null AppData of the packages and hands them to NotificationHelper
     * with autoChange true; the callback posts the finished notification.
     */
    private static void showUpgradeNotification(final Context context, List<PkgData> list, Bitmap largeIcon) {
        if (context == null) {
            return;
        }
        List<AppData> datas = new ArrayList<>(list.size());
        for (PkgData pkg : list) {
            AppData data = pkg.getAppData();
            // contains relies on AppData equality, so packages sharing one app produce a single
            // entry.
            if (data != null && !datas.contains(data)) {
                datas.add(data);
            }
        }
        NotificationCompat.Builder builder = NotificationHelper.createBuilder(context);
        final Context finalContext = context.getApplicationContext();

        NotificationHelper.showUpgradeNotification(finalContext, builder, datas, largeIcon, true, new NotificationHelper.NotificationCallback() {
            @Override
            public void onNotification(Notification notification) {
                postNotification(finalContext, notification);
            }
        });
    }

    /**
     * Loads the launcher icon as a bitmap at the default icon size and continues to notifyUpgrade
     * with it, or with null when loading fails. Both listener methods return false, so Glide still
     * completes its own target; the future returned by submit is not waited on.
     */
    private static void loadIconThenNotify(final Context context, final List<PkgData> list) {
        Glide
                .with(AppContainer.getApplication())
                .asBitmap()
                .load(R.mipmap.ic_launcher)
                .listener(new RequestListener<Bitmap>() {
                    public boolean handleBitmap(Bitmap bm, Object model, Target<Bitmap> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                        notifyUpgrade(context, list, bm);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                        return handleBitmap(resource, model, target, dataSource, isFirstResource);
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        notifyUpgrade(context, list, null);
                        return false;
                    }
                })
                .submit(AppViewUtils.defaultIconSize, AppViewUtils.defaultIconSize);
    }

    /**
     * Observer base that keeps only the application context and turns each non-null install list
     * into upgrade notifications through handleData.
     */
    public abstract static class ContextObserver extends DisposingObserver {
        Context appContext;
        public ContextObserver(Context context) {
            super();
            appContext = context.getApplicationContext();
        }

        public void handleData(AppRepository.InstallList data) {
            // The base observer receives the data first; a null list is passed to it but goes no
            // further.
            super.onNext(data);
            if (data != null) {
                notifyPackageUpdates(appContext, data);
            }
        }

        @Override
        public void onError(Throwable e) {
            // Errors end here without calling the base onError, so a failing source produces no
            // notification and no report.
            return;
        }

        @Override
        public void onComplete() {
            super.onComplete();
        }
    }
}
