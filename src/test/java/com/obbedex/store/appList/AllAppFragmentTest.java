/*
 * Exercises the game and app libraries and the tag ground page of the running app against the
 * local store server. Each test compares the app names an adapter shows with the names the server
 * returns when asked directly over HTTP for the same load_more_apps query. The until helper is the
 * shared wait: it alternates real-time idling, so network replies land, with advancing the looper
 * clock, so delayed posts and smooth scrolls finish.
 */
package com.obbedex.store.appList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.bluelinelabs.logansquare.LoganSquare;
import com.obbedex.store.MainActivity;
import com.obbedex.store.R;
import com.obbedex.store.Start;
import com.obbedex.store.base.AppDetailNavigator;
import com.obbedex.store.data.AppData;
import java.net.URL;
import java.net.URLConnection;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Game and app library with filters and paging, tag ground page (need the store stand-in). */
@RunWith(RobolectricTestRunner.class)
public class AllAppFragmentTest {
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        activity = (MainActivity) Start.launch(null);
    }

    /** Idles (the clock too, for delayed checks and smooth scrolls) until done, at most about 30 s. */
    static void until(BooleanSupplier done) throws Exception {
        // Stops as soon as done holds or 30 s of wall time have passed. It never fails by itself,
        // so callers assert afterwards to get a readable failure.
        for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Start.idle(500);
            // Start.idle only runs work that is already due; idleFor also moves the looper clock
            // 500 ms ahead, which releases postDelayed work.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }

    /** Waits until the list shows these apps, then checks it. */
    static void shows(List<String> expected, AppListAdapter list) throws Exception {
        // Compares whole ordered lists, so extra, missing or reordered items all keep it waiting.
        until(() -> expected.equals(names(list)));
        assertEquals(expected, names(list));
    }

    /** Names of the apps the stand-in gives for one library request. */
    static List<String> standIn(String path) throws Exception {
        // Queries the server with a 5 s connect timeout and a 30 s read timeout, so the expected
        // names come from the same data the app loads.
        URLConnection c = new URL("http://127.0.0.1:" + Integer.getInteger("store.stub.port", 18080) + "/api/" + path).openConnection();
        c.setConnectTimeout(5000);
        c.setReadTimeout(30000);
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            List<String> names = new ArrayList<>();
            // Names are pulled with a regex rather than parsed as JSON. This relies on the body
            // writing app_id and then name, with one space after each colon; any other layout
            // yields an empty list.
            Matcher m = Pattern.compile("\"app_id\": \\d+, \"name\": \"([^\"]*)\"").matcher(s.next());
            while (m.find()) names.add(m.group(1));
            return names;
        }
    }

    static List<String> names(AppListAdapter list) {
        List<String> names = new ArrayList<>();
        // A missing adapter or a missing item list counts as no apps, which lets the waits poll
        // before the screen is built.
        if (list != null && list.getItems() != null) {
            for (Object app : list.getItems()) names.add(((AppData) app).getName());
        }
        return names;
    }

    /** The library tab of this title (游戏库 or 应用), once its first page is shown. */
    private AllAppFragment tab(String title) throws Exception {
        // Waits for the tab title to appear, then clicks the title's parent view rather than the
        // text view itself.
        until(() -> withText(activity.getWindow().getDecorView(), title) != null);
        ((View) withText(activity.getWindow().getDecorView(), title).getParent()).performClick();
        String type = "应用".equals(title) ? "app" : "game";
        AllAppFragment[] tab = new AllAppFragment[1];
        // Scans every attached fragment for one whose appType fits and whose adapter already holds
        // items; if several match, the last one scanned wins.
        until(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof AllAppFragment && type.equals(((AllAppFragment) f).fragmentBase.appType) && !names(((AllAppFragment) f).fragmentBase.appListAdapter).isEmpty()) {
                    tab[0] = (AllAppFragment) f;
                }
            }
            return tab[0] != null;
        });
        assertTrue("no library tab " + title, tab[0] != null);
        return tab[0];
    }

    private AllAppFragment gameTab() throws Exception {
        return tab("游戏库");
    }

    /**
     * A depth-first search that returns the first TextView whose whole text equals the string;
     * visibility is not checked, and it returns null when nothing matches.
     */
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
    public void libraryTabsFilterByTheChosenRows() throws Exception {
        // the app library has no maker or topic rows: every app
        shows(standIn("app/load_more_apps?tag_ids=&sorted_type=hot&page=0&limit=32"), tab("应用").fragmentBase.appListAdapter);

        AllAppFragment tab = gameTab();
        AppListAdapter list = tab.fragmentBase.appListAdapter;
        // the first maker is chosen when no tag is asked for
        shows(standIn("game/load_more_apps?tag_ids=101&sorted_type=hot&page=0&limit=32"), list);
        // Filter buttons use the tag id as their view id and sort buttons use the hashCode of the
        // sorted_type string, so 101 is a maker and "hot".hashCode() is the hot sort.
        assertTrue(((RadioButton) tab.getView().findViewById(101)).isChecked());
        assertTrue(((RadioButton) tab.getView().findViewById("hot".hashCode())).isChecked());

        // the category row shows its first line until it is unfolded
        View categories = tab.getView().findViewById(R.id.category_checkbox);
        // The height is read before unfolding, and the fold button must grow the category row
        // beyond it.
        int folded = categories.getHeight();
        tab.getView().findViewById(R.id.category_fold_button).performClick();
        until(() -> categories.getHeight() > folded);
        assertTrue(folded + " unfolds to " + categories.getHeight(), categories.getHeight() > folded);

        tab.getView().findViewById(5).performClick(); // category 卡牌
        shows(standIn("game/load_more_apps?tag_ids=101,5&sorted_type=hot&page=0&limit=32"), list);

        // Choosing maker 0 drops the maker from tag_ids, which leaves only category 5 with the
        // score sort.
        tab.getView().findViewById(0).performClick(); // maker 全部
        tab.getView().findViewById("score".hashCode()).performClick(); // sort 评分
        shows(standIn("game/load_more_apps?tag_ids=5&sorted_type=score&page=0&limit=32"), list);

        String first = names(list).get(0);
        // Bringing position 1 into view lays out the first app's item, so its name can be found
        // and its parent clicked.
        tab.fragmentBase.recyclerView.scrollToPosition(1); // past the filter rows
        until(() -> withText(tab.getView(), first) != null);
        ((View) withText(tab.getView(), first).getParent()).performClick();
        until(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null);
        assertEquals("AppDetailFragment", activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container).getClass().getSimpleName());
    }

    @Test
    public void laterPagesAppendUntilAShortPageAndBackToTopReturns() throws Exception {
        AllAppFragment tab = gameTab();
        AppListAdapter list = tab.fragmentBase.appListAdapter;
        tab.getView().findViewById(106).performClick(); // maker 萤火工坊: 33 games
        // With 33 games and a page size of 32, page 0 holds 32 games and page 1 holds one; that
        // short page ends paging.
        List<String> pages = standIn("game/load_more_apps?tag_ids=106&sorted_type=hot&page=0&limit=32");
        shows(pages, list);

        RecyclerView grid = tab.fragmentBase.recyclerView;
        assertEquals(View.GONE, tab.getView().findViewById(R.id.go_to_top_button).getVisibility());
        grid.smoothScrollToPosition(grid.getAdapter().getItemCount() - 1); // the footer asks for the next page
        // The expected list grows by page 1, so the adapter must append the new page rather than
        // replace the old one.
        pages.addAll(standIn("game/load_more_apps?tag_ids=106&sorted_type=hot&page=1&limit=32"));
        shows(pages, list);
        assertTrue(tab.fragmentBase.loadMoreView.isNoMore());

        View top = tab.getView().findViewById(R.id.go_to_top_button);
        until(top::isShown); // once the list settles far down
        assertTrue(top.getHeight() > 0);
        top.performClick();
        LinearLayoutManager layout = (LinearLayoutManager) grid.getLayoutManager();
        // After the click, waits for the first visible item to be 0 and for the button to be gone;
        // both depend on the clock that until advances.
        until(() -> layout.findFirstVisibleItemPosition() == 0 && !top.isShown());
        assertEquals(0, layout.findFirstVisibleItemPosition());
        assertEquals(View.GONE, top.getVisibility());
    }

    @Test
    public void tagGroundPagesAndMoreOpensTheLibraryWithTheTag() throws Exception {
        AppDetailNavigator.gotoUri(activity,
                Uri.parse("mumu://store/tag_ground?app_type=game&tag_id=106&tag_type=1&tag_name=萤火工坊"), null, null);
        until(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof TagGroundFragment);
        Fragment top = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        RecyclerView grid = top.getView().findViewById(R.id.app_list);
        // The grid's DelegateAdapter holds several sub-adapters, and the one at index 1 is cast to
        // the app list.
        AppListAdapter adapter = (AppListAdapter) ((com.alibaba.android.vlayout.DelegateAdapter) grid.getAdapter()).findAdapterByIndex(1);
        List<String> pages = standIn("game/load_more_apps?tag_ids=106&sorted_type=hot&page=0&limit=32");
        shows(pages, adapter);
        assertTrue(withText(top.getView(), "萤火工坊") != null);

        grid.smoothScrollToPosition(grid.getAdapter().getItemCount() - 1); // the footer asks for the next page
        pages.addAll(standIn("game/load_more_apps?tag_ids=106&sorted_type=hot&page=1&limit=32"));
        shows(pages, adapter);

        // Scrolls back to the top, where the button labelled with the app_list_button_more string
        // is expected.
        grid.scrollToPosition(0);
        until(() -> withText(top.getView(), activity.getString(R.string.app_list_button_more)) != null);
        withText(top.getView(), activity.getString(R.string.app_list_button_more)).performClick();
        until(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof AllAppFragment);
        AllAppFragment library = (AllAppFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The library opened from more shows only its first page, the 32 names of page 0, not the
        // single page 1 item the tag ground had loaded.
        shows(pages.subList(0, 32), library.fragmentBase.appListAdapter);

        // the library's own link: link type 1 is a category, sorted by rating
        AppDetailNavigator.gotoUri(activity, Uri.parse("mumu://store/apps/game?tag_type=1&tag_id=5&sorted_type=score"), null, null);
        // Following a library link while the library is shown refills the same adapter with
        // category 5, sorted by score.
        shows(standIn("game/load_more_apps?tag_ids=5&sorted_type=score&page=0&limit=32"), library.fragmentBase.appListAdapter);
    }

    @Test
    public void aNullPackageEntryKeepsTheRestOfTheApp() throws Exception {
        // The package list starts with a JSON null; after parsing, the primary package must still
        // come from the non-null entry, com.a.
        AppData app = LoganSquare.parse("{\"app_id\":7,\"channels_package_info\":[null,{\"package_name\":\"com.a\"}]}", AppData.class);
        assertEquals("com.a", app.getPrimaryPkgData().getPkgName());
    }
}
