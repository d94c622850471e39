/*
 * Checks that cancelling a queued download from the management list removes its row, and that the
 * row stays gone after the list is shown again by switching tabs. The withText search, also used
 * by AppManageFragmentTest, finds rows and tabs by their visible text.
 */
package com.obbedex.store.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.obbedex.store.MainActivity;
import com.obbedex.store.R;
import com.obbedex.store.Start;
import com.obbedex.store.data.PkgData;
import com.obbedex.store.view.AppButton;
import com.obbedex.store.view.AppButtonTest;
import fake.com.android.providers.downloads.DownloadProvider;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A waiting download removed on the management screen leaves its list, also after switching tabs. */
@RunWith(RobolectricTestRunner.class)
public class AppListAdapterBaseTest {
    /** The visible view with this text, or null. */
    static View withText(View view, String text) {
        // A hidden subtree is skipped as a whole, so text inside an invisible tab page is never
        // returned.
        if (view.getVisibility() != View.VISIBLE) return null;
        // Only a match of the whole text counts.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                // Depth-first over children in order; the first match wins.
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void aRemovedDownloadLeavesTheList() throws Exception {
        // The downloads provider is registered before launch so the card click can record its
        // download.
        Robolectric.setupContentProvider(DownloadProvider.class, "com.obbedex.store.downloads");
        MainActivity activity = (MainActivity) Start.launch(null);
        AppButton button = AppButtonTest.waitForButtons(activity, 1).get(0);
        PkgData pkg = button.getChannel();
        String name = pkg.getAppData().getName();
        button.performClick();
        // Services are not run here, so the download stays queued at state 4 instead of moving on.
        for (int i = 0; i < 60 && pkg.getStateValue() != 4; i++) Start.idle(500); // waiting: the engine has not run it yet
        activity.findViewById(2131362400).performClick(); // the top bar's manage button
        View page = activity.findViewById(R.id.fragment_container);
        for (int i = 0; i < 60 && withText(page, name) == null; i++) Start.idle(500);
        ((View) withText(page, name).getParent().getParent()).findViewById(R.id.remove).performClick();
        // Waits for both the state to return to 3 and the row to disappear, since either can
        // happen before the other.
        for (int i = 0; i < 60 && (pkg.getStateValue() != 3 || withText(page, name) != null); i++) Start.idle(500);
        assertEquals(3, pkg.getStateValue());
        assertNull(withText(page, name));
        // Switching to updates and back to downloads makes the final check cover the list as shown
        // again, not only the in-place removal.
        withText(page, activity.getString(R.string.title_updates)).performClick();
        Start.idle(500);
        withText(page, activity.getString(R.string.title_downloads)).performClick();
        Start.idle(1000);
        assertNull(withText(page, name));
    }
}
