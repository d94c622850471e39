/*
 * Wraps one detail call entry string as a LogInfo. The detail entry returns the stored string,
 * while the app call entry and detail id come from LogDefaults, given this instance.
 */
package com.obbedex.store.util;

import com.obbedex.store.user.login.LogDefaults;
import com.obbedex.store.user.login.LogInfo;

public final class LogEntryAdapter implements LogInfo {
    public final String detailCallEntry;

    public LogEntryAdapter(String detailCallEntry) {
        this.detailCallEntry = detailCallEntry;
    }

    @Override
    public String getLogAppCallEntry() {
        return LogDefaults.getDefaultAppCallEntry(this);
    }

    @Override
    public final String getLogDetailCallEntry() {
        return this.detailCallEntry;
    }

    @Override
    public String getLogDetailId() {
        return LogDefaults.getDefaultDetailId(this);
    }
}
