/*
 * Wraps an AbTestManager for one editor session. The constructor builds it with a PageContext
 * holding the given handler, which ViewCrawler passes as its own crawler handler. The other
 * methods forward version, config, event and snapshot calls to the manager. After destroy() the
 * manager is null: every forwarding method then does nothing and buildSnapshot returns null.
 * Screenshot files are compared by MD5 so unchanged images can be skipped, and a flag forces the
 * next one through after a version is applied.
 */
package com.netease.mobidroid.visualization;

import android.content.Intent;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.abtest.AbTestManager;
import app.abtest.PageContext;
import app.util.Md5Hasher;

import com.netease.mobidroid.DAScreenSharer;
import com.netease.mobidroid.DataTracker;

import visual.VisualizationHelper;

import java.io.File;

import org.json.JSONObject;

public class ViewSnapshotHelper {

    private String lastFileHash = "";
    /**
     * Set by applyVersion so the next checkFileChanged reports a change even when the file hash is
     * the same.
     */
    private boolean dirty;
    private AbTestManager abTestManager;

    public ViewSnapshotHelper(Handler mainThreadHandler) {
        createSnapshotter(mainThreadHandler);
    }

    private void createSnapshotter(Handler handler) {
        PageContext context = new PageContext();
        context.handler = handler;
        this.abTestManager = new AbTestManager(context);
    }


    public boolean checkFileChanged(String filePath) {
        final File f = new File(filePath);
        String hash = Md5Hasher.md5Hex(f);
        // Example: hashes A, A, then applyVersion, then A again give true, false, true. A null
        // hash is never treated as unchanged and becomes the stored hash.
        if (!dirty && hash != null && hash.equalsIgnoreCase(lastFileHash)) {
            return false;
        } else {
            dirty = false;
            lastFileHash = hash;
            return true;
        }
    }

    public void closeConnection() {
        Handler handler = new Handler(Looper.getMainLooper());
        // Posted to the main looper because it shows a Toast and closes the visualization UI; that
        // holds even when destroy runs on the crawler thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                VisualizationHelper.close();
                LocalBroadcastManager.getInstance(DataTracker.getInstance().getContext()).sendBroadcast(new Intent("com.netease.mobidroid.Constants.DA_CLOSE_ACTION"));
                Toast.makeText(DataTracker.getInstance().getContext(), "连接已经关闭", Toast.LENGTH_SHORT).show();
                MediaProjection mediaProjection = DAScreenSharer.mediaProjection;
                if (mediaProjection != null) {
                    mediaProjection.stop();
                }
            }
        });

    }

    public AbTestManager getSnapshotter() {
        return abTestManager;
    }

    public String buildSnapshot(String filePath) {
        if (abTestManager == null) {
            return null;
        }
        // The path is passed through the manager's context rather than as an argument, so it stays
        // set there after this call.
        abTestManager.getContext().imagePath = filePath;
        return abTestManager.getSnapshot();
    }

    public void applyVersionChange(JSONObject payload) {
        if (abTestManager != null) {
            abTestManager.onVarChanged(payload);
        }
    }

    public void applyVersion(JSONObject payload) {
        if (abTestManager != null) {
            abTestManager.onConfigReceived(payload);
            dirty = true;
        }
    }

    public void destroy() {
        // closeConnection is posted on every call, even when the manager was already released by
        // an earlier destroy.
        closeConnection();
        if (abTestManager != null) {
            abTestManager.release();
            abTestManager = null;
        }
    }

    public void sendEvent(String props) {
        if (abTestManager != null) {
            abTestManager.sendDebugEvent(props);
        }
    }

    public void requestSnapshot() {
        if (abTestManager != null) {
            // Only dismisses the manager's overlay; ViewCrawler calls this when no connection
            // could be created.
            abTestManager.dismissOverlay();
        }
    }

    public void applyConfig(JSONObject props) {
        if (abTestManager != null) {
            // Config payloads reach the manager as a version change.
            abTestManager.sendVersionChange(props);
        }
    }
}
