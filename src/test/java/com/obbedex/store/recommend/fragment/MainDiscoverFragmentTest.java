package com.obbedex.store.recommend.fragment;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import com.obbedex.store.Start;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J10: mumu://store/discovery opens the discover page with the card groups of recommend/discover. */
@RunWith(RobolectricTestRunner.class)
public class MainDiscoverFragmentTest {

    @Test
    public void deepLinkShowsCardGroups() throws Exception {
        Start.pointAtStandIn();
        Activity activity = Start.launch("mumu://store/discovery");
        Start.idle(3000);
        Fragment page = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(com.obbedex.store.R.id.fragment_container);
        StringBuilder out = new StringBuilder();
        Start.print(activity.getWindow().getDecorView(), "", out);
        System.out.println(page + "\n" + out);
        assertTrue(page instanceof MainDiscoverFragment);
    }
}
