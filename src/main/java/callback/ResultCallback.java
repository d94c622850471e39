package callback;

import com.obbedex.store.user.login.LogDefaults;
import com.obbedex.store.user.login.LogInfo;
import com.obbedex.store.user.userCenter.UserCenterDialog;

/**
 * Logging context for logins started from the user center dialog. Only the detail call entry is
 * the dialog's own; the app entry and detail id use the LogInfo defaults.
 */
public final class ResultCallback implements LogInfo {

    @Override
    public String getLogAppCallEntry() {
        return LogDefaults.getDefaultAppCallEntry(this);
    }

    @Override
    public String getLogDetailCallEntry() {
        return UserCenterDialog.getDialogTitle();
    }

    @Override
    public String getLogDetailId() {
        return LogDefaults.getDefaultDetailId(this);
    }
}
