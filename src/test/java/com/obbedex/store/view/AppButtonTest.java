/*
 * Drives the main screen's AppButtons against the server named by store.api.url. The first test
 * clicks the download buttons of two different apps. An EventBus subscriber reads each finished
 * file when its PkgData reaches state 8, and the test compares those bytes with a fresh fetch of
 * the same URL. The second test points one app's primary and backup URLs at missing files and
 * expects state 7 and the try_again label. Both tests register the download provider under the
 * com.obbedex.store.downloads authority before launching.
 */
package com.obbedex.store.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import com.obbedex.store.Start;
import com.obbedex.store.data.PkgData;
import fake.com.android.providers.downloads.DownloadProvider;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The download button of two cards on the main screen fetches both files whole from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AppButtonTest {

    /**
     * Walks the view tree depth first and appends every AppButton that is shown, enabled and bound
     * to a PkgData channel. The ViewGroup check is separate from the first check, so the children
     * of any group are visited either way.
     */
    public static void buttons(View view, List<AppButton> out) {
        if (view instanceof AppButton && view.isShown() && view.isEnabled() && ((AppButton) view).getChannel() != null) out.add((AppButton) view);
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) buttons(((ViewGroup) view).getChildAt(i), out);
    }

    /** Polls until the screen shows n download buttons of n different apps (the cards come from the network), and returns them. */
    public static List<AppButton> waitForButtons(Activity activity, int n) throws Exception {
        // found is rebuilt from scratch each round, so a button that has gone since the last poll
        // is dropped. The loop stops at n or after 60 rounds of 500 ms, so it can return fewer
        // than n.
        List<AppButton> found = new ArrayList<>();
        for (int i = 0; i < 60 && found.size() < n; i++) {
            Start.idle(500);
            List<AppButton> all = new ArrayList<>();
            buttons(activity.getWindow().getDecorView(), all);
            found.clear();
            for (AppButton b : all) {
                // Only buttons reading download_now count. A button for a package already in found
                // is skipped, such as the same app shown in two sections.
                if (b.getText().toString().equals(activity.getString(com.obbedex.store.R.string.download_now))
                        && found.stream().noneMatch(f -> f.getChannel().getPkgName().equals(b.getChannel().getPkgName()))) found.add(b);
            }
        }
        return found;
    }

    @Test
    public void downloadButtonsFetchTwoFilesWhole() throws Exception {
        Robolectric.setupContentProvider(DownloadProvider.class, "com.obbedex.store.downloads");
        Activity activity = Start.launch(null);
        // Registering before any click routes every PkgData event to onState, so no finished
        // download is missed.
        EventBus.getDefault().register(this);
        List<AppButton> found = waitForButtons(activity, 2);
        List<PkgData> pkgs = new ArrayList<>();
        for (AppButton button : found) {
            // Takes at most two distinct PkgData channels whose label contains 下载 and clicks each
            // one. contains relies on PkgData equality.
            if (pkgs.size() < 2 && !pkgs.contains(button.getChannel()) && button.getText().toString().contains("下载")) {
                pkgs.add(button.getChannel());
                button.performClick();
            }
        }
        assertTrue("two download buttons in " + found.size(), pkgs.size() == 2);
        // Each round runs the started services and idles 100 ms, for up to 300 rounds, about 30 s,
        // until onState has stored both files.
        for (int i = 0; i < 300 && fetched.size() < 2; i++) {
            Start.runServices();
            Start.idle(100);
        }
        for (PkgData pkg : pkgs) {
            // The expected bytes come straight from the download URL. The message gives the
            // package and its state, so a failed compare shows how far the download got. A file
            // that never arrived leaves fetched.get null, and the compare fails.
            try (InputStream in = new URL(pkg.getDownloadUrl()).openStream()) {
                assertArrayEquals(pkg.getPkgName() + " state " + pkg.getStateValue(), in.readAllBytes(), fetched.get(pkg.getPkgName()));
            }
        }
    }

    /**
     * Keyed by package name. It is concurrent because onState may be posted from a thread other
     * than the test's polling loop.
     */
    final Map<String, byte[]> fetched = new ConcurrentHashMap<>();

    /** Reads each file as its download finishes (8, installable), before the app installs it and drops the file. */
    @Subscribe
    public void onState(PkgData pkg) throws Exception {
        // Only state 8 is read, from the path getFilePathOrEmpty gives. A second state-8 event for
        // the same package overwrites the earlier bytes.
        if (pkg.getStateValue() == 8) fetched.put(pkg.getPkgName(), Files.readAllBytes(Paths.get(pkg.getFilePathOrEmpty())));
    }

    @Test
    public void aMissingFileOnBothMirrorsShowsAsFailed() throws Exception {
        Robolectric.setupContentProvider(DownloadProvider.class, "com.obbedex.store.downloads");
        Activity activity = Start.launch(null);
        AppButton button = waitForButtons(activity, 1).get(0);
        PkgData pkg = button.getChannel();
        // Both URLs are built by swapping /api/ for /dl/ in store.api.url, so .../api/ becomes
        // .../dl/none-1.apk for the primary and .../dl/none-2.apk for the backup.
        pkg.setDownloadUrl(System.getProperty("store.api.url").replace("/api/", "/dl/") + "none-1.apk");
        pkg.setDownloadBackupUrlLists(new ArrayList<>(List.of(System.getProperty("store.api.url").replace("/api/", "/dl/") + "none-2.apk"))); // the mirror fails too
        button.performClick();
        // Polls up to 100 rounds of 100 ms until state 7. The button's text must then read
        // try_again.
        for (int i = 0; i < 100 && pkg.getStateValue() != 7; i++) {
            Start.runServices();
            Start.idle(100);
        }
        assertEquals(7, pkg.getStateValue());
        assertEquals(activity.getString(com.obbedex.store.R.string.try_again), button.getText().toString());
    }
}
