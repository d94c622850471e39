/*
 * Robolectric tests of AppDetailDialog's action button and its download observers. Each test shows
 * the dialog in a launched activity, then drives the shared cache from CacheService directly with
 * status events for the dialog's package. It then reads either the button text or the cache's
 * private observer map.
 */
package com.obbedex.store.applist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import com.obbedex.store.R;
import com.obbedex.store.Start;
import com.obbedex.store.services.Cache.Cache;
import com.obbedex.store.services.CacheService;
import com.obbedex.store.services.bean.AppInfo;
import com.obbedex.store.utils.Utils;
import java.lang.reflect.Field;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The detail dialog's button follows the download of its app. */
@RunWith(RobolectricTestRunner.class)
public class AppDetailDialogTest {

    /**
     * Builds an AppInfo with only package, name and status set.
     */
    private static AppInfo app(int status) {
        return app("com.example.detail", status);
    }

    private static AppInfo app(String packageName, int status) {
        AppInfo info = new AppInfo();
        info.setPackageName(packageName);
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

        // A new AppInfo with the same package is passed, so the assertion relies on the cache
        // matching events by package.
        cache.onDownloadStart(app(11));
        assertEquals(activity.getString(R.string.app_status_preparing), String.valueOf(button.getText()));
        // The cancel event carries status 0, after which the button shows the download label
        // again.
        cache.onDownloadCancelled(app(0));
        assertEquals(activity.getString(R.string.download), String.valueOf(button.getText()));
    }

    @Test
    public void aClosedDialogLeavesNoObserverAfterASecondBind() throws Exception {
        FragmentActivity activity = (FragmentActivity) Start.launch(null);
        AppDetailDialog dialog = AppDetailDialog.newInstance(app("com.example.rebind", 11), 3);
        dialog.show(activity.getSupportFragmentManager(), "detail");
        Start.idle(500);
        Cache cache = CacheService.getInstance().getCache();
        // An error event comes first, so the click below acts on the failed download.
        cache.onDownloadError(null, app("com.example.rebind", 12));
        dialog.getView().findViewById(R.id.lb_action).performClick(); // binds a second observer
        dialog.dismiss();
        Start.idle(500);

        // downloadSubjects is private and read by reflection; its key is the package name after
        // Utils.toHashString.
        Field subjects = Cache.class.getDeclaredField("downloadSubjects");
        subjects.setAccessible(true);
        // Null means dismissing the dialog removed the package's entry even though two observers
        // had been bound.
        assertNull(((Map<?, ?>) subjects.get(cache)).get(Utils.toHashString("com.example.rebind")));
    }
}
