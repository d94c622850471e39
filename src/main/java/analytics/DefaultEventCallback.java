package analytics;

import analytics.internal.EventCallback;

import app.util.Logger;

/**
 * The callback the tracker uses when the app gives none: it only logs the outcomes.
 */
public class DefaultEventCallback implements EventCallback {
    private static final String TAG = "DA.EventCallback";

    @Override
    public void onUploadFinished(int type, boolean success) {
        Logger.logVerbose(TAG, "upload type " + type + (success ? " succeeded" : " failed"));
    }

    @Override
    public void onExperimentsFetched(boolean success) {
        Logger.logVerbose(TAG, "experiment fetch " + (success ? "succeeded" : "failed"));
    }
}
