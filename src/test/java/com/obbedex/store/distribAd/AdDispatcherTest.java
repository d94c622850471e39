/*
 * Follows one distribution ad from the screen to the install. The home screen opens, the
 * app-library tab is clicked, and the list is scrolled until an AppButton for com.file.master
 * shows. A click on that button downloads the package through the ad link and installs it.
 * Progress is read from the test server's stats JSON. Each counter is snapshotted before the click
 * and then polled until the click, download-finish and install-finish events have each gone up by
 * exactly one.
 */
package com.obbedex.store.distribAd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.obbedex.store.DeepLinkTest;
import com.obbedex.store.R;
import com.obbedex.store.Start;
import com.obbedex.store.view.AppButton;
import com.obbedex.store.view.AppButtonTest;
import fake.com.android.providers.downloads.DownloadProvider;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app library asks the stand-in for distribution ads and downloads a distribution package (文件大师) from its
 * ad link; the download click, the finished download and the install ping the ad's tracking URLs.
 */
@RunWith(RobolectricTestRunner.class)
public class AdDispatcherTest {

    /**
     * optInt gives 0 for a missing key, so a counter not yet hit reads as zero. A missing group,
     * however, makes getJSONObject throw.
     */
    static int count(String group, String key) throws Exception {
        return new JSONObject(DeepLinkTest.stats()).getJSONObject(group).optInt(key);
    }

    /**
     * A depth-first search that tests a parent before its children and returns the first match.
     * The predicate is only called on shown views. Descendants of a hidden view are still walked,
     * though they are not shown either.
     */
    static View find(View view, Predicate<View> match) {
        if (view.isShown() && match.test(view)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), match);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Waits up to 60 rounds of 500 ms, running services each round. The check demands exactly one
     * more event, so a duplicate ping fails as well. The event name serves as the assertion
     * message.
     */
    static void awaitTracked(String event, int before) throws Exception {
        String key = "api_distrib_ad_track:event_type_" + event;
        for (int i = 0; i < 60 && count("events", key) == before; i++) {
            Start.runServices();
            Start.idle(500);
        }
        assertEquals(event, before + 1, count("events", key));
    }

    @Test
    public void appLibraryDownloadsTheAdLinkAndTracksIt() throws Exception {
        Robolectric.setupContentProvider(DownloadProvider.class, "com.obbedex.store.downloads");
        Activity activity = Start.launch(null);
        View screen = activity.getWindow().getDecorView();
        Predicate<View> appTab = v -> v instanceof TextView && "应用".equals(((TextView) v).getText().toString());
        // Polls up to 60 rounds of 500 ms until the tab label is laid out. The click then goes to
        // the label's parent, which is the clickable tab item.
        for (int i = 0; i < 60 && find(screen, appTab) == null; i++) Start.idle(500);
        ((View) find(screen, appTab).getParent()).performClick(); // the app library tab
        AppButton ad = null;
        for (int i = 0; i < 60 && ad == null; i++) {
            Start.idle(500);
            List<AppButton> buttons = new ArrayList<>();
            AppButtonTest.buttons(screen, buttons);
            ad = buttons.stream().filter(b -> "com.file.master".equals(b.getChannel().getPkgName())).findFirst().orElse(null);
            // Here find only walks the tree. Its predicate scrolls every shown recycler_view by
            // 200 px and returns false, so no view is ever returned.
            if (ad == null) find(screen, v -> { // the library lists scroll down to it
                if (v instanceof RecyclerView && v.getId() == R.id.recycler_view) v.scrollBy(0, 200);
                return false;
            });
        }
        assertNotNull(ad);

        // The counters are taken before the click, so the assertions below compare increases
        // rather than absolute totals.
        int fromAd = count("requests", "distrib_ad_download");
        int clicks = count("events", "api_distrib_ad_track:event_type_click");
        int downloads = count("events", "api_distrib_ad_track:event_type_download_finish");
        int installs = count("events", "api_distrib_ad_track:event_type_install_finish");
        ad.performClick();
        awaitTracked("click", clicks);
        for (int i = 0; i < 60 && count("requests", "distrib_ad_download") == fromAd; i++) {
            Start.runServices();
            Start.idle(500);
        }
        // The package download shows up as a request counter, not as a tracked event, which is why
        // it is polled on its own between the click and the download-finish checks.
        assertTrue(count("requests", "distrib_ad_download") > fromAd); // the download takes the ad's link
        awaitTracked("download_finish", downloads);
        awaitTracked("install_finish", installs);
    }
}
