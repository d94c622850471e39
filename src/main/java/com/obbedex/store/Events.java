/*
 * Plain event objects, each holding one field set in its constructor: a tab index to switch to, an
 * AppInfo whose download is starting or whose download status changed, and an app id that has been
 * set up.
 */
package com.obbedex.store;

import com.obbedex.store.services.bean.AppInfo;

public class Events {

    public static class ChangeTabEvent {
        public int tabIndex;
        public ChangeTabEvent(int index) {
            tabIndex = index;
        }
    }

    public static class BeginDownloadEvent {
        public AppInfo appInfo;
        public BeginDownloadEvent(AppInfo appInfo) {
            this.appInfo = appInfo;
        }
    }

    public static class DownloadStatusChanged {
        public AppInfo appInfo;
        public DownloadStatusChanged(AppInfo appInfo) {
            this.appInfo = appInfo;
        }
    }

    /**
     * appId is package-private, so only com.obbedex.store classes can read it.
     */
    public static class AppIdInitialized {
        String appId;
        public AppIdInitialized(String appId) {
            this.appId = appId;
        }
    }

}
