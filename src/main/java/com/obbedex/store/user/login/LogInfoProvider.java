/*
 * A LogInfo whose detail call entry is LoginProvider's tag; the other two overrides return the
 * same LogDefaults values that the interface defaults would.
 */
package com.obbedex.store.user.login;

public final class LogInfoProvider implements LogInfo {
    @Override
    public final String getLogDetailCallEntry() {
        return LoginProvider.getTag();
    }

    @Override
    public String getLogAppCallEntry() {
        return LogDefaults.getDefaultAppCallEntry(this);
    }

    @Override
    public String getLogDetailId() {
        return LogDefaults.getDefaultDetailId(this);
    }
}
