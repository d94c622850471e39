package com.obbedex.store.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.view.View;
import androidx.fragment.app.Fragment;
import com.obbedex.store.MainActivity;
import com.obbedex.store.R;
import com.obbedex.store.Start;
import com.obbedex.store.base.AppDetailNavigator;
import com.obbedex.store.view.SearchBar;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J15 the TopBar's search bar and its overlay, J16 the results page (need the store stand-in). */
@RunWith(RobolectricTestRunner.class)
public class SearchResultViewTest {
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        activity = (MainActivity) Start.launch(null);
        Start.idle(1500);
    }

    /** The visible views under view, one a line, with their ids and texts (Start's tree print). */
    static String print(View view) {
        StringBuilder out = new StringBuilder();
        Start.print(view, "", out);
        return out.toString();
    }

    private String page(String link) throws Exception {
        AppDetailNavigator.gotoUri(activity, Uri.parse(link), null, null);
        Start.idle(2000);
        Fragment top = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertEquals("MainSearchResultFragment", top.getClass().getSimpleName());
        return print(top.getView());
    }

    @Test
    public void typingSuggestsSearchingKeepsHistoryAndClearEmptiesIt() throws Exception {
        SearchBar bar = activity.findViewById(R.id.search_bar);
        View overlay = activity.findViewById(R.id.search_result_layout);
        bar.setText("星");
        Start.idle(1500);
        String shown = print(overlay);
        assertTrue(shown, shown.contains("#app_title \"星落传说\"") && !shown.contains("#search_hot_title"));

        activity.findViewById(R.id.search_go).performClick();
        Start.idle(1500);
        bar.setText("");
        Start.idle(1000);
        shown = print(overlay);
        assertTrue(shown, shown.contains("#search_history_view\n") && shown.contains(" \"星\"\n"));
        assertTrue(shown.contains("#search_app_view") && shown.contains("#search_hot_recycler_view"));

        overlay.findViewById(R.id.btn_clear_history).performClick();
        Start.idle(500);
        assertFalse(print(overlay).contains("#search_history_view"));

        bar.setText("星");
        Start.idle(1500);
        ((androidx.recyclerview.widget.RecyclerView) overlay.findViewById(R.id.search_result_recycler_view))
                .getChildAt(0).performClick();
        Start.idle(1500);
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals("AppDetailFragment", activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container).getClass().getSimpleName());
    }

    @Test
    public void suggestionsStopAtSevenAndABlankKeywordKeepsTheRecommendations() throws Exception {
        SearchBar bar = activity.findViewById(R.id.search_bar);
        View overlay = activity.findViewById(R.id.search_result_layout);
        bar.setText("a"); // 30 apps match
        Start.idle(1500);
        assertEquals(7, ((androidx.recyclerview.widget.RecyclerView) overlay.findViewById(R.id.search_result_recycler_view))
                .getAdapter().getItemCount());
        bar.setText("   ");
        Start.idle(1000);
        String shown = print(overlay);
        assertTrue(shown, shown.contains("#search_hot_recycler_view") && !shown.contains("#search_result_recycler_view"));
    }

    @Test
    public void resultsPageShowsTopAppCommandsAndOthers() throws Exception {
        String shown = page("mumu://store/search/新游");
        assertTrue(shown, shown.contains("“新游”共找到5个结果"));
        assertTrue(shown, shown.contains("#search_app_item_title \"月下刀客\""));
        assertTrue(shown, shown.contains("新游预约：抢先一步"));
        assertTrue(shown, shown.contains("\"海洋帝国\""));

        shown = page("mumu://store/search/星");
        assertTrue(shown, shown.contains("#panel_search_card_coupon_title \"优惠券(2)\""));
    }

    @Test
    public void noResultShowsRecommendations() throws Exception {
        String shown = page("mumu://store/search/qqqzzz");
        assertTrue(shown, shown.contains("在网页中搜索“qqqzzz”") && shown.contains("#app_view_title \"清影视频\""));
        androidx.recyclerview.widget.RecyclerView list = activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container).getView().findViewById(R.id.recyclerView);
        int before = list.getAdapter().getItemCount();
        list.scrollToPosition(before - 1); // the footer loads the next recommendations
        Start.idle(1500);
        assertTrue(list.getAdapter().getItemCount() > before);
    }
}
