package com.obbedex.store.recommend.rank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;
import com.obbedex.store.R;
import com.obbedex.store.Start;
import com.obbedex.store.recommend.fragment.MainGameRankFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J9: mumu://store/rank?rank_id=29 opens the rank tab on its quality list, filled from game/ranking_list. */
@RunWith(RobolectricTestRunner.class)
public class GameRankTabFragmentTest {

    @Test
    public void deepLinkSelectsTheRankTypeAndShowsItsGames() throws Exception {
        Start.pointAtStandIn();
        FragmentActivity activity = (FragmentActivity) Start.launch("mumu://store/rank?rank_id=29");
        Start.idle(3000);
        Fragment rank = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MainGameRankFragment) rank = fragment;
        }
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.vp_content)).getCurrentItem());
        assertEquals(1, ((ViewPager2) rank.getView().findViewById(R.id.view_pager)).getCurrentItem()); // 热门 22, 精品 29, 期待 2
        GameRankTabFragment page = null;
        for (Fragment fragment : rank.getChildFragmentManager().getFragments()) {
            if (((GameRankTabFragment) fragment).getRankId() == 29) page = (GameRankTabFragment) fragment;
        }
        StringBuilder shown = new StringBuilder();
        Start.print(page.getView(), "", shown);
        assertTrue(shown.toString(), shown.toString().contains("\"猫咪咖啡馆\""));
    }
}
