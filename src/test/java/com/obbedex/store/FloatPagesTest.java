/*
 * One test walks the page container over the tabs through its whole cycle. Opening a page shows
 * the container, hides the pager and sets a top margin from a dimension resource. Opening the same
 * class again reuses the instance, updates its tracked from value and keeps one back-stack entry.
 * A fullscreen request drops the margin to 0, and back restores both the earlier page and the
 * margin. Selecting tab 0 empties the back stack and swaps the container back to the pager.
 */
package com.obbedex.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import com.obbedex.store.base.BaseFragment;
import com.obbedex.store.recommend.fragment.MainDiscoverFragment;
import com.obbedex.store.web.activityCenter.ActivityCenterFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Pages over the tabs open, are reused, go back, take the full screen and close when a tab is picked. */
@RunWith(RobolectricTestRunner.class)
public class FloatPagesTest {

    @Test
    public void openReuseFullscreenBackAndTabClose() throws Exception {
        MainActivity activity = (MainActivity) Start.launch(null);
        Start.idle(1000);
        FragmentManager fm = activity.getSupportFragmentManager();
        View container = activity.findViewById(R.id.fragment_container);
        View pager = activity.findViewById(R.id.vp_content);

        Bundle first = new Bundle();
        first.putString("from", "one");
        activity.openFragment(MainDiscoverFragment.class, first);
        Start.idle(500);
        Fragment discover = fm.findFragmentById(R.id.fragment_container);
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(View.GONE, pager.getVisibility());
        // The expected margin is read from resources, so the check follows the configured
        // dimension rather than a fixed pixel count.
        assertEquals(activity.getResources().getDimensionPixelSize(2131165678),
                ((FrameLayout.LayoutParams) container.getLayoutParams()).topMargin);

        Bundle again = new Bundle();
        again.putString("from", "two");
        activity.openFragment(MainDiscoverFragment.class, again);
        Start.idle(500);
        // assertSame shows the second open reused the first instance, and one back-stack entry
        // after two opens shows no new entry was added.
        assertSame(discover, fm.findFragmentById(R.id.fragment_container));
        assertEquals("two", ((BaseFragment) discover).getTrackProperties().get("来自"));
        assertEquals(1, fm.getBackStackEntryCount());

        Bundle full = new Bundle();
        full.putBoolean("param_need_fullscreen", true);
        activity.openFragment(ActivityCenterFragment.class, full);
        Start.idle(500);
        // The fullscreen flag removes the top margin, letting the page cover the space the margin
        // left.
        assertEquals(0, ((FrameLayout.LayoutParams) container.getLayoutParams()).topMargin);

        activity.onBackPressed();
        Start.idle(500);
        // Back pops the fullscreen page, and the margin returns with the earlier page, so the
        // fullscreen change lasts only while that page is on top.
        assertSame(discover, fm.findFragmentById(R.id.fragment_container));
        assertEquals(activity.getResources().getDimensionPixelSize(2131165678),
                ((FrameLayout.LayoutParams) container.getLayoutParams()).topMargin);

        activity.selectTab(0, null);
        Start.idle(500);
        // Picking a tab clears every back-stack entry, not just the top one.
        assertEquals(0, fm.getBackStackEntryCount());
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(View.VISIBLE, pager.getVisibility());
    }
}
