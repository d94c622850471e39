/*
 * Launches the app as the launcher would and waits for the top-bar label and the floating banner
 * to show. It then clicks the banner and checks that the activity center fills the fragment
 * container and that the banner is gone.
 */
package com.obbedex.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import androidx.fragment.app.FragmentActivity;
import com.obbedex.store.web.activityCenter.ActivityCenterFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** recommend/navigation_bar fills the top-bar label, recommend/floating_label the floating banner; both open the activity center. */
@RunWith(RobolectricTestRunner.class)
public class MainPresenterTest {

    @Test
    public void labelAndFloatingBannerOpenTheActivityCenter() throws Exception {
        FragmentActivity activity = (FragmentActivity) Start.launch(null);
        View label = activity.findViewById(R.id.top_bar_banner);
        ViewGroup floating = activity.findViewById(R.id.fl_banner_container);
        // Polls at most 60 times with 500 ms idles, about 30 s in all. The newest child of the
        // floating container is taken as the banner, so an empty container keeps the loop waiting.
        for (int i = 0; i < 60 && (label.getVisibility() != View.VISIBLE || floating.getChildCount() == 0
                || floating.getChildAt(floating.getChildCount() - 1).getVisibility() != View.VISIBLE); i++) {
            Start.idle(500);
        }
        assertEquals(View.VISIBLE, label.getVisibility());
        View banner = floating.getChildAt(floating.getChildCount() - 1);
        assertEquals(View.VISIBLE, banner.getVisibility());

        banner.performClick();
        Start.idle(1000);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                instanceof ActivityCenterFragment);
        assertEquals(View.GONE, banner.getVisibility());
    }
}
