/*
 * LogInfo for the user-info screen: the detail call entry comes from the wrapped fragment through
 * UserinfoFragment.getCallEntry, while the app call entry and detail id fall back to LogDefaults,
 * with this adapter as argument.
 */
package com.obbedex.store.user;

import com.obbedex.store.user.login.LogDefaults;
import com.obbedex.store.user.login.LogInfo;

public final class UserinfoLoginAdapter implements LogInfo {
    public final UserinfoFragment fragment;

    public UserinfoLoginAdapter(UserinfoFragment fragment) {
        this.fragment=fragment;
    }

    @Override
    public String getLogAppCallEntry() {
        return LogDefaults.getDefaultAppCallEntry(this);
    }

    @Override
    public final String getLogDetailCallEntry() {
        return UserinfoFragment.getCallEntry(fragment);
    }

    @Override
    public String getLogDetailId() {
        return LogDefaults.getDefaultDetailId(this);
    }
}
