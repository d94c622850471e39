package com.netease.mobidroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import app.tracking.AppInstallTracker;
import com.netease.mobidroid.visualization.CrawlerControl;
import com.obbedex.store.DeepLinkTest;
import com.obbedex.store.Start;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J62: the visual A/B editor's link opens a websocket to the editor (stand-in), a screen snapshot goes to it, and the
 * visual config it answers with changes the page's text.
 */
@RunWith(RobolectricTestRunner.class)
public class DADebugSplashActivityTest {

    static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    @Test
    public void editorConfigIsAppliedToThePage() throws Exception {
        Field instance = DataTracker.class.getDeclaredField("instance"); // the tracker of this test's process
        instance.setAccessible(true);
        instance.set(null, null);
        AppInstallTracker.initAnalytics(RuntimeEnvironment.getApplication(), false);
        TrackerConfig config = TrackerConfig.getInstance();
        // visual experiments run only while autoTrackEnabled is on, and no line of the app turns it on: the test does
        Field autoTrack = TrackerConfig.class.getDeclaredField("autoTrackEnabled");
        autoTrack.setAccessible(true);
        autoTrack.set(config, true);
        try {
            Robolectric.buildActivity(DADebugSplashActivity.class, new Intent(Intent.ACTION_VIEW,
                    Uri.parse("da://debug?type=abtest_visual&action=config&token=w4-" + System.nanoTime()))).setup();
            Activity page = Start.launch(null); // back in the app
            CrawlerControl editor = DataTracker.getInstance().getVisualizer();
            for (int i = 0; i < 60 && !editor.isConnected(); i++) Start.idle(500);
            assertTrue(editor.isConnected());
            File frame = new File(page.getCacheDir(), "myscreen_0.jpg"); // a frame as DAScreenSharer saves it
            try (FileOutputStream out = new FileOutputStream(frame)) {
                Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
            int snapshots = new JSONObject(DeepLinkTest.stats()).getJSONObject("editor").optInt("snapshot_response");
            editor.sendSnapshot(frame.getPath());
            for (int i = 0; i < 60 && !shows(page.getWindow().getDecorView(), "编辑器改过的文字"); i++) Start.idle(500);
            assertTrue(shows(page.getWindow().getDecorView(), "编辑器改过的文字"));
            assertEquals(snapshots + 1, new JSONObject(DeepLinkTest.stats()).getJSONObject("editor").optInt("snapshot_response"));
        } finally {
            DataTracker.getInstance().stopVisualization();
            autoTrack.set(config, false);
            config.setRemoteDebugType(null);
            config.setVisualAction(null);
        }
    }
}
