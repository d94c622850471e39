package timer;

/**
 * Times how long an activity stays in front (page-duration events).
 */
public interface ActivityTimer {
    void onActivityPause();

    void onActivityResume();
}
