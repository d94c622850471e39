/*
 * Supplies log labels for mini-app screens: the detail entry is the current title held by
 * MiniAppManager2, while the app entry and detail id come from LogDefaults.
 */
package com.obbedex.store.miniapp;

import com.obbedex.store.user.login.LogDefaults;
import com.obbedex.store.user.login.LogInfo;

public final class MiniAppLogInfo implements LogInfo {
    @Override
    public String getLogAppCallEntry() {
        return LogDefaults.getDefaultAppCallEntry(this);
    }

    @Override
    public final String getLogDetailCallEntry() {
        return MiniAppManager2.INSTANCE.getTitle();
    }

    @Override
    public String getLogDetailId() {
        return LogDefaults.getDefaultDetailId(this);
    }
}
