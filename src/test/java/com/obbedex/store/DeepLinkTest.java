/*
 * Launches the main activity before each test and feeds it view intents through onNewIntent. The
 * result is named either by the shown page's simple class name or by "tab" plus the pager index
 * when no page covers the tabs. Tests cover store routes that open pages or switch tabs, and links
 * handed to other activities or counted by the player host on the local test server. They also
 * cover a silent download that reaches package state 4, and links held until the first tab is
 * selected. After that, unknown or incomplete routes leave the current page on top. The static
 * helpers read that server directly for other tests too.
 */
package com.obbedex.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import androidx.fragment.app.Fragment;
import com.obbedex.store.base.BaseFragment;
import com.obbedex.store.data.AppData;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Deep links reach MainActivity.handleIntent -> AppLinkHandler -> AppDetailNavigator.gotoUri (needs the stand-in). */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        activity = (MainActivity) Start.launch(null);
        Start.idle(1500);
    }

    private String open(String link) throws Exception {
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        Start.idle(600);
        Fragment top = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The tabs count as shown when there is no top fragment, it is hidden, or the container is
        // not visible (0 is View.VISIBLE).
        return top == null || top.isHidden() || activity.findViewById(R.id.fragment_container).getVisibility() != 0
                ? "tab" + ((ViewPager) activity.findViewById(R.id.vp_content)).getCurrentItem()
                : top.getClass().getSimpleName();
    }

    public static String stats() throws Exception {
        return get("/__stats");
    }

    /** A GET on the stand-in, outside the app. */
    public static String get(String path) throws Exception {
        // Connects to the loopback port from Start, outside the app's own network stack; the \A
        // delimiter makes next return the whole body in one token.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + Start.PORT + path).openConnection();
        try (Scanner s = new Scanner(c.getInputStream()).useDelimiter("\\A")) {
            return s.next();
        }
    }

    @Test
    public void eachStoreRouteOpensWhatItNames() throws Exception {
        // Worked example: 3 with neither tab 4 nor tab 7, 5 with both; the user-centre tab is
        // always the next index after it.
        int welfare = 3 + (activity.hasTab(4) ? 1 : 0) + (activity.hasTab(7) ? 1 : 0); // oversea and app tabs come first
        String[][] routes = {
                {"mumu://store/appdetail/1002?from=t&fromid=9", "AppDetailFragment"},
                {"market://details?id=com.jade.sword", "AppDetailFragment"},
                {"mumu://store/appointment", "AppointmentFragment"},
                {"mumu://store/apps/app?tag_type=1&tag_id=-1", "AllAppFragment"},
                {"mumu://store/appmanage", "AppManageFragment"},
                {"mumu://store/my_appointment", "MyAppointmentFragment2"},
                {"mumu://store/discovery", "MainDiscoverFragment"},
                {"mumu://store/activity_center", "ActivityCenterFragment"},
                {"mumu://store/subject/63", "SubjectFragment"},
                {"mumu://store/tag_ground?app_type=game&tag_id=1&tag_type=1&tag_name=x", "TagGroundFragment"},
                {"mumu://store/search/sword", "MainSearchResultFragment"},
                {"mumu://store/webview?url=http%3A%2F%2F127.0.0.1%2Fweb%2Fa&pass_login=1", "FullWebFragment"},
                {"mumu://store/rank?rank_id=22", "tab1"},
                {"mumu://store/welfare", "tab" + welfare},
                {"mumu://store/usercenter?from=u", "tab" + (welfare + 1)},
                {"mumu://store/recommend?from=r", "tab0"},
        };
        for (String[] route : routes) {
            // The link itself is the assertion message, so a failure names the route that went
            // wrong.
            assertEquals(route[0], route[1], open(route[0]));
        }
        ViewPager pager = activity.findViewById(R.id.vp_content);
        // The from values u and r passed in the usercenter and recommend links must show up in
        // these pages' tracking properties.
        Fragment user = ((FragmentPagerAdapter) pager.getAdapter()).getItem(welfare + 1);
        assertEquals("u", ((BaseFragment) user).getTrackProperties().get("来自"));
        Fragment home = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0);
        assertEquals("r", ((BaseFragment) home).getTrackProperties().get("来自"));
    }

    @Test
    public void linksThatOpenNoPage() throws Exception {
        open("mumu://store/open_browser?url=http%3A%2F%2Fexample.org%2Fa");
        assertEquals("http://example.org/a", shadowOf(activity).getNextStartedActivity().getData().toString());
        open("https://example.org/b?mumuweb=1");
        assertEquals("https://example.org/b?mumuweb=1", shadowOf(activity).getNextStartedActivity().getData().toString());
        open("mumu://launcher/page"); // another mumu host goes on to the app that takes it
        assertEquals("mumu://launcher/page", shadowOf(activity).getNextStartedActivity().getDataString());
        // Each of the next two links opens nothing locally but must add one channel message at the
        // player host, hence before + 2.
        int before = channels();
        open("mumu://store/open_pc_browser?url=http%3A%2F%2Fexample.org%2Fc");
        open("https://example.org/d");
        Start.idle(1000);
        assertEquals(before + 2, channels());

        assertEquals("tab0", open("mumu://store/silence_download/1002?from=t")); // the id from the path: queued, no page
        AppData jade = null;
        // Polls up to 60 half-second rounds for the queued download to reach state 4.
        for (int i = 0; i < 60 && (jade == null || jade.getPrimaryPkgData().getStateValue() != 4); i++) {
            Start.idle(500);
            jade = StoreManager.getConfigInfo().getAppData(1002, "com.jade.sword");
        }
        assertEquals(4, jade.getPrimaryPkgData().getStateValue());
    }

    @Test
    public void heldUntilTheFirstTabIsSelectedAndUnknownRoutesStay() throws Exception {
        // With tabSelected cleared, both links are held: assertNull shows no page opened yet, and
        // after onTabSelected the top page is the later discovery link with its from and fromid.
        activity.tabSelected = false;
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("mumu://store/appmanage")));
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("mumu://store/discovery?from=later&fromid=7")));
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
        activity.onTabSelected(null);
        Start.idle(600);
        Fragment top = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertEquals("MainDiscoverFragment", top.getClass().getSimpleName());
        assertEquals("later", top.getArguments().getString("from"));
        assertEquals("7", top.getArguments().getString("fromid"));
        // An unknown path, a subject without an id and a market link without an id each leave the
        // discovery page on top.
        assertEquals("MainDiscoverFragment", open("mumu://store/no_such_page"));
        assertEquals("MainDiscoverFragment", open("mumu://store/subject"));
        assertEquals("MainDiscoverFragment", open("market://details"));
    }

    /** Messages the stand-in's player host got on /player/channel (it counts them by type). */
    public static int channels() throws Exception {
        // Sums only the counters whose keys start with "channel:", skipping the other message
        // types.
        JSONObject messages = new JSONObject(stats()).getJSONObject("player_messages");
        int sum = 0;
        for (java.util.Iterator<String> it = messages.keys(); it.hasNext(); ) {
            String key = it.next();
            if (key.startsWith("channel:")) sum += messages.getInt(key);
        }
        return sum;
    }
}
