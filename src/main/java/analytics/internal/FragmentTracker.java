/*
 * Forwards fragment lifecycle and visibility signals to the shared ScreenTracker instance, for
 * both android.app and androidx fragments. Resume and pause calls start and stop tracking, while
 * trackVisibility does the same only for fragments that are already resumed. Every path first runs
 * a trackability check that walks up the parent chain, and every ScreenTracker call is skipped
 * while ScreenTracker.instance is null. Objects that match neither fragment check are ignored.
 */
package analytics.internal;

import android.app.Fragment;

import app.tracking2.ScreenTracker;
import app.util.Logger;
import app.util.SupportLibraryReflection;

public abstract class FragmentTracker {
    /**
     * A fragment passes only if it and each ancestor has a nonzero id, is not hidden and has its
     * user-visible hint set; the recursion ends at a fragment with no parent. For example, a
     * visible child inside a hidden parent fails at the parent check.
     */
    private static boolean isTrackableFragment(Fragment fragment) {
        // getId is 0 when the fragment was given neither a layout id nor a container view id.
        if (fragment.getId() == 0) {
            Logger.logVerbose("DA.FragmentAgent", "skip non-id fragment " + fragment);
            return false;
        }
        if (fragment.isHidden()) {
            Logger.logVerbose("DA.FragmentAgent", "skip hidden fragment " + fragment);
            return false;
        }
        if (! fragment.getUserVisibleHint()) {
            Logger.logVerbose("DA.FragmentAgent", "skip !userVisibleHint fragment " + fragment);
            return false;
        }
        if (fragment.getParentFragment() != null && ! isTrackableFragment(fragment.getParentFragment())) {
            Logger.logVerbose("DA.FragmentAgent", "skip !visible parent fragment " + fragment);
            return false;
        }
        return true;
    }

    /**
     * Same rules as isTrackableFragment, applied to the androidx Fragment type and its androidx
     * parents.
     */
    private static boolean isTrackableV4Fragment(androidx.fragment.app.Fragment fragment) {
        if (fragment.getId() == 0) {
            Logger.logVerbose("DA.FragmentAgent", "skip non-id v4fragment " + fragment);
            return false;
        }
        if (fragment.isHidden()) {
            Logger.logVerbose("DA.FragmentAgent", "skip hidden v4fragment " + fragment);
            return false;
        }
        if (! fragment.getUserVisibleHint()) {
            Logger.logVerbose("DA.FragmentAgent", "skip !userVisibleHint v4fragment " + fragment);
            return false;
        }
        if (fragment.getParentFragment() != null && ! isTrackableV4Fragment(fragment.getParentFragment())) {
            Logger.logVerbose("DA.FragmentAgent", "skip !visible parent v4fragment " + fragment);
            return false;
        }
        return true;
    }

    /**
     * Untracks only when the fragment still passes the checks at pause time; otherwise nothing is
     * sent to ScreenTracker.
     */
    public static void onFragmentPaused(Object fragment) {
        if (fragment instanceof Fragment) {
            Fragment sf = (Fragment) fragment;
            if (! isTrackableFragment(sf)) {
                return;
            }
            if (ScreenTracker.instance != null) {
                ScreenTracker.instance.untrackFragment(sf);
            }
            Logger.logDebug("DA.FragmentLifeCycle", "onFragmentPause: " + fragment);
        } else if (SupportLibraryReflection.isFragment(fragment)) {
            androidx.fragment.app.Fragment sf = (androidx.fragment.app.Fragment)fragment;
            if (! isTrackableV4Fragment(sf)) {
                return;
            }
            if (ScreenTracker.instance != null) {
                ScreenTracker.instance.untrackFragment(sf);
            }
            Logger.logDebug("DA.FragmentLifeCycle", "onV4FragmentPause: " + fragment);
        }
    }

    /**
     * Same checks as onFragmentPaused, ending in trackFragment instead.
     */
    public static void onFragmentResumed(Object fragment) {
        if (fragment instanceof Fragment) {
            Fragment sf = (Fragment) fragment;
            if (! isTrackableFragment(sf)) {
                return;
            }
            if (ScreenTracker.instance != null) {
                ScreenTracker.instance.trackFragment(sf);
            }
            Logger.logDebug("DA.FragmentLifeCycle", "onFragmentResume: " + fragment);
        } else if (SupportLibraryReflection.isFragment(fragment)) {
            androidx.fragment.app.Fragment sf = (androidx.fragment.app.Fragment)fragment;
            if (! isTrackableV4Fragment(sf)) {
                return;
            }
            if (ScreenTracker.instance != null) {
                ScreenTracker.instance.trackFragment(sf);
            }
            Logger.logDebug("DA.FragmentLifeCycle", "onV4FragmentResume: " + fragment);
        }
    }

    /**
     * Only resumed fragments are handled here, so a hint change before resume or after pause is
     * left to the lifecycle methods. True tracks and false untracks. Any Throwable, including one
     * from ScreenTracker, is logged at verbose level and swallowed.
     */
    public static void trackVisibility(Object fragment, boolean isVisibleToUser) {
        try {
            if (fragment instanceof Fragment) {
                if (! ((Fragment)fragment).isResumed()) {
                    Logger.logVerbose("DA.FragmentAgent", "@isVisibleToUser = " + isVisibleToUser + " , @isResumed = false @fragment = " + fragment);
                    return;
                }
                if (! isTrackableFragment((Fragment)fragment)) {
                    return;
                }
                Logger.logVerbose("DA.FragmentAgent", "@isVisibleToUser = " + isVisibleToUser + " , @isResumed = true @fragment = " + fragment);
                if (ScreenTracker.instance != null) {
                    if (isVisibleToUser) {
                        ScreenTracker.instance.trackFragment((Fragment)fragment);
                    } else {
                        ScreenTracker.instance.untrackFragment((Fragment)fragment);
                    }
                }
            } else if (fragment != null && fragment instanceof androidx.fragment.app.Fragment) {
                if (! ((androidx.fragment.app.Fragment)fragment).isResumed()) {
                    Logger.logVerbose("DA.FragmentAgent", "@isVisibleToUser = " + isVisibleToUser + " , @isResumed = false @v4fragment = " + fragment);
                    return;
                }
                if (! (isTrackableV4Fragment((androidx.fragment.app.Fragment)fragment))) {
                    return;
                }
                Logger.logVerbose("DA.FragmentAgent", "@isVisibleToUser = " + isVisibleToUser + " , @isResumed = true @v4fragment = " + fragment);
                if (ScreenTracker.instance != null) {
                    if (isVisibleToUser) {
                        ScreenTracker.instance.trackFragment((androidx.fragment.app.Fragment)fragment);
                    } else {
                        ScreenTracker.instance.untrackFragment((androidx.fragment.app.Fragment)fragment);
                    }
                }
            }
        } catch (Throwable e) {
            Logger.logVerbose("DA.FragmentAgent", e.getLocalizedMessage());
        }
    }

    // 将传入的标志取反后交给 trackVisibility 处理
    public static void onVisibilityChanged(Object fragment, boolean isVisibleToUser) {
        // With isVisibleToUser true, a resumed trackable fragment is untracked; with false, it is
        // tracked.
        trackVisibility(fragment, !isVisibleToUser);
    }
}
