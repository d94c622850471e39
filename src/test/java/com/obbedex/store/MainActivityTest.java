package com.obbedex.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import com.google.android.material.tabs.TabLayout;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The launcher intent starts StoreApplication, then MainActivity with its tabs and their pages (needs the store stand-in). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherIntentShowsTheTabs() throws Exception {
        Activity activity = Start.launch(null);
        Start.idle(4000);

        assertTrue(activity.getApplication() instanceof StoreApplication);
        assertTrue(activity instanceof MainActivity);
        TabLayout tabs = activity.findViewById(2131362906);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        List<String> expected = new ArrayList<>();
        for (int id : new int[] {2131755517, 2131755499, 2131755673, 2131755060, 2131755757, 2131755322}) {
            expected.add(activity.getString(id));
        }
        titles.remove(activity.getString(2131755466)); // the oversea tab comes later, when tool/config switches it on (OverseaGamesFragmentTest)
        assertEquals(expected, titles);

        List<String> pages = new ArrayList<>();
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            pages.add(fragment.getClass().getSimpleName());
        }
        tabs.getTabAt(tabs.getTabCount() - 1).select(); // with the oversea tab the user page is beyond the offscreen limit
        Start.idle(500);
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            pages.add(fragment.getClass().getSimpleName());
        }
        // the pager keeps five pages beside the shown one: with the oversea tab in, the user tab comes when shown
        for (String page : new String[] {"MainPageFragment2", "MainGameRankFragment", "AllAppFragment",
                "WelfareFragment"}) {
            assertTrue(page + " in " + pages, pages.contains(page));
        }
    }
}
