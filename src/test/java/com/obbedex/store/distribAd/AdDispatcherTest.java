package com.obbedex.store.distribAd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obbedex.store.DeepLinkTest;
import com.obbedex.store.Start;
import com.obbedex.store.data.AppData;
import com.obbedex.store.data.PkgData;
import com.obbedex.store.data.remote.ApiClient;
import java.util.Collections;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J63: distribution ads from the stand-in's ad list replace a package's download link; clicks ping the ad's URLs. */
@RunWith(RobolectricTestRunner.class)
public class AdDispatcherTest {

    static int count(String group, String key) throws Exception {
        return new JSONObject(DeepLinkTest.stats()).getJSONObject(group).optInt(key);
    }

    static void attach(AppData app) throws Exception {
        boolean[] done = {false};
        AdDispatcher.updateDistribAds(Collections.singletonList(app), AdDispatcher.createParams(0, 0, "全部应用"), () -> done[0] = true);
        for (int i = 0; i < 60 && !done[0]; i++) Start.idle(500);
        assertTrue(done[0]);
    }

    @Test
    public void adLinkIsUsedAndClicksAreTracked() throws Exception {
        AppData app = (AppData) ApiClient.getApi().getAppDetail(2001).blockingFirst();
        PkgData pkg = app.getPrimaryOrFirstPkg();
        pkg.setChannelType(3); // a distribution channel
        int asked = count("requests", "distrib_ads");
        attach(app);
        assertTrue(pkg.getDownloadUrl(), pkg.getDownloadUrl().endsWith("?distrib_ad=1"));
        assertEquals(asked + 1, count("requests", "distrib_ads"));
        attach(app); // a recent ad (under a minute old) is taken from the cache
        assertEquals(asked + 1, count("requests", "distrib_ads"));

        int clicks = count("events", "api_distrib_ad_track:event_type_click");
        AdDispatcher.trackClickDistribAd(pkg.getPkgName());
        for (int i = 0; i < 60 && count("events", "api_distrib_ad_track:event_type_click") == clicks; i++) Start.idle(500);
        assertEquals(clicks + 1, count("events", "api_distrib_ad_track:event_type_click"));
    }
}
