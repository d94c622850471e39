/*
 * Exercises LauncherSearchActivity and the keyword history that StoreApi keeps. The first test
 * seeds one history keyword and waits until it can be read back. It then starts the activity from
 * a launcher_search link carrying a hint, waits for the rank and recommend rows, and taps the
 * change-set text found by withText(). Next it types into the bar and taps the first suggestion,
 * expecting a detail link to start and the activity to finish with result 1. The second test saves
 * eight keywords one at a time and checks the order, the cap and the clearing of getCategories().
 */
package com.obbedex.store.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.obbedex.store.R;
import com.obbedex.store.Start;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher starts LauncherSearchActivity with ?hint=: history, recommend row and its change-set, hot
 * ranking; typing suggests, a tap opens the app and returns 1. */
@RunWith(RobolectricTestRunner.class)
public class LauncherSearchActivityTest {
    @Test
    public void launcherSearchSuggestsAndOpensTheApp() throws Exception {
        com.obbedex.store.base.StoreApi store = com.obbedex.store.StoreManager.getAppComponent();
        store.saveSearchKeyword("赛车"); // searched before
        // The seeded keyword must be readable before the activity starts, so that the history row
        // built on launch can include it.
        SearchResultViewTest.await(() -> store.getCategories(6).blockingFirst().equals(java.util.Arrays.asList("赛车")));
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mumu://store/launcher_search?hint=星落传说"))
                .setClass(RuntimeEnvironment.getApplication(), LauncherSearchActivity.class);
        LauncherSearchActivity activity = Robolectric.buildActivity(LauncherSearchActivity.class, intent).setup().get();
        MuMuSearchBar bar = activity.findViewById(R.id.vgh_sb);
        View list = activity.findViewById(R.id.recycler);
        // The wait needs both the first rank of the hot list and the hint app in the recommend row
        // before any assertion reads the list.
        SearchResultViewTest.await(() -> SearchResultViewTest.print(list).contains("#tv_rank \"1\"")
                && SearchResultViewTest.print(list).contains("TextView \"星落传说\""));
        assertEquals("星落传说", bar.getSearchTv().getHint().toString());
        String shown = SearchResultViewTest.print(list);
        assertTrue(shown, shown.contains("TextView \"赛车\"") && shown.contains("\"热搜榜\"") && shown.contains("#tv_rank \"1\""));

        Start.idle(250); // the change-set drops a tap within 200 ms of the last request
        withText(list, "换一批").performClick(); // the recommend row moves on to the next discover apps
        // Waiting for the new app's name, not only for a change in the tree, keeps the next assert
        // from reading the old batch.
        SearchResultViewTest.await(() -> SearchResultViewTest.print(list).contains("TextView \"江湖客栈\""));
        shown = SearchResultViewTest.print(list);
        assertTrue(shown, shown.contains("TextView \"江湖客栈\"") && !shown.contains("TextView \"星落传说\""));

        bar.getSearchTv().setText("星");
        RecyclerView suggest = activity.findViewById(R.id.rv_suggest);
        // More than one child is required, so a list that shows only a single row does not yet
        // count as filled.
        SearchResultViewTest.await(() -> suggest.getVisibility() == View.VISIBLE && suggest.getChildCount() > 1);
        assertTrue(suggest.getAdapter().getItemCount() > 1);

        suggest.getChildAt(0).performClick();
        // startsWith leaves room for more query parameters after from=.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString()
                .startsWith("mumu://store/appdetail/1001?from=桌面搜索结果"));
        assertTrue(activity.isFinishing());
        assertEquals(1, shadowOf(activity).getResultCode());
    }

    static View withText(View view, String text) {
        // contentEquals compares the CharSequence without first turning styled text into a String.
        // The search is depth-first and the first match wins; null means no TextView under view
        // has that text.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** History: newest first, a repeated keyword moves to the front, six at most; cleared on demand. */
    @Test
    public void historyKeepsTheNewestSix() throws Exception {
        com.obbedex.store.base.StoreApi store = com.obbedex.store.StoreManager.getAppComponent();
        for (String k : new String[] {"a", "b", "c", "d", "e", "f", "g", "b"}) {
            store.saveSearchKeyword(k); // written in the background: wait for it before the next
            // getCategories(1) returns only the newest keyword, so equality with k proves this
            // save has landed before the next one starts. For the second b, the wait sees b again
            // once it has moved to the front.
            SearchResultViewTest.await(() -> store.getCategories(1).blockingFirst().equals(java.util.Arrays.asList(k)));
        }
        // Worked order: after a to g, the list is g f e d c b with a dropped as the seventh.
        // Saving b again moves it to the front, which gives b g f e d c.
        assertEquals(java.util.Arrays.asList("b", "g", "f", "e", "d", "c"), store.getCategories(6).blockingFirst());
        store.clearCategories().blockingFirst();
        assertEquals(0, ((java.util.List<?>) store.getCategories(6).blockingFirst()).size());
    }
}
