/*
 * Launches the main activity, waits for a third tab whose label matches a string resource, selects
 * it, then waits until the OverseaGamesFragment's printed view tree contains a given game title.
 */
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

/** tool/config's os_switch inserts the oversea tab third; it lists the stand-in's os_game apps. */
@RunWith(RobolectricTestRunner.class)
public class OverseaGamesFragmentTest {

    @Test
    public void osSwitchAddsTheOverseaTabWithItsGames() throws Exception {
        FragmentActivity activity = (FragmentActivity) Start.launch(null);
        TabLayout tabs = activity.findViewById(2131362906);
        // The count is checked first, so getTabAt(2) is only read once at least three tabs exist.
        for (int i = 0; i < 60 && (tabs.getTabCount() < 3 || !activity.getString(2131755466).equals(String.valueOf(tabs.getTabAt(2).getText()))); i++) {
            Start.idle(500); // tool/config's os_switch inserts it
        }
        assertEquals(activity.getString(2131755466), String.valueOf(tabs.getTabAt(2).getText()));

        // The fragment's view may still be null after selecting, so the loop skips fragments that
        // have none.
        tabs.getTabAt(2).select();
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < 60 && !shown.toString().contains("\"樱花物语\""); i++) {
            Start.idle(500);
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                // delete(0, length) empties the buffer before each print, so only the latest tree
                // is searched.
                if (fragment instanceof OverseaGamesFragment && fragment.getView() != null) Start.print(fragment.getView(), "", shown.delete(0, shown.length()));
            }
        }
        assertTrue(shown.toString(), shown.toString().contains("\"樱花物语\""));
    }
}
