/*
 * Robolectric test of UpdateFragment reacting to an app that was updated outside the update tab.
 * It reuses DownLoadFragmentTest's helpers to clear the cache and show the fragment, and puts one
 * installed app into the cache's update list. It then marks the app updated through CacheService,
 * reloads the page and expects an empty list.
 */
package com.obbedex.store.appmanager;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;
import com.obbedex.store.R;
import com.obbedex.store.Start;
import com.obbedex.store.appmanager.update.UpdateFragment;
import com.obbedex.store.services.Cache.Cache;
import com.obbedex.store.services.CacheService;
import com.obbedex.store.services.bean.AppInfo;
import com.obbedex.store.utils.Utils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The update tab lists the installed apps that have an update. */
@RunWith(RobolectricTestRunner.class)
public class UpdateFragmentTest {
    @Test
    public void anAppUpdatedElsewhereLeavesTheList() throws Exception {
        Cache cache = DownLoadFragmentTest.freshCache();
        AppInfo app = new AppInfo();
        app.setPackageName("com.example.old");
        app.setName("Old");
        // The installed map is keyed by the package name after Utils.toHashString.
        cache.getInstalledApps().put(Utils.toHashString(app.getPackageName()), app);
        cache.addUpdateApp(app);
        UpdateFragment page = UpdateFragment.createInstance();
        RecyclerView list = DownLoadFragmentTest.show(page).findViewById(R.id.recycler_view);
        // One row before the update.
        assertEquals(1, list.getChildCount());
        CacheService.getInstance().markUpdated(app.getPackageName()); // as the force-update service does
        // The page is reloaded explicitly before the check, not left to refresh by itself.
        page.reloadData(); // as the update check does when it completes
        Start.idle(500);
        assertEquals(0, list.getChildCount());
    }
}
