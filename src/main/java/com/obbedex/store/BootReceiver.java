/*
 * Runs the store's start-up work once, when the device finishes booting or the store's launch
 * action arrives. It moves a pending feature flag into the store settings and collects the visible
 * installed packages. It then starts observing the store config state and fetches gifts for those
 * packages. A static flag limits this work to the first such broadcast in the process.
 */
package com.obbedex.store;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.apk.AppLog;
import app.config.AppRepository;
import com.obbedex.store.base.UpgradeNotifier;
import com.obbedex.store.util.GiftNotifier;
import com.obbedex.store.util.PackageUtils;
import flags.FeatureFlags;

import io.reactivex.disposables.Disposable;

import java.util.List;

public class BootReceiver extends BroadcastReceiver {
    private static boolean isBootCompleted;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        AppLog.logDebug("[wtf] store-boot-receiver onReceive action: " + action + " isBootCompleted? " + isBootCompleted);
        if ("android.intent.action.BOOT_COMPLETED".equals(action) || "com.obbedex.store.action.LAUNCH".equals(action)) {
            // Only the first boot or launch broadcast is handled
            if (isBootCompleted) {
                return;
            }
            isBootCompleted = true;
            // The flag is cleared before StoreSettings is marked, so the pending marker moves from
            // FeatureFlags into the store settings rather than being copied.
            if (FeatureFlags.isPending()) {
                FeatureFlags.clearPending();
                StoreSettings.getInstance().setPending(true);
            }
            List list = PackageUtils.getVisibleInstalledPackages(context.getPackageManager());
            loadStoreData();
            GiftNotifier.fetchGiftsForPackages(list);
        }
    }

    private static class BootStatusObserver extends UpgradeNotifier.ContextObserver {
        Disposable disposable;

        public BootStatusObserver(Context context) {
            super(context);
        }

        @Override
        public void handleData(AppRepository.InstallList stateSnapshot) {
            super.handleData(stateSnapshot);
            // The field is null if data arrives before onSubscribe has run; in that case nothing
            // is disposed and the subscription stays open.
            Disposable disposable = this.disposable;
            if (disposable != null) {
                // Disposing after the first snapshot means this observer handles a single
                // InstallList and then stops receiving updates.
                disposable.dispose();
            }
        }

        @Override
        public void onNext(Object o) {
            // Each item is cast to InstallList, so an item of any other type throws
            // ClassCastException.
            handleData((AppRepository.InstallList) o);
        }

        @Override
        public void onSubscribe(Disposable disposable) {
            super.onSubscribe(disposable);
            this.disposable = disposable;
        }
    }

    void loadStoreData() {
        // The observer is built with the application context from StoreManager, not with the
        // receiver's short-lived context.
        StoreManager.getConfigInfo().observeState().subscribe(new BootStatusObserver(StoreManager.getApplication()));
    }
}
