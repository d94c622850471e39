package com.obbedex.store.recommend.fragment;

import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.obbedex.store.R;
import com.obbedex.store.Start;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J10: mumu://store/discovery opens the discover page with the three card groups of recommend/discover. */
@RunWith(RobolectricTestRunner.class)
public class MainDiscoverFragmentTest {

    @Test
    public void deepLinkShowsCardGroups() throws Exception {
        FragmentActivity activity = (FragmentActivity) Start.launch("mumu://store/discovery");
        RecyclerView groups = null;
        for (int i = 0; i < 60 && (groups == null || groups.getAdapter().getItemCount() < 3); i++) {
            Start.idle(500);
            MainDiscoverFragment page = (MainDiscoverFragment) activity.getSupportFragmentManager()
                    .findFragmentById(R.id.fragment_container);
            if (page != null && page.getView() != null) groups = page.getView().findViewById(R.id.grid_card);
        }
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            groups.scrollToPosition(i);
            Start.idle(200);
            Start.print(groups, "", shown);
        }
        for (String group : new String[] {"重磅更新", "抢先体验", "精选预约"}) {
            assertTrue(shown.toString(), shown.toString().contains("\"" + group + "\""));
        }
    }
}
