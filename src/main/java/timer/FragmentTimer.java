package timer;

/**
 * Times how long a fragment page is shown, following its resume/pause, visibility hint and
 * hidden state.
 */
public interface FragmentTimer {
    void setUserVisibleHint(boolean isVisibleToUser, boolean isResumed);

    void onHiddenChanged(boolean hidden);

    void onPause(boolean isMenuVisible);

    void onResume(boolean isMenuVisible);
}
