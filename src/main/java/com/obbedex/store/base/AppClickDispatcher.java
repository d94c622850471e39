/*
 * Routes a click on an app entry to one hook per app state, chosen by the status code that
 * AppViewUtils derives from the package and app data. Subclasses override the hooks they need. By
 * default, the download and install states only ask the store config to recheck whether the
 * package is installed, the two appointment states do nothing, and the installed state launches
 * the app. The varargs given to onClick reach the chosen hook unchanged.
 */
package com.obbedex.store.base;

import android.content.Intent;

import com.obbedex.store.StoreManager;
import com.obbedex.store.data.AppData;
import com.obbedex.store.data.PkgData;
import com.obbedex.store.util.AppViewUtils;

public abstract class AppClickDispatcher {
  /**
   * Codes 3 and 9 share one hook, as do 4 and 5, and any code not listed, such as 10 or 11, is
   * ignored. Whatever a hook throws is caught and printed, so a failing hook never reaches the
   * click caller.
   */
  public void onClick(PkgData pkgData, AppData appData, Object... args) {
    try {
      switch (AppViewUtils.getStatusCode(pkgData, appData)) {
        case 1:
          onClickAppointable(pkgData, appData, args);
          return;
        case 2:
          onClickAppointed(pkgData, appData, args);
          return;
        case 3:
        case 9:
          onClickDownloadable(pkgData, appData, args);
          return;
        case 4:
        case 5:
          onClickDownloading(pkgData, appData, args);
          return;
        case 6:
          onClickDownloadPaused(pkgData, appData, args);
          return;
        case 7:
          onClickDownloadFailed(pkgData, appData, args);
          return;
        case 8:
          onClickInstallable(pkgData, appData, args);
          return;
        case 12:
          onClickInstallFailed(pkgData, appData, args);
          return;
        case 13:
          onClickInstalled(pkgData, appData, args);
          return;
        default:
          return;
      }
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  public void onClickAppointable(PkgData pkgData, AppData appData, Object... args) {
  }

  public void onClickAppointed(PkgData pkgData, AppData appData, Object... args) {
  }

  public void onClickDownloadFailed(PkgData pkgData, AppData appData, Object... args) {
    StoreManager.getConfigInfo().checkInstalled(pkgData);
  }

  public void onClickDownloadPaused(PkgData pkgData, AppData appData, Object... args) {
    StoreManager.getConfigInfo().checkInstalled(pkgData);
  }

  public void onClickDownloadable(PkgData pkgData, AppData appData, Object... args) {
    StoreManager.getConfigInfo().checkInstalled(pkgData);
  }

  public void onClickDownloading(PkgData pkgData, AppData appData, Object... args) {
    StoreManager.getConfigInfo().checkInstalled(pkgData);
  }

  public void onClickInstallFailed(PkgData pkgData, AppData appData, Object... args) {
    StoreManager.getConfigInfo().checkInstalled(pkgData);
  }

  public void onClickInstallable(PkgData pkgData, AppData appData, Object... args) {
    StoreManager.getConfigInfo().checkInstalled(pkgData);
  }

  public void onClickInstalled(PkgData pkgData, AppData appData, Object... args) {
    // Nothing is started when no launch intent can be built for the package name.
    Intent loadLauncher = AppDetailNavigator.createLaunchIntent(pkgData.getPkgName());
    if (loadLauncher != null) {
      StoreManager.getApplication().startActivity(loadLauncher);
    }
  }
}
