/*
 * Contract for starting downloads of the apps picked on the first-launch recommendation screen.
 */
package app.recommend;

import com.obbedex.store.data.AppData;

import java.util.List;

public interface FirstLaunchPresenter {

    void recommendApps(List<AppData> apps, List<AppData> allApps, boolean selectAll);
}
