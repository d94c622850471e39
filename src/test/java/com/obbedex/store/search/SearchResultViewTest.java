/*
 * Drives the main activity's search bar, its overlay and the search results page under
 * Robolectric. Before each test, start() launches the activity and waits for the overlay's hot
 * list to get an adapter. Tests read the UI as text through print(), one line per visible view
 * with its id and quoted text, and wait with await(), which polls a condition. page() opens a
 * search link through AppDetailNavigator and returns the printed results fragment, and row()
 * prints one scrolled-to row. The last test builds SearchResultAdapter2 directly and records the
 * insert it reports.
 */
package com.obbedex.store.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.view.View;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.obbedex.store.MainActivity;
import com.obbedex.store.R;
import com.obbedex.store.Start;
import com.obbedex.store.base.AppDetailNavigator;
import com.obbedex.store.view.SearchBar;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The TopBar's search bar and its overlay, the results page (need the store stand-in). */
@RunWith(RobolectricTestRunner.class)
public class SearchResultViewTest {
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        activity = (MainActivity) Start.launch(null);
        RecyclerView hot = activity.findViewById(R.id.search_hot_recycler_view);
        await(() -> hot.getAdapter() != null); // the overlay's hot list came from the stand-in
    }

    /** Idles until done holds, 30 s at most. */
    static void await(java.util.function.BooleanSupplier done) throws Exception {
        // After 60 rounds of 500 ms the method returns without failing even if done never held.
        // Callers assert afterwards, so a timeout shows up in their assert message with the
        // printed tree.
        for (int i = 0; i < 60 && !done.getAsBoolean(); i++) Start.idle(500);
    }

    /** The visible views under view, one a line, with their ids and texts (Start's tree print). */
    static String print(View view) {
        StringBuilder out = new StringBuilder();
        Start.print(view, "", out);
        return out.toString();
    }

    private Fragment top() {
        // This is the page shown in fragment_container, or null before any fragment has been added
        // there.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private String page(String link, String shows) throws Exception {
        AppDetailNavigator.gotoUri(activity, Uri.parse(link), null, null);
        // Waiting for the expected text as well as the fragment keeps the returned print from
        // catching the page before its results arrive.
        await(() -> top() instanceof MainSearchResultFragment && top().getView() != null
                && print(top().getView()).contains(shows));
        assertEquals("MainSearchResultFragment", top().getClass().getSimpleName());
        return print(top().getView());
    }

    /** The row at position, scrolled into view. */
    private static String row(RecyclerView list, int position) throws Exception {
        list.scrollToPosition(position);
        // A view holder exists for a position only after the scroll has been laid out, so printing
        // waits for it.
        await(() -> list.findViewHolderForAdapterPosition(position) != null);
        return print(list.findViewHolderForAdapterPosition(position).itemView);
    }

    @Test
    public void typingSuggestsSearchingKeepsHistoryAndClearEmptiesIt() throws Exception {
        SearchBar bar = activity.findViewById(R.id.search_bar);
        View overlay = activity.findViewById(R.id.search_result_layout);
        bar.setText("星");
        await(() -> print(overlay).contains("#app_title \"星落传说\""));
        String shown = print(overlay);
        // A typed keyword swaps the hot section for matching apps, so the hot title must be gone
        // from the tree.
        assertTrue(shown, shown.contains("#app_title \"星落传说\"") && !shown.contains("#search_hot_title"));

        activity.findViewById(R.id.search_go).performClick(); // the results page, from typing
        await(() -> top() instanceof MainSearchResultFragment);
        assertEquals("MainSearchResultFragment", top().getClass().getSimpleName());
        bar.setText("");
        // The pattern ends in a quote and a newline, so it matches a line whose text is exactly 星
        // and not a longer title that contains it.
        await(() -> print(overlay).contains(" \"星\"\n"));
        shown = print(overlay);
        assertTrue(shown, shown.contains("#search_history_view\n") && shown.contains(" \"星\"\n"));
        assertTrue(shown.contains("#search_app_view") && shown.contains("#search_hot_recycler_view"));

        overlay.findViewById(R.id.btn_clear_history).performClick();
        await(() -> !print(overlay).contains("#search_history_view"));
        assertFalse(print(overlay).contains("#search_history_view"));

        bar.setText("星");
        await(() -> print(overlay).contains("#app_title \"星落传说\""));
        ((RecyclerView) overlay.findViewById(R.id.search_result_recycler_view)).getChildAt(0).performClick();
        // Tapping the first suggestion opens the app's detail page as the top fragment and hides
        // the overlay.
        await(() -> top() != null && top().getClass().getSimpleName().equals("AppDetailFragment"));
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals("AppDetailFragment", top().getClass().getSimpleName());
    }

    @Test
    public void suggestionsStopAtSevenNoMatchRecommendsAndABlankKeywordKeepsTheRecommendations() throws Exception {
        SearchBar bar = activity.findViewById(R.id.search_bar);
        View overlay = activity.findViewById(R.id.search_result_layout);
        RecyclerView results = overlay.findViewById(R.id.search_result_recycler_view);
        bar.setText("a"); // 30 apps match
        await(() -> results.getAdapter().getItemCount() >= 7);
        // The suggestion list is capped at seven rows even though more apps match.
        assertEquals(7, results.getAdapter().getItemCount());
        bar.setText("qqqzzz"); // none matches: web search, no-data row and ten recommendations
        await(() -> print(overlay).contains("在网页中搜索“qqqzzz”") && results.getAdapter().getItemCount() > 2);
        assertEquals(12, results.getAdapter().getItemCount());
        // A keyword of only spaces counts as blank. It brings back the hot list and takes the
        // result list out of the printed tree.
        bar.setText("   ");
        await(() -> print(overlay).contains("#search_hot_recycler_view"));
        String shown = print(overlay);
        assertTrue(shown, shown.contains("#search_hot_recycler_view") && !shown.contains("#search_result_recycler_view"));
    }

    @Test
    public void resultsPageShowsTopAppCommandsAndOthers() throws Exception {
        String shown = page("mumu://store/search/新游", "\"海洋帝国\"");
        // A single results page carries the count line, the top app, the command card and the
        // other results.
        assertTrue(shown, shown.contains("“新游”共找到5个结果"));
        assertTrue(shown, shown.contains("#search_app_item_title \"月下刀客\""));
        assertTrue(shown, shown.contains("新游预约：抢先一步"));
        assertTrue(shown, shown.contains("\"海洋帝国\""));

        // A second search on the same activity shows a new results page; the wait keys on the
        // coupon card's title.
        shown = page("mumu://store/search/星", "优惠券(2)");
        assertTrue(shown, shown.contains("#panel_search_card_coupon_title \"优惠券(2)\""));
    }

    @Test
    public void noResultShowsRecommendations() throws Exception {
        String shown = page("mumu://store/search/qqqzzz", "#app_view_title");
        assertTrue(shown, shown.contains("在网页中搜索“qqqzzz”") && shown.contains("#app_view_title \"清影视频\""));
        RecyclerView list = top().getView().findViewById(R.id.recyclerView);
        // before holds the count prior to loading more, so growth in the count proves the footer
        // fired.
        int before = list.getAdapter().getItemCount();
        list.scrollToPosition(before - 1); // the footer loads the recommendations after the last one shown
        await(() -> list.getAdapter().getItemCount() > before);
        assertNotEquals(row(list, 3), row(list, before - 1)); // the next page does not start over

    }

    @Test
    public void firstRecommendBatchIsInsertedWithItsTitleRow() {
        SearchResultAdapter2 adapter = new SearchResultAdapter2(null, null, "qqqzzz", "搜索结果页");
        // Both slots stay -1 if no range insert is reported, so a full refresh instead of an
        // insert fails the asserts. Only the last insert is kept.
        int[] inserted = {-1, -1};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted[0] = start;
                inserted[1] = count;
            }
        });
        adapter.setTopResults(null); // no top result: web search row and footer
        adapter.appendAppResults(java.util.Arrays.asList(new com.obbedex.store.data.AppData(), new com.obbedex.store.data.AppData()), true);
        // Worked count: setTopResults(null) leaves the web search row at 0 and the footer.
        // Inserting 3 items at 1 puts the title at 1 and the apps at 2 and 3, so the footer moves
        // to 4, for 5 items.
        assertEquals(5, adapter.getItemCount());
        assertEquals(1, inserted[0]);
        assertEquals(3, inserted[1]); // the recommend title and both apps
    }
}
