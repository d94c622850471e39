package com.obbedex.store.recommend.fragment;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import androidx.recyclerview.widget.RecyclerView;
import com.obbedex.store.R;
import com.obbedex.store.Start;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J8: the home tab chains its five requests and lays the sections out in order from the stand-in's data. */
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
}
