package com.obbedex.store.recommend.fragment;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import androidx.recyclerview.widget.RecyclerView;
import app.recommend.MainPageAdapter;
import com.bluelinelabs.logansquare.LoganSquare;
import com.obbedex.store.R;
import com.obbedex.store.Start;
import com.obbedex.store.recommend.data.MainPageFirstData;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J8: the home tab chains its five requests and lays the sections out in the order its rank_info gives. */
@RunWith(RobolectricTestRunner.class)
public class MainPageFragment2Test {

    @Test
    public void homeShowsEverySectionInOrder() throws Exception {
        Start.pointAtStandIn();
        Activity activity = Start.launch(null);
        Start.idle(4000);
        RecyclerView list = activity.findViewById(R.id.main_page_view);
        List<Integer> sections = new ArrayList<>();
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
        Start.pointAtStandIn();
        Activity activity = Start.launch(null);
        Start.idle(4000);
        MainPageAdapter adapter = (MainPageAdapter) ((RecyclerView) activity.findViewById(R.id.main_page_view)).getAdapter();
        String index = new Scanner(new URL("http://127.0.0.1:18080/api/v3/recommend/index").openStream()).useDelimiter("\\A").next();
        JSONObject data = new JSONObject(index).getJSONObject("data");
        data.getJSONObject("rank_info").put("daily_recommend", 1).put("banners", 2); // daily recommend first now
        adapter.setFirstPageData(LoganSquare.parse(data.toString(), MainPageFirstData.class));
        assertEquals(Arrays.asList(1, 2, 3), Arrays.asList(adapter.getItemViewType(0), adapter.getItemViewType(1), adapter.getItemViewType(2)));
    }
}
