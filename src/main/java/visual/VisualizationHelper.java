package visual;

import com.netease.mobidroid.DataTracker;

import remotedebug.RemoteDebugWindowMgr;

/**
 * Ends a visual editing session: the tracker stops its visualizer and the debug overlay goes
 * away.
 */
public final class VisualizationHelper {

    private VisualizationHelper() {
    }

    public static void close() {
        DataTracker tracker = DataTracker.getInstance();
        if (tracker != null) {
            tracker.stopVisualization();
        }
        RemoteDebugWindowMgr.reset();
    }
}
