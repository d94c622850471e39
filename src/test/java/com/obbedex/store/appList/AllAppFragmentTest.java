package com.obbedex.store.appList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.obbedex.store.MainActivity;
import com.obbedex.store.R;
import com.obbedex.store.Start;
import com.obbedex.store.base.AppDetailNavigator;
import com.obbedex.store.data.AppData;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J13 game library with filters and paging, J14 tag ground page (need the store stand-in). */
@RunWith(RobolectricTestRunner.class)
public class AllAppFragmentTest {
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        activity = (MainActivity) Start.launch(null);
        Start.idle(2500);
    }

    /** Names of the apps the stand-in gives for one library request. */
    static List<String> standIn(String path) throws Exception {
        try (Scanner s = new Scanner(new URL("http://127.0.0.1:" + Integer.getInteger("store.stub.port", 18080) + "/api/" + path)
                .openStream(), "UTF-8").useDelimiter("\\A")) {
            List<String> names = new ArrayList<>();
            Matcher m = Pattern.compile("\"app_id\": \\d+, \"name\": \"([^\"]*)\"").matcher(s.next());
            while (m.find()) names.add(m.group(1));
            return names;
        }
    }

    static List<String> names(List<?> apps) {
        List<String> names = new ArrayList<>();
        for (Object app : apps) names.add(((AppData) app).getName());
        return names;
    }

    private AllAppFragment gameTab() throws Exception {
        ((View) withText(activity.getWindow().getDecorView(), "游戏库").getParent()).performClick();
        Start.idle(300);
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof AllAppFragment && f.getArguments() == null) return (AllAppFragment) f;
        }
        throw new AssertionError("no game library tab");
    }

    static TextView withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void gameLibraryFiltersByTheChosenRows() throws Exception {
        AllAppFragment tab = gameTab();
        // the first maker is chosen when no tag is asked for
        assertEquals(standIn("game/load_more_apps?tag_ids=101&sorted_type=1&page=0&limit=32"),
                names(tab.fragmentBase.appListAdapter.getItems()));

        tab.getView().findViewById(5).performClick(); // category 卡牌
        Start.idle(1500);
        assertEquals(standIn("game/load_more_apps?tag_ids=101,5&sorted_type=1&page=0&limit=32"),
                names(tab.fragmentBase.appListAdapter.getItems()));

        tab.getView().findViewById(0).performClick(); // maker 全部
        tab.getView().findViewById("3".hashCode()).performClick(); // sort 评分
        Start.idle(1500);
        assertEquals(standIn("game/load_more_apps?tag_ids=5&sorted_type=3&page=0&limit=32"),
                names(tab.fragmentBase.appListAdapter.getItems()));

        String first = names(tab.fragmentBase.appListAdapter.getItems()).get(0);
        tab.fragmentBase.recyclerView.scrollToPosition(1); // past the filter rows
        Start.idle(300);
        ((View) withText(tab.getView(), first).getParent()).performClick();
        Start.idle(1500);
        assertEquals("AppDetailFragment", activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container).getClass().getSimpleName());
    }

    @Test
    public void laterPagesAppendAndANewFilterReplaces() throws Exception {
        AppListFragmentBase base = gameTab().fragmentBase;
        List<Object> page = new ArrayList<>(Collections.nCopies(32, new AppData()));
        base.onAppsLoaded(0, 7, 0, "1", page, 0, false);
        base.onAppsLoaded(0, 7, 0, "1", page.subList(0, 5), 1, true);
        assertEquals(37, base.appListAdapter.getItems().size());
        assertTrue(base.loadMoreView.isNoMore());
        base.onAppsLoaded(0, 8, 0, "1", page.subList(0, 3), 0, true);
        assertEquals(3, base.appListAdapter.getItems().size());
    }

    @Test
    public void tagGroundShowsTheTagAndMoreOpensTheLibrary() throws Exception {
        AppDetailNavigator.gotoUri(activity,
                Uri.parse("mumu://store/tag_ground?app_type=game&tag_id=2&tag_type=2&tag_name=动作"), null, null);
        Start.idle(1500);
        Fragment top = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(top instanceof TagGroundFragment);
        assertTrue(withText(top.getView(), "动作") != null);
        AppListAdapter adapter = (AppListAdapter) ((com.alibaba.android.vlayout.DelegateAdapter)
                ((androidx.recyclerview.widget.RecyclerView) top.getView().findViewById(R.id.app_list)).getAdapter())
                .findAdapterByIndex(1);
        assertEquals(standIn("game/load_more_apps?tag_ids=2&sorted_type=1&page=0&limit=32"), names(adapter.getItems()));

        withText(top.getView(), activity.getString(R.string.app_list_button_more)).performClick();
        Start.idle(1500);
        AllAppFragment library = (AllAppFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertEquals(standIn("game/load_more_apps?tag_ids=2&sorted_type=1&page=0&limit=32"),
                names(library.fragmentBase.appListAdapter.getItems()));

        // the library's own link: link type 1 is a category, sorted by rating
        AppDetailNavigator.gotoUri(activity, Uri.parse("mumu://store/apps/game?tag_type=1&tag_id=5&sorted_type=3"), null, null);
        Start.idle(1500);
        assertEquals(standIn("game/load_more_apps?tag_ids=5&sorted_type=3&page=0&limit=32"),
                names(library.fragmentBase.appListAdapter.getItems()));
    }
}
