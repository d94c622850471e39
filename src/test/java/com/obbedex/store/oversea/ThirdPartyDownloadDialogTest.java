package com.obbedex.store.oversea;

import static org.junit.Assert.assertNull;

import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import com.obbedex.store.Start;
import com.obbedex.store.StoreManager;
import com.obbedex.store.data.AppData;
import com.obbedex.store.data.PkgData;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The dialog asks for its app's info when its view is made; a dialog closed before the answer drops it. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyDownloadDialogTest {

    @Test
    public void anAnswerAfterTheDialogClosedIsDropped() throws Exception {
        FragmentActivity activity = (FragmentActivity) Start.launch(null);
        AppData app = new AppData();
        app.setAppId(4242);
        app.setName("Example Game");
        PkgData pkg = new PkgData();
        pkg.setVersionName("1.0");
        app.setPrimaryPkgData(pkg);
        StoreManager.getConfigInfo().setAppList(Collections.singletonList(app));

        ThirdPartyDownloadDialog dialog = new ThirdPartyDownloadDialog();
        Bundle args = new Bundle();
        args.putInt("app_id", 4242);
        dialog.setArguments(args);
        dialog.showNow(activity.getSupportFragmentManager(), "third-party download");
        dialog.dismissNow(); // before the main looper runs the answer
        Start.idle(1000);
        assertNull(dialog.getContext());
    }
}
