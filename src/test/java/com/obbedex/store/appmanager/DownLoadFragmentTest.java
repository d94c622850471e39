/*
 * Robolectric tests of DownLoadFragment's list of downloads and installed apps. Each test clears
 * the CacheService singleton with freshCache, registers downloads with downloading and shows the
 * fragment in a bare FragmentActivity with show. It then fires cache events and compares rows, the
 * list's text from top to bottom. UpdateFragmentTest reuses freshCache and show.
 */
package com.obbedex.store.appmanager;

import static org.junit.Assert.assertEquals;

import android.view.View;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.obbedex.store.R;
import com.obbedex.store.Start;
import com.obbedex.store.appmanager.download.DownLoadFragment;
import com.obbedex.store.services.Cache.Cache;
import com.obbedex.store.services.Cache.DowloadObserver;
import com.obbedex.store.services.CacheService;
import com.obbedex.store.services.bean.AppInfo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The download manager tab lists the downloads under way and, under its own header, the apps they installed. */
@RunWith(RobolectricTestRunner.class)
public class DownLoadFragmentTest {
    @Test
    public void firstInstalledAppMovesUnderTheDoneHeader() throws Exception {
        Cache cache = freshCache();
        AppInfo first = downloading(cache, "com.example.first", "First"), second = downloading(cache, "com.example.second", "Second");
        RecyclerView list = show(DownLoadFragment.newInstance()).findViewById(R.id.download_recycler_view);
        // Status 8 is set before the event so that the cache sees it along with the event.
        first.setStatus(8);
        // Index 1 is the first app row, after the section header at index 0.
        View firstRow = list.getChildAt(1);
        cache.onInstalled(first);
        // Checked before idling: the holder's adapter position already reflects the move, 3 among
        // the four rows header, Second, header, First.
        assertEquals(3, list.getChildViewHolder(firstRow).getBindingAdapterPosition()); // the list is told where the row went: last, under the new header
        Start.idle(500);
        String installing = list.getContext().getString(R.string.on_install), done = list.getContext().getString(R.string.done);
        assertEquals("[" + installing + ", Second, " + done + ", First]", rows(list));
    }

    @Test
    public void aDownloadGoneFromTheCacheLeavesTheListAndItsSection() throws Exception {
        Cache cache = freshCache();
        downloading(cache, "com.example.first", "First");
        AppInfo second = downloading(cache, "com.example.second", "Second");
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        RecyclerView list = show(host, DownLoadFragment.newInstance()).findViewById(R.id.download_recycler_view);
        CacheService.getInstance().deleteApp("com.example.first"); // cancelled elsewhere
        host.pause().resume(); // the rows are drawn again
        Start.idle(500);
        assertEquals("[" + list.getContext().getString(R.string.on_install) + ", Second]", rows(list));
        second.setStatus(8);
        cache.onInstalled(second); // the installing section's last row: its header goes too
        Start.idle(500);
        // Only the done header and Second remain.
        assertEquals("[" + list.getContext().getString(R.string.done) + ", Second]", rows(list));
    }

    @Test
    public void deletingARowWhoseAppLeftTheCacheDropsTheRow() throws Exception {
        Cache cache = freshCache();
        downloading(cache, "com.example.first", "First");
        downloading(cache, "com.example.second", "Second");
        RecyclerView list = show(DownLoadFragment.newInstance()).findViewById(R.id.download_recycler_view);
        CacheService.getInstance().deleteApp("com.example.first"); // cancelled elsewhere
        // Presses the close button of the first app row, at index 1, for an app the cache no
        // longer holds.
        list.getChildAt(1).findViewById(R.id.tv_download_listitem_close).performClick();
        Start.idle(500);
        assertEquals("[" + list.getContext().getString(R.string.on_install) + ", Second]", rows(list));
    }

    static Cache freshCache() throws Exception {
        // Clears CacheService's private static instance by reflection so that getInstance builds a
        // new cache and no state carries over from earlier tests.
        java.lang.reflect.Field instance = CacheService.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null); // a new process starts with an empty cache
        return CacheService.getInstance().getCache();
    }

    static AppInfo downloading(Cache cache, String packageName, String name) {
        AppInfo app = new AppInfo();
        app.setPackageName(packageName);
        app.setName(name);
        app.setStatus(3);
        // The app is handed to the cache with an observer whose progress callback does nothing.
        cache.addDownloadObserver(app, new DowloadObserver(packageName) {
            @Override
            public void onProgressUpdate(AppInfo bean) {
            }
        });
        return app;
    }

    static View show(androidx.fragment.app.Fragment page) throws Exception {
        return show(Robolectric.buildActivity(FragmentActivity.class).setup(), page);
    }

    static View show(ActivityController<FragmentActivity> host, androidx.fragment.app.Fragment page) throws Exception {
        // commitNow adds the fragment synchronously under the content view, then the looper is
        // idled so the view and list are laid out before the caller reads them.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        Start.idle(500);
        return page.getView();
    }

    /** The rows as laid out, top to bottom: each header's title or each app's name. */
    static String rows(RecyclerView list) {
        java.util.List<String> rows = new java.util.ArrayList<>();
        // Only laid-out children are read, so rows scrolled out of view are missing.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            View title = row.findViewById(R.id.tv_download_complete);
            // Header rows have tv_download_complete; app rows fall back to
            // tv_download_listitem_name.
            rows.add(String.valueOf(((android.widget.TextView) (title != null ? title : row.findViewById(R.id.tv_download_listitem_name))).getText()));
        }
        return rows.toString();
    }
}
