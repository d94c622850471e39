/*
 * Drives the store through rank deep links under Robolectric and checks what the rank tab's pages
 * show. The first test launches with rank_id 29 and waits until that page's printed tree holds a
 * quoted game name. It then checks which page each of two pagers is on. The second test first
 * reads the whole id 22 ranking from the local test server to learn its last app name. It then
 * keeps scrolling the id 22 list to its end until that name is printed. Both tests reach the page
 * through page() and give up after 60 half-second idles.
 */
package com.obbedex.store.recommend.rank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;
import com.obbedex.store.R;
import com.obbedex.store.Start;
import com.obbedex.store.recommend.fragment.MainGameRankFragment;
import java.net.URL;
import java.net.URLConnection;
import java.util.Scanner;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** mumu://store/rank?rank_id=29 opens the rank tab on its quality list, filled from game/ranking_list. */
@RunWith(RobolectricTestRunner.class)
public class GameRankTabFragmentTest {

    @Test
    public void deepLinkSelectsTheRankTypeAndShowsItsGames() throws Exception {
        FragmentActivity activity = (FragmentActivity) Start.launch("mumu://store/rank?rank_id=29");
        GameRankTabFragment page = null;
        StringBuilder shown = new StringBuilder();
        // Each round clears the builder before printing, so the contains check sees only the
        // latest tree. The page is looked up again every round because on early rounds it may not
        // exist or may have no view yet.
        for (int i = 0; i < 60 && !shown.toString().contains("\"猫咪咖啡馆\""); i++) {
            Start.idle(500);
            if ((page = page(activity, 29)) != null) Start.print(page.getView(), "", shown.delete(0, shown.length()));
        }
        assertTrue(shown.toString(), shown.toString().contains("\"猫咪咖啡馆\""));
        // The link must move both pagers: vp_content in the activity and view_pager in the rank
        // page's parent fragment. In view_pager, position 1 is id 29 by the order noted beside the
        // next assert.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.vp_content)).getCurrentItem());
        assertEquals(1, ((ViewPager2) page.getParentFragment().getView().findViewById(R.id.view_pager)).getCurrentItem()); // 热门 22, 精品 29, 期待 2
    }

    /** Paging: the footer asks for the page after the last app (last_id) until a short page ends the list. */
    @Test
    public void footerPagesThroughTheWholeRank() throws Exception {
        FragmentActivity activity = (FragmentActivity) Start.launch("mumu://store/rank?rank_id=22");
        URLConnection all = new URL("http://127.0.0.1:18080/api/game/ranking_list?rank_type_id=22&limit=1000").openConnection();
        all.setReadTimeout(10000);
        // The \A delimiter makes Scanner hand back the whole response body as one token.
        // limit=1000 asks for the full ranking at once, so the last entry of app_list is the app
        // that paging must finally reach.
        JSONArray apps = new JSONObject(new Scanner(all.getInputStream()).useDelimiter("\\A").next())
                .getJSONObject("data").getJSONArray("app_list");
        // The name is wrapped in quotes so it matches a whole printed text and not part of a
        // longer name.
        String last = "\"" + apps.getJSONObject(apps.length() - 1).getString("name") + "\"";
        GameRankTabFragment page = null;
        // The page is awaited before the loop because getView() is cast to RecyclerView right
        // after. If page is still null after 60 rounds, the next line throws.
        for (int i = 0; i < 60 && (page = page(activity, 22)) == null; i++) Start.idle(500);
        RecyclerView list = (RecyclerView) page.getView();
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < 60 && !shown.toString().contains(last); i++) {
            // Scrolling to the last adapter position brings the footer into view, which asks for
            // the next page. Each round scrolls further because the item count grows as pages
            // arrive.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            Start.idle(500);
            Start.print(list, "", shown.delete(0, shown.length()));
        }
        assertTrue(last + " in " + shown, shown.toString().contains(last));
    }

    private static GameRankTabFragment page(FragmentActivity activity, int rankId) {
        for (Fragment rank : activity.getSupportFragmentManager().getFragments()) {
            if (!(rank instanceof MainGameRankFragment) || !rank.isAdded()) continue;
            for (Fragment fragment : rank.getChildFragmentManager().getFragments()) {
                // The cast assumes every child of a MainGameRankFragment is a GameRankTabFragment.
                // Pages without a view yet are skipped, so callers can use getView() at once.
                if (((GameRankTabFragment) fragment).getRankId() == rankId && fragment.getView() != null) {
                    return (GameRankTabFragment) fragment;
                }
            }
        }
        return null;
    }
}
