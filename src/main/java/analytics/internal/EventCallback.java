package analytics.internal;

/**
 * Told by the tracker's worker how its network work ended: event batches sent to the DA server
 * and A/B experiment lists fetched from it. Called on the worker threads.
 */
public interface EventCallback {
    /**
     * @param type    0 events, 1 campaign activation, 2 remote debug event, 3 app activation,
     *                4 A/B debug event (the WorkHandler message that carried the data)
     * @param success whether the server accepted the data
     */
    void onUploadFinished(int type, boolean success);

    /**
     * @param success whether a new experiment list was stored
     */
    void onExperimentsFetched(boolean success);
}
