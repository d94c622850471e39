package event;

import android.content.SharedPreferences;

import com.obbedex.store.StoreManager;
import com.obbedex.store.base.UpgradeNotifier;
import com.obbedex.store.data.PkgData;
import com.obbedex.store.util.AccountPrefs;

import org.greenrobot.eventbus.EventBus;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Badge refresh event, and the process-wide badge counts it refreshes.
 * The type is a bit set: 1 recounts the user's unread released appointments, 2 the unread
 * downloads, 4 the unread upgrades (6 and 7 combine them). AppStoreModel passes every such event
 * to dispatch, which recounts and then posts 8 (management badge, TopBar and the management
 * page's tab bars) and 16 (user badge).
 */
public class RefreshEvent {
    public static final int TYPE_USER = 1;
    public static final int TYPE_DOWNLOAD = 2;
    public static final int TYPE_VERSION = 4;
    public static final int TYPE_REFRESH = TYPE_USER | TYPE_DOWNLOAD | TYPE_VERSION;
    public static final int TYPE_MANAGEMENT_BADGE = 8;
    public static final int TYPE_USER_BADGE = 16;

    /** Unread downloads plus unread upgrades, shown on the management badge. */
    public static volatile int managementCount;
    /** Unread released appointments, added to the management badge unless userHidden. */
    public static volatile int userCount;
    public static volatile int downloadNoticeCount;
    public static volatile int versionNoticeCount;
    /** Counts for the management page's download (top) and upgrade (bottom) tab bars. */
    public static volatile int topCount;
    public static volatile int bottomCount;
    public static volatile boolean topNotified;
    public static volatile boolean bottomNotified;
    /** Set while the management page shows: its badge is then hidden. */
    public static volatile boolean managementHidden;
    public static volatile boolean userHidden;
    /** Set while the management page shows that list: its new entries count as read. */
    public static volatile boolean watchingDownload;
    public static volatile boolean watchingVersion;

    private static final Set<String> unreadApps = new HashSet<>();
    /** Types to recount with the next dispatch besides the event's own (-1: all). */
    private static int refreshType;

    public final int type;

    public RefreshEvent(int type) {
        this.type = type;
    }

    public static void post(RefreshEvent event) {
        EventBus.getDefault().post(event);
    }

    public static synchronized void setRefreshType(int type) {
        refreshType = type;
    }

    /** A package's state changed: downloads and upgrades are recounted. */
    public static void notifyPkgChanged(String pkgName) {
        post(new RefreshEvent(TYPE_DOWNLOAD | TYPE_VERSION));
    }

    public static synchronized void markUnread(int appId) {
        unreadApps.add(String.valueOf(appId));
    }

    /** Unread released appointments (the user badge). */
    public static synchronized int getCount() {
        return unreadApps.size();
    }

    /** Logout: the user's unread marks are dropped and the badges recounted. */
    public static void reset() {
        synchronized (RefreshEvent.class) {
            unreadApps.clear();
            userCount = 0;
        }
        post(new RefreshEvent(TYPE_REFRESH));
    }

    /** Drops all counts and flags of the process. */
    public static synchronized void clear() {
        unreadApps.clear();
        refreshType = 0;
        managementCount = userCount = downloadNoticeCount = versionNoticeCount = topCount = bottomCount = 0;
        topNotified = bottomNotified = managementHidden = userHidden = watchingDownload = watchingVersion = false;
    }

    /** Recounts what the event's type names, then posts the badge events. */
    public static void dispatch(RefreshEvent event) {
        int type;
        synchronized (RefreshEvent.class) {
            type = event.type | refreshType;
            refreshType = 0;
        }
        SharedPreferences prefs = AccountPrefs.getSettingsPrefs(StoreManager.getApplication());
        if ((type & TYPE_USER) != 0) {
            Set<String> unread = prefs.getStringSet("unread_released_apps", null);
            synchronized (RefreshEvent.class) {
                unreadApps.clear();
                if (unread != null) {
                    unreadApps.addAll(unread);
                }
                userCount = unreadApps.size();
            }
        }
        if ((type & (TYPE_DOWNLOAD | TYPE_VERSION)) != 0) {
            Set<String> readDownloads = prefs.getStringSet("read_download", null);
            int downloads = 0;
            int versions = 0;
            List pkgs = StoreManager.getConfigInfo().getPkgDataList();
            if (pkgs != null) {
                for (Object o : pkgs) {
                    PkgData pkgData = (PkgData) o;
                    String pkgName = pkgData.getPkgName();
                    if (pkgData.getDownloadId() > 0 && !pkgData.isInstalled()
                            && (readDownloads == null || !readDownloads.contains(pkgName))) {
                        downloads++;
                    }
                    if (pkgData.isUpgradeable()
                            && prefs.getInt(UpgradeNotifier.badgeKey(pkgName), 0) < pkgData.getVersionCode()) {
                        versions++;
                    }
                }
            }
            if ((type & TYPE_DOWNLOAD) != 0) {
                downloadNoticeCount = watchingDownload ? 0 : downloads;
            }
            if ((type & TYPE_VERSION) != 0) {
                versionNoticeCount = watchingVersion ? 0 : versions;
            }
        }
        topCount = downloadNoticeCount;
        bottomCount = versionNoticeCount;
        topNotified = topNotified || topCount > 0;
        bottomNotified = bottomNotified || bottomCount > 0;
        managementCount = downloadNoticeCount + versionNoticeCount;
        post(new RefreshEvent(TYPE_MANAGEMENT_BADGE));
        if ((type & TYPE_USER) != 0) {
            post(new RefreshEvent(TYPE_USER_BADGE));
        }
    }
}
