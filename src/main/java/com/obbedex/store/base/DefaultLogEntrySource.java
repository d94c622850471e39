package com.obbedex.store.base;

import com.obbedex.store.user.login.LogDefaults;
import com.obbedex.store.user.login.LogInfo;

/**
 * The app-call entry and detail id come from LogDefaults, which receives this object. The detail
 * call entry comes from AppDetailNavigator.
 */
public final class DefaultLogEntrySource implements LogInfo {
    @Override // com.obbedex.store.user.login.LogInfo
    public String getLogAppCallEntry() {
        return LogDefaults.getDefaultAppCallEntry(this);
    }

    @Override // com.obbedex.store.user.login.LogInfo
    public final String getLogDetailCallEntry() {
        return AppDetailNavigator.getLoginText();
    }

    @Override // com.obbedex.store.user.login.LogInfo
    public String getLogDetailId() {
        return LogDefaults.getDefaultDetailId(this);
    }
}
