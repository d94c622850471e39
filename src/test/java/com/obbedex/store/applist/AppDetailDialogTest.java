package com.obbedex.store.applist;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import com.obbedex.store.R;
import com.obbedex.store.Start;
import com.obbedex.store.services.Cache.Cache;
import com.obbedex.store.services.CacheService;
import com.obbedex.store.services.bean.AppInfo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The detail dialog's button follows the download of its app. */
@RunWith(RobolectricTestRunner.class)
public class AppDetailDialogTest {

    private static AppInfo app(int status) {
        AppInfo info = new AppInfo();
        info.setPackageName("com.example.detail");
        info.setName("Example");
        info.setStatus(status);
        return info;
    }

    @Test
    public void aCancelledDownloadShowsDownloadAgain() throws Exception {
        FragmentActivity activity = (FragmentActivity) Start.launch(null);
        AppDetailDialog dialog = AppDetailDialog.newInstance(app(11), 3);
        dialog.show(activity.getSupportFragmentManager(), "detail");
        Start.idle(500);
        Cache cache = CacheService.getInstance().getCache();
        TextView button = dialog.getView().findViewById(R.id.lb_action);

        cache.onDownloadStart(app(11));
        assertEquals(activity.getString(R.string.app_status_preparing), String.valueOf(button.getText()));
        cache.onDownloadCancelled(app(0));
        assertEquals(activity.getString(R.string.download), String.valueOf(button.getText()));
    }
}
