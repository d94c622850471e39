/*
 * Runs the XAPK installer activity on a fetched XAPK file: it waits for the parse-success status,
 * clicks install, then alternately runs pending services and idles the looper until the
 * install-success status appears, and finally checks that the open button is visible.
 */
package com.obbedex.store.install;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import com.obbedex.store.R;
import com.obbedex.store.Start;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The XAPK installer started with the stand-in's XAPK parses it, installs it on a click and offers to open it. */
@RunWith(RobolectricTestRunner.class)
public class XApkInstallerActivityTest {
    @Test
    public void parsesInstallsAndOffersOpen() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), XApkInstallerActivity.class)
                .putExtra("xApk_path", InstallServiceTest.fetch("com.jade.sword-305.xapk"));
        // setup() takes the activity through create, start and resume, so parsing can begin before
        // the first poll.
        XApkInstallerActivity activity = Robolectric.buildActivity(XApkInstallerActivity.class, intent).setup().get();
        TextView status = activity.findViewById(R.id.status_text);
        // Up to 50 polls of 100 ms, about 5 s.
        for (int i = 0; i < 50 && !status.getText().toString().equals(activity.getString(R.string.parse_xapk_succeed_status)); i++) Start.idle(100);
        assertEquals(activity.getString(R.string.parse_xapk_succeed_status), status.getText().toString());
        activity.findViewById(R.id.install_button).performClick();
        for (int i = 0; i < 100 && !status.getText().toString().equals(activity.getString(R.string.install_succeed_status)); i++) {
            // Robolectric only records started services without running them, so each pass runs
            // any pending ones before idling.
            Start.runServices();
            Start.idle(100);
        }
        assertEquals(activity.getString(R.string.install_succeed_status), status.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.open_button).getVisibility());
    }
}
