/*
 * Drives RankListAdapter through footer binds and setData calls, using a presenter that only
 * records requests, and checks which page requests and change notifications follow.
 */
package app.ranking;

import static org.junit.Assert.assertEquals;

import android.widget.FrameLayout;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.recyclerview.widget.RecyclerView;
import com.obbedex.store.R;
import com.obbedex.store.data.AppData;
import com.obbedex.store.data.RankGameData;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rank list paging: the footer asks for the first page, then for the page after the last app, and stops when no more. */
@RunWith(RobolectricTestRunner.class)
public class RankListAdapterTest {
    /**
     * Each presenter call in order, as text such as more 29 1002.
     */
    private final List<String> asked = new ArrayList<>();

    @Test
    public void footerPagesByLastAppUntilNoMore() {
        RankListAdapter adapter = new RankListAdapter(29, 0, new GameRankPresenter() {
            public void loadRanking(int rankTypeId) { asked.add("first " + rankTypeId); }
            public void loadMoreRanking(int rankTypeId, int lastId) { asked.add("more " + rankTypeId + " " + lastId); }
        });
        FrameLayout parent = new FrameLayout(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        // The holder made for view type 3 is bound at the last position each time, where the
        // footer sits.
        RecyclerView.ViewHolder footer = adapter.onCreateViewHolder(parent, 3);
        adapter.onBindViewHolder(footer, adapter.getItemCount() - 1);
        adapter.onBindViewHolder(footer, adapter.getItemCount() - 1); // in flight: no second request
        // A page with more set to true ends the in-flight state, so the next footer bind asks for
        // the page after the last app, 1002.
        adapter.setData(page(1001, 1002), true);
        adapter.onBindViewHolder(footer, adapter.getItemCount() - 1);
        // With more false, the following bind makes no request, which leaves exactly the two
        // recorded calls.
        adapter.setData(page(1003), false);
        adapter.onBindViewHolder(footer, adapter.getItemCount() - 1);
        assertEquals(List.of("first 29", "more 29 1002"), asked);
    }

    @Test
    public void emptyLastPageRefreshesFooter() {
        RankListAdapter adapter = new RankListAdapter(29, 0, null);
        adapter.setData(page(1001, 1002), true);
        List<Integer> changed = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override public void onItemRangeChanged(int start, int count) { changed.add(start); }
        });
        // An empty final page adds no rows; the only notification is a change at the footer's
        // position, the last item.
        adapter.setData(page(), false);
        assertEquals(List.of(adapter.getItemCount() - 1), changed);
    }

    /**
     * Builds a page of bare apps with only their ids set.
     */
    private static RankGameData page(int... ids) {
        List<AppData> apps = new ArrayList<>();
        for (int id : ids) {
            AppData app = new AppData();
            app.setAppId(id);
            apps.add(app);
        }
        RankGameData data = new RankGameData();
        data.setAppList(apps);
        return data;
    }
}
