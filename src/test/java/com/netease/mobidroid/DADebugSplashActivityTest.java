/*
 * Opens the debug link activity with a visual A/B config request and a unique token, returns to
 * the app, and waits for the visualizer to connect. It writes a small JPEG frame to the page's
 * cache and sends it as a snapshot. It then waits for the page to show the text the editor's
 * config sets, and for the server's snapshot-response count to grow by exactly one. The finally
 * block stops visualization and clears the debug type and visual action so later tests start
 * without them.
 */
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
import com.netease.mobidroid.visualization.CrawlerControl;
import com.obbedex.store.DeepLinkTest;
import com.obbedex.store.Start;
import java.io.File;
import java.io.FileOutputStream;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The visual A/B editor's link opens a websocket to the editor (stand-in), a screen snapshot goes to it, and the
 * visual config it answers with changes the page's text.
 */
@RunWith(RobolectricTestRunner.class)
public class DADebugSplashActivityTest {

    /**
     * Depth-first search: true when the view is a TextView whose text equals the string, otherwise
     * each child of a ViewGroup is searched; any other view yields false.
     */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    @Test
    public void editorConfigIsAppliedToThePage() throws Exception {
        TrackerConfig config = TrackerConfig.getInstance(); // the app's start set up the tracker, its A/B experiments on
        try {
            Robolectric.buildActivity(DADebugSplashActivity.class, new Intent(Intent.ACTION_VIEW,
                    Uri.parse("da://debug?type=abtest_visual&action=config&token=editor-" + System.nanoTime()))).setup();
            Activity page = Start.launch(null); // back in the app
            CrawlerControl editor = DataTracker.getInstance().getVisualizer();
            // Up to 60 half-second idles, about 30 seconds: the connection is made off the test
            // thread, so the test polls instead of asserting at once.
            for (int i = 0; i < 60 && !editor.isConnected(); i++) Start.idle(500);
            assertTrue(editor.isConnected());
            File frame = new File(page.getCacheDir(), "myscreen_0.jpg"); // a frame as DAScreenSharer saves it
            try (FileOutputStream out = new FileOutputStream(frame)) {
                Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
            // The count is read before sending, so the later check is relative to snapshots that
            // earlier tests produced.
            int snapshots = new JSONObject(DeepLinkTest.stats()).getJSONObject("editor").optInt("snapshot_response");
            editor.sendSnapshot(frame.getPath());
            for (int i = 0; i < 60 && !shows(page.getWindow().getDecorView(), "编辑器改过的文字"); i++) Start.idle(500);
            assertTrue(shows(page.getWindow().getDecorView(), "编辑器改过的文字"));
            assertEquals(snapshots + 1, new JSONObject(DeepLinkTest.stats()).getJSONObject("editor").optInt("snapshot_response"));
        } finally {
            DataTracker.getInstance().stopVisualization();
            config.setRemoteDebugType(null);
            config.setVisualAction(null);
        }
    }
}
