package com.obbedex.store.oversea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import com.google.android.material.tabs.TabLayout;
import com.obbedex.store.Start;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J7 + J12: tool/config's os_switch inserts the oversea tab third; it lists the stand-in's os_game apps. */
@RunWith(RobolectricTestRunner.class)
public class OverseaGamesFragmentTest {

    @Test
    public void osSwitchAddsTheOverseaTabWithItsGames() throws Exception {
        Start.pointAtStandIn();
        FragmentActivity activity = (FragmentActivity) Start.launch(null);
        Start.idle(3000);
        TabLayout tabs = activity.findViewById(2131362906);
        assertEquals(activity.getString(2131755466), String.valueOf(tabs.getTabAt(2).getText()));

        tabs.getTabAt(2).select();
        Start.idle(2000);
        OverseaGamesFragment page = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof OverseaGamesFragment) page = (OverseaGamesFragment) fragment;
        }
        StringBuilder shown = new StringBuilder();
        Start.print(page.getView(), "", shown);
        assertTrue(shown.toString(), shown.toString().contains("\"樱花物语\""));
    }
}
