/*
 * Waits for the dialog fragment tagged launch_recommend, then presses its confirm button twice.
 * With select-all unchecked, a toast broadcast asks the user to pick something and the dialog
 * stays. With it checked, the first recommended app's package leaves state 3 and the dialog is
 * removed.
 */
package com.obbedex.store.recommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import androidx.fragment.app.FragmentActivity;
import com.obbedex.store.R;
import com.obbedex.store.Start;
import com.obbedex.store.data.AppData;
import com.obbedex.store.data.PkgData;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The first launch shows the game/startup_apps dialog; confirm downloads the picked apps, none picked toasts. */
@RunWith(RobolectricTestRunner.class)
public class LaunchRecommendDialogTest {

    @Test
    public void confirmDownloadsPickedAppsAndNonePickedToasts() throws Exception {
        FragmentActivity activity = (FragmentActivity) Start.launch(null);
        LaunchRecommendDialog dialog = null;
        for (int i = 0; i < 60 && dialog == null; i++) {
            Start.idle(500);
            // The dialog is looked up by tag after each idle, since it is added some time after
            // launch.
            dialog = (LaunchRecommendDialog) activity.getSupportFragmentManager().findFragmentByTag("launch_recommend");
        }
        // selectAllBox and recommendList are read as fields straight from the dialog, which this
        // test's package allows.
        CheckBox all = dialog.selectAllBox;
        assertTrue(all.isChecked());

        all.setChecked(false);
        dialog.getView().findViewById(R.id.confirm_btn).performClick();
        List<String> toasts = new ArrayList<>();
        // Toasts go out as broadcasts carrying key_toast_content, so that extra is collected from
        // every broadcast; intents without it add null, which does not affect contains.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            toasts.add(sent.getStringExtra("key_toast_content"));
        }
        assertTrue(toasts.contains(activity.getString(R.string.select_for_download)));
        assertTrue(dialog.isAdded());

        all.setChecked(true);
        PkgData pkg = ((AppData) dialog.recommendList.get(0)).getPrimaryPkgData();
        assertEquals(3, pkg.getStateValue()); // not installed
        dialog.getView().findViewById(R.id.confirm_btn).performClick();
        // Waits for both the download to start and the dialog to be removed.
        for (int i = 0; i < 60 && (pkg.getStateValue() == 3 || dialog.isAdded()); i++) Start.idle(500);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("launch_recommend"));
        assertNotEquals(3, pkg.getStateValue()); // its download has started
    }
}
