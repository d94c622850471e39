package app.cpa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obbedex.store.DeepLinkTest;
import com.obbedex.store.Start;
import com.obbedex.store.data.AppData;
import com.obbedex.store.data.remote.ApiClient;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J64: CPA reports go out for the apps of the stand-in's white list only. */
@RunWith(RobolectricTestRunner.class)
public class CpaReportManagerTest {

    static int clicks() throws Exception {
        return new JSONObject(DeepLinkTest.stats()).getJSONObject("events").optInt("cpa_event:event_type_1");
    }

    @Test
    public void whiteListedAppsAreReported() throws Exception {
        CpaReportManager.loadWhiteList(); // as MainPresenter does at the start
        for (int i = 0; i < 60 && !CpaReportManager.isInWhiteList(1001, 1); i++) Start.idle(500);
        assertTrue(CpaReportManager.isInWhiteList(1001, 1));
        assertFalse(CpaReportManager.isInWhiteList(2001, 1));

        int before = clicks();
        AppData other = (AppData) ApiClient.getApi().getAppDetail(2001).timeout(30, java.util.concurrent.TimeUnit.SECONDS).blockingFirst();
        assertNull(CpaReportManager.reportClick(other.getPrimaryOrFirstPkg(), new JSONObject()));
        AppData listed = (AppData) ApiClient.getApi().getAppDetail(1001).timeout(30, java.util.concurrent.TimeUnit.SECONDS).blockingFirst();
        JSONObject args = new JSONObject();
        String reqId = CpaReportManager.reportClick(listed.getPrimaryOrFirstPkg(), args);
        assertEquals(reqId, args.getString("req_id"));
        for (int i = 0; i < 60 && clicks() == before; i++) Start.idle(500);
        assertEquals(before + 1, clicks());
    }
}
