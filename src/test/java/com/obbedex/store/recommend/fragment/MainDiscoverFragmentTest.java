/*
 * Opens the discover page by deep link and checks its card groups. The groups helper launches the
 * activity and polls until the fragment in the container has a grid with at least three groups.
 * One test prints each group to find its title. The other gives the first group an empty card list
 * and checks that reused rows clear their images.
 */
package com.obbedex.store.recommend.fragment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.obbedex.store.R;
import com.obbedex.store.Start;
import com.obbedex.store.recommend.data.CardGroupData;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import recommend.card.CardListAdapter;

/** mumu://store/discovery opens the discover page with the three card groups of recommend/discover. */
@RunWith(RobolectricTestRunner.class)
public class MainDiscoverFragmentTest {

    static RecyclerView groups(String link) throws Exception {
        FragmentActivity activity = (FragmentActivity) Start.launch(link);
        RecyclerView groups = null;
        // groups stays null until the fragment and its view exist, and the null check keeps
        // getAdapter from being called on it. After 60 polls whatever was last found is returned,
        // possibly null.
        for (int i = 0; i < 60 && (groups == null || groups.getAdapter().getItemCount() < 3); i++) {
            Start.idle(500);
            MainDiscoverFragment page = (MainDiscoverFragment) activity.getSupportFragmentManager()
                    .findFragmentById(R.id.fragment_container);
            // The link passed in must open the discover page, or the cast fails.
            if (page != null && page.getView() != null) groups = page.getView().findViewById(R.id.grid_card);
        }
        return groups;
    }

    @Test
    public void deepLinkShowsCardGroups() throws Exception {
        RecyclerView groups = groups("mumu://store/discovery");
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            // Only visible rows are laid out, so each group is scrolled to and printed in turn
            // into the one buffer.
            groups.scrollToPosition(i);
            Start.idle(200);
            Start.print(groups, "", shown);
        }
        // Each title is searched with quotes, matching whole text values in the print.
        for (String group : new String[] {"重磅更新", "抢先体验", "精选预约"}) {
            assertTrue(shown.toString(), shown.toString().contains("\"" + group + "\""));
        }
    }

    @Test
    public void cardRowsPastASmallerGroupShowNoPictureOfTheCardBefore() throws Exception {
        RecyclerView groups = groups("mumu://store/discovery");
        groups.scrollToPosition(0);
        Start.idle(1000);
        RecyclerView cards = groups.getChildAt(0).findViewById(R.id.inner_recycler); // 重磅更新: six cards in six rows
        for (int i = 0; i < 6; i++) {
            // Before the change, each of the first six rows shows a card picture.
            assertNotNull(((ImageView) cards.getLayoutManager().findViewByPosition(i).findViewById(R.id.card_image)).getDrawable());
        }

        CardGroupData fewer = new CardGroupData();
        // An empty card list on the same adapter turns all six rows into placeholders, so any
        // drawable left over would come from a holder's earlier bind.
        fewer.setCards(new ArrayList<>());
        ((CardListAdapter) cards.getAdapter()).setCardGroup(fewer, "发现-重磅更新");
        Start.idle(1000);
        for (int i = 0; i < 6; i++) { // each row a placeholder now, whichever card its holder showed before
            View row = cards.getLayoutManager().findViewByPosition(i);
            assertNull(((ImageView) row.findViewById(R.id.card_image)).getDrawable());
            assertNull(((ImageView) row.findViewById(R.id.app_icon)).getDrawable());
        }
    }
}
