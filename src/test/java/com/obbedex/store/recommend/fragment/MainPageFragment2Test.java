/*
 * Tests the home tab's list and request chain. loaded waits until the adapter holds a row of view
 * type 10, taken as the sign that the last request has answered. The tests then read view types to
 * check section order, feed an edited index reply to the adapter, and replace the presenter with a
 * recording proxy to see which request each reply triggers. They also hover video cards to check
 * playback against the auto_play setting, and watch adapter notifications when rank lists arrive
 * twice.
 */
package com.obbedex.store.recommend.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.tabs.TabLayout;
import app.recommend.MainPageAdapter;
import app.recommend.MainPagePresenter;
import com.bluelinelabs.logansquare.LoganSquare;
import com.obbedex.store.R;
import com.obbedex.store.Start;
import com.obbedex.store.data.AppData;
import com.obbedex.store.recommend.data.MainPageFirstData;
import com.obbedex.store.util.AccountPrefs;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import recommend.MiniGameProxy;

/** The home tab chains its five requests and lays the sections out in the order its rank_info gives. */
@RunWith(RobolectricTestRunner.class)
public class MainPageFragment2Test {

    @Test
    public void homeShowsEverySectionInOrder() throws Exception {
        Activity activity = Start.launch(null);
        RecyclerView list = loaded(activity);
        List<Integer> sections = new ArrayList<>();
        // Consecutive rows of one type collapse into a single entry, so a section of many rows
        // counts once.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            int type = list.getAdapter().getItemViewType(i);
            if (type == 10) type = 9; // video banner cards alternate their two sides
            if (sections.isEmpty() || sections.get(sections.size() - 1) != type) sections.add(type);
        }
        // the stand-in's rank_info puts the hot-game carousel (banners 1) above the daily recommend (2); then
        // card groups, timeline, ranks, hot games, hot apps, video banner title and cards, footer
        assertEquals(Arrays.asList(2, 1, 3, 4, 5, 6, 7, 8, 9, 11), sections);
    }

    @Test
    public void rankInfoOrdersTheTopSections() throws Exception {
        Activity activity = Start.launch(null);
        MainPageAdapter adapter = (MainPageAdapter) loaded(activity).getAdapter();
        // Reads the index reply from the local server directly; the \A delimiter makes Scanner
        // return the whole stream as one token.
        String index = new Scanner(new URL("http://127.0.0.1:18080/api/v3/recommend/index").openStream()).useDelimiter("\\A").next();
        JSONObject data = new JSONObject(index).getJSONObject("data");
        // Giving daily_recommend 1 and banners 2 swaps the first two sections, so the types read
        // 1, 2 where the home test saw 2, 1.
        data.getJSONObject("rank_info").put("daily_recommend", 1).put("banners", 2); // daily recommend first now
        // The edited JSON is parsed into MainPageFirstData and handed to the adapter directly,
        // bypassing the request chain.
        adapter.setFirstPageData(LoganSquare.parse(data.toString(), MainPageFirstData.class));
        assertEquals(Arrays.asList(1, 2, 3), Arrays.asList(adapter.getItemViewType(0), adapter.getItemViewType(1), adapter.getItemViewType(2)));
    }

    /** Each home reply asks for the next: top banner, index, card groups (skipped when top_recommend is -1), ranking lists, supplement. */
    @Test
    public void eachHomeReplyAsksForTheNext() throws Exception {
        FragmentActivity activity = (FragmentActivity) Start.launch(null);
        loaded(activity);
        MainPageFragment2 home = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MainPageFragment2) home = (MainPageFragment2) fragment;
        }
        List<String> asked = new ArrayList<>();
        // The proxy implements MainPagePresenter by recording each method name and returning null,
        // so the fragment's calls are captured and no request is made.
        home.setPresenter(Proxy.newProxyInstance(MainPagePresenter.class.getClassLoader(), new Class<?>[] {MainPagePresenter.class},
                (proxy, method, args) -> asked.add(method.getName()) ? null : null));
        String index = new Scanner(new URL("http://127.0.0.1:18080/api/v3/recommend/index").openStream()).useDelimiter("\\A").next();
        JSONObject data = new JSONObject(index).getJSONObject("data");
        // Each show call plays a reply arriving, and the expected list pairs them: top banner asks
        // for the first page, first page for card groups, card groups for rank lists, and rank
        // lists for the second page.
        home.showTopBanner(null);
        home.showFirstPage(LoganSquare.parse(data.toString(), MainPageFirstData.class));
        home.showCardGroup(null);
        home.showRankList(null);
        // With top_recommend at -1, the second first-page reply asks for rank lists directly,
        // giving the final getRankList.
        data.getJSONObject("rank_info").put("top_recommend", -1);
        home.showFirstPage(LoganSquare.parse(data.toString(), MainPageFirstData.class));
        assertEquals(Arrays.asList("getMainPageFirstData", "getCardGroupData", "getRankList", "getMainPageSecondData", "getRankList"), asked);
    }

    /** A home video card plays on hover; once auto_play is off, the home tab shown again plays none. */
    @Test
    public void autoPlaySettingStopsHomeVideos() throws Exception {
        FragmentActivity activity = (FragmentActivity) Start.launch(null);
        RecyclerView list = loaded(activity);
        int card = 0;
        while (list.getAdapter().getItemViewType(card) != 10) card++;
        // Scrolling to the first type 10 row and idling lets its holder bind before it is hovered.
        list.scrollToPosition(card);
        Start.idle(500);
        MiniGameProxy first = (MiniGameProxy) list.findViewHolderForAdapterPosition(card);
        hover(first.itemView);
        assertNotNull(first.getPlayerView().getPlayer()); // the shared player was put on this card

        // commit writes the setting synchronously, so it is in place before the home tab is shown
        // again.
        AccountPrefs.getSettingsPrefs(activity).edit().putBoolean("auto_play", false).commit();
        TabLayout tabs = activity.findViewById(2131362906);
        // Selecting another tab and then the home tab again is the point at which the new setting
        // is expected to apply.
        tabs.getTabAt(1).select();
        tabs.getTabAt(0).select();
        list.scrollToPosition(card + 1);
        Start.idle(500);
        MiniGameProxy second = (MiniGameProxy) list.findViewHolderForAdapterPosition(card + 1);
        hover(second.itemView);
        assertNull(second.getPlayerView().getPlayer());
    }

    /** Video cards that arrive again replace the held row instead of inserting a second one. */
    @Test
    public void videoListAgainChangesItsRow() {
        // Built with null arguments and no fragment, so only its notifications are observed.
        MainPageAdapter adapter = new MainPageAdapter(null, null);
        List<String> events = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override public void onItemRangeInserted(int start, int count) { events.add("insert " + start); }
            @Override public void onItemRangeChanged(int start, int count) { events.add("change " + start); }
        });
        adapter.setRankLists(Arrays.asList(new AppData()));
        adapter.setRankLists(Arrays.asList(new AppData()));
        // The first list inserts its row at position 0; the second must change that same row.
        assertEquals(Arrays.asList("insert 0", "change 0"), events);
    }

    private static void hover(View view) {
        long time = SystemClock.uptimeMillis();
        MotionEvent enter = MotionEvent.obtain(time, time, MotionEvent.ACTION_HOVER_ENTER, 10, 10, 0);
        // The source is set to the mouse, as for real hover input.
        enter.setSource(InputDevice.SOURCE_MOUSE);
        view.dispatchGenericMotionEvent(enter);
        // Idles 200 ms of looper time so that work delayed by the hover can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** The home list once its last request (the video banner cards of /api/recommend/supplement) has come in. */
    private static RecyclerView loaded(Activity activity) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.main_page_view);
        // Up to 60 half-second idles; a type 10 row ends the wait early, otherwise the list is
        // returned as it stands.
        for (int i = 0; i < 60; i++) {
            Start.idle(500);
            for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
                if (list.getAdapter().getItemViewType(p) == 10) return list;
            }
        }
        return list;
    }
}
