package event;

import com.obbedex.store.data.SystemAppInfo;

/**
 * Posted when the store itself has a forced update; the main screen shows the update dialog.
 */
public class ForceUpdateEvent {
    private SystemAppInfo appInfo;

    public SystemAppInfo getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(SystemAppInfo appInfo) {
        this.appInfo = appInfo;
    }
}
