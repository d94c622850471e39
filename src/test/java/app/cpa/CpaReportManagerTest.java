/*
 * Drives the detail page of app 1001 end to end and counts CPA events in the stats JSON from
 * DeepLinkTest.stats(), comparing each counter before and after an action. The test waits for the
 * white list and the buttons, clicks to download, waits for the install, then clicks again to open
 * the app.
 */
package app.cpa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import com.obbedex.store.DeepLinkTest;
import com.obbedex.store.R;
import com.obbedex.store.Start;
import com.obbedex.store.view.AppButton;
import com.obbedex.store.view.AppButtonTest;
import fake.com.android.providers.downloads.DownloadProvider;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A white-listed app's download click on its detail page is reported to the CPA endpoint as a click (1) and a
 * download (4), its launch from the store once installed as active (3); apps off the white list are not reported.
 */
@RunWith(RobolectricTestRunner.class)
public class CpaReportManagerTest {

    static int reports(int type) throws Exception {
        // optInt gives 0 for an event never counted, so the first report of a type moves the
        // counter from 0 to 1.
        return new JSONObject(DeepLinkTest.stats()).getJSONObject("events").optInt("cpa_event:event_type_" + type);
    }

    static void awaitReport(int type, int before) throws Exception {
        // Polls up to 60 times, 500 ms apart, while the counter is unchanged, then demands exactly
        // one new report, so a double report fails too.
        for (int i = 0; i < 60 && reports(type) == before; i++) Start.idle(500);
        assertEquals("type " + type, before + 1, reports(type));
    }

    @Test
    public void whiteListedAppIsReportedAtItsDownloadClickAndLaunch() throws Exception {
        Robolectric.setupContentProvider(DownloadProvider.class, "com.obbedex.store.downloads");
        Activity activity = Start.launch("mumu://store/appdetail/1001");
        List<AppButton> buttons = new ArrayList<>();
        // The page's buttons and the white list both load asynchronously. Each pass collects the
        // buttons anew and keeps only those of com.starfall.legend.
        for (int i = 0; i < 60 && (buttons.isEmpty() || !CpaReportManager.isInWhiteList(1001, 1)); i++) { // MainPresenter loads the list
            Start.idle(500);
            buttons.clear();
            AppButtonTest.buttons(activity.getWindow().getDecorView(), buttons);
            buttons.removeIf(b -> !"com.starfall.legend".equals(b.getChannel().getPkgName()));
        }
        assertTrue(CpaReportManager.isInWhiteList(1001, 1));
        assertFalse(CpaReportManager.isInWhiteList(2001, 1));

        AppButton button = buttons.get(0);
        // Counters are read before the click, so only reports that follow it count.
        int clicks = reports(1), downloads = reports(4), actives = reports(3);
        button.performClick();
        awaitReport(1, clicks);
        awaitReport(4, downloads);
        assertTrue(Start.awaitInstalled("com.starfall.legend_1_120.apk"));
        // The second click must open the app, so the loop waits until the button shows the open
        // label.
        for (int i = 0; i < 60 && !activity.getString(R.string.open).equals(button.getText().toString()); i++) Start.idle(500);
        button.performClick();
        awaitReport(3, actives);
    }
}
