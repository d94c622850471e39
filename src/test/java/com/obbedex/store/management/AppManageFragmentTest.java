package com.obbedex.store.management;

import static org.junit.Assert.assertTrue;

import com.obbedex.store.MainActivity;
import com.obbedex.store.StandInApplication;
import com.obbedex.store.Start;
import com.obbedex.store.data.PkgData;
import com.obbedex.store.view.AppButton;
import com.obbedex.store.view.AppButtonTest;
import fake.com.android.providers.downloads.DownloadProvider;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J32: after a download starts on a card, the top bar's manage button opens the management screen listing it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class AppManageFragmentTest {
    @Test
    public void manageScreenListsTheDownload() throws Exception {
        Robolectric.setupContentProvider(DownloadProvider.class, "com.obbedex.store.downloads");
        MainActivity activity = (MainActivity) Start.launch(null);
        Start.idle(3000);
        List<AppButton> found = new ArrayList<>();
        AppButtonTest.buttons(activity.getWindow().getDecorView(), found);
        AppButton button = found.stream().filter(b -> b.getText().toString().contains("下载")).findFirst().get();
        PkgData pkg = button.getChannel();
        button.performClick();
        Start.runServices();
        Start.idle(1000);
        activity.findViewById(2131362400).performClick(); // the top bar's manage button
        Start.idle(2000);
        StringBuilder out = new StringBuilder();
        Start.print(activity.findViewById(com.obbedex.store.R.id.fragment_container), "", out);
        assertTrue(out.toString(), out.toString().contains("\"" + pkg.getAppData().getName() + "\""));
    }
}
