package com.obbedex.store;

import com.obbedex.store.data.PkgData;

import org.greenrobot.eventbus.EventBus;

/**
 * Tells the views that a package entered a new state: the PkgData itself is posted on the
 * EventBus, where the app buttons and lists subscribe to it.
 */
public class PkgStateNotifier {
    private static final PkgStateNotifier instance = new PkgStateNotifier();

    public static PkgStateNotifier getInstance() {
        return instance;
    }

    public void notifyStateChanged(PkgData pkgData) {
        EventBus.getDefault().post(pkgData);
    }
}
