/*
 * Connects the app management view to the store model. loadData subscribes to the model's
 * package-state stream and passes each snapshot's three lists to the view on the main thread, and
 * onDestroy ends that subscription.
 */
package com.obbedex.store.user.management;

import app.config.AppStoreModel;
import app.login.PackageTracker;

import com.obbedex.store.data.PkgData;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * Follows the store's package lists: local downloads, the update queue and the shared installs,
 * in that order, as the view's three sections.
 */
public class AppManagePresenter implements AppManageContract.Presenter {
    AppManageContract.View view;
    AppStoreModel dataManager;
    Disposable disposable;

    public AppManagePresenter(AppManageContract.View view, AppStoreModel dataManager) {
        this.view = view;
        this.dataManager = dataManager;
    }

    @Override
    public void loadData() {
        // Each emitted snapshot redraws all three sections at once. The subscription is kept in
        // the field so onDestroy can dispose it.
        disposable = dataManager.observeAppList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PackageTracker.StateSnapshot>() {
                    @Override
                    public void accept(PackageTracker.StateSnapshot snapshot) {
                        view.showAppLists(snapshot.uniqueLocal, snapshot.uniqueQueue, snapshot.sharedCopy);
                    }
                });
    }

    @Override
    public void removeItem(PkgData pkgData) {
        // This only asks the model to remove the package; the view is not touched here.
        dataManager.requestRemove(pkgData);
    }

    @Override
    public void onDestroy() {
        // The null check covers onDestroy before loadData, and clearing the field makes a repeated
        // onDestroy do nothing.
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }
}
