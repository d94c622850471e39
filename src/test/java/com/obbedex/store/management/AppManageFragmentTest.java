/*
 * Covers three paths around the management screen: opening it after a download starts, opening it
 * from a row of the download popup, and leaving it from its local-install tab. Each test launches
 * the main activity through Start and polls the main looper, since the screen fills in
 * asynchronously. The last test counts receivers belonging to InstallListAdapter to show that its
 * rows unregister when the screen closes.
 */
package com.obbedex.store.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import com.obbedex.store.MainActivity;
import com.obbedex.store.Start;
import com.obbedex.store.data.PkgData;
import com.obbedex.store.install.InstallServiceTest;
import com.obbedex.store.view.AppButton;
import com.obbedex.store.view.AppButtonTest;
import fake.com.android.providers.downloads.DownloadProvider;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** After a download starts on a card, the top bar's manage button opens the management screen listing it. */
@RunWith(RobolectricTestRunner.class)
public class AppManageFragmentTest {
    @Test
    public void manageScreenListsTheDownload() throws Exception {
        // The downloads provider must exist before launch so the card click can record its
        // download.
        Robolectric.setupContentProvider(DownloadProvider.class, "com.obbedex.store.downloads");
        MainActivity activity = (MainActivity) Start.launch(null);
        AppButton button = AppButtonTest.waitForButtons(activity, 1).get(0);
        PkgData pkg = button.getChannel();
        button.performClick();
        // Loops while the state is still 3, running services so the download can advance, for at
        // most about 30 s.
        for (int i = 0; i < 60 && pkg.getStateValue() == 3; i++) {
            Start.runServices();
            Start.idle(500);
        }
        activity.findViewById(2131362400).performClick(); // the top bar's manage button
        StringBuilder out = new StringBuilder();
        // The name is searched with quotes around it, the form in which Start.print writes text
        // values, so a longer label that merely contains it does not count.
        for (int i = 0; i < 60 && !out.toString().contains("\"" + pkg.getAppData().getName() + "\""); i++) {
            Start.idle(500);
            // The buffer is cleared before each print, so text from an earlier pass cannot satisfy
            // the check.
            out.setLength(0);
            Start.print(activity.findViewById(com.obbedex.store.R.id.fragment_container), "", out);
        }
        // On failure the printed tree becomes the message, showing what was on screen.
        assertTrue(out.toString(), out.toString().contains("\"" + pkg.getAppData().getName() + "\""));
    }

    /** A row of the download hover popup (downloads under way) opens the management screen (DownloadPopupLauncher). */
    @Test
    public void popupRowOpensTheManageScreen() throws Exception {
        Robolectric.setupContentProvider(DownloadProvider.class, "com.obbedex.store.downloads");
        MainActivity activity = (MainActivity) Start.launch(null);
        AppButtonTest.waitForButtons(activity, 1).get(0).performClick(); // queued, not yet run
        ((DownloadPopupView) activity.findViewById(com.obbedex.store.R.id.download_popup)).setPanelVisible(true); // as on the manage button's hover
        // The popup's list fills asynchronously; the loop waits for its first row.
        RecyclerView list = activity.findViewById(com.obbedex.store.R.id.download_list_view);
        for (int i = 0; i < 60 && list.getChildCount() == 0; i++) {
            Start.idle(500);
        }
        list.getChildAt(0).performClick();
        // One idle lets the fragment transaction commit before the container is checked.
        Start.idle(500);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(com.obbedex.store.R.id.fragment_container) instanceof AppManageFragment);
    }

    /** Closing the management screen on its local-install tab unregisters its rows' install receivers. */
    @Test
    public void closingTheLocalTabUnregistersItsRows() throws Exception {
        // Copies a fetched APK into external storage, replacing any earlier copy, so the
        // local-install tab has a file to list once the activity launches.
        Files.copy(new File(InstallServiceTest.fetch("com.starfall.legend-120.apk")).toPath(),
                new File(Environment.getExternalStorageDirectory(), "legend.apk").toPath(), StandardCopyOption.REPLACE_EXISTING);
        MainActivity activity = (MainActivity) Start.launch(null);
        Start.idle(1000);
        activity.findViewById(2131362400).performClick(); // the top bar's manage button
        Start.idle(1000);
        ((View) AppListAdapterBaseTest.withText(activity.findViewById(com.obbedex.store.R.id.fragment_container),
                activity.getString(com.obbedex.store.R.string.title_install)).getParent()).performClick(); // the local-install tab
        // Waits until at least one InstallListAdapter receiver is registered, which shows the
        // tab's rows are bound.
        for (int i = 0; i < 60 && installReceivers() == 0; i++) Start.idle(500);
        assertTrue(installReceivers() > 0);
        // Back closes the management screen; after idling, no such receiver may remain.
        activity.onBackPressed();
        Start.idle(1000);
        assertEquals(0, installReceivers());
    }

    private static long installReceivers() {
        // Matching by class-name prefix also takes in nested and anonymous classes such as
        // InstallListAdapter$1.
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(w -> w.getBroadcastReceiver().getClass().getName().startsWith(InstallListAdapter.class.getName())).count();
    }
}
