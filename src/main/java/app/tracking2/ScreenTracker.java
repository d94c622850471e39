/*
 * Sends a page-view event each time an activity or tracked fragment comes to the front. init
 * registers it as an activity lifecycle callback, and it keeps weak references to the current
 * activity and fragment. On resume it makes the activity current and clears the fragment, then
 * either reports the activity at once or, for a host that enables fragment tracking, waits for
 * trackFragment. trackScreen builds the event properties and chains each ScreenProvider URL into
 * the next event's referrer. fragmentRecords keeps the fragments seen under each activity hash and
 * is emptied for an activity when that activity is destroyed.
 */
package app.tracking2;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import analytics.internal.PayloadJson;

import app.util.Logger;
import app.util.Pair2;
import app.util.SupportLibraryReflection;

import com.netease.mobidroid.TrackerConfig;
import com.netease.mobidroid.DataTracker;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class ScreenTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Set by init; it stays null until then.
     */
    public static ScreenTracker instance;
    private WeakReference currentActivity;
    private WeakReference currentFragment;
    /**
     * URL of the last ScreenProvider page reported, used as the next page's $referrer. Screens
     * that are not providers leave it unchanged.
     */
    private String lastScreenUrl;
    /**
     * Maps an activity hashCode to a map from fragment hashCode to a Pair2 of the fragment view's
     * hashCode and the fragment's simple class name.
     */
    public static HashMap fragmentRecords = new HashMap();

    private ScreenTracker(Context context) {
        currentActivity = new WeakReference<Activity>(null);
        currentFragment = new WeakReference<>(null);
        final Application application = (Application) context.getApplicationContext();
        application.registerActivityLifecycleCallbacks(this);
    }

    private void trackScreen(Activity activity) {
        Object screen = activity;
        if (null == activity) {
            return;
        }

        DataTracker tracker = DataTracker.getInstance();
        if (null == tracker) {
            return;
        }

        // activities in this set are not tracked
        HashSet exceptions = tracker.getIdentifiers();
        // Exceptions are matched on the activity's canonical class name, not on the fragment.
        if ((null != exceptions) && exceptions.contains(activity.getClass().getCanonicalName())) {
            return;
        }

        // only if tracking is enabled
        if (TrackerConfig.getInstance().isAutoEventsEnabled()) {

            Map prop = new HashMap<String, String>();

            String screenName = activity.getClass().getSimpleName();

            prop.put("$screenTitle", String.valueOf(activity.getTitle()));

            Object fragment = getCurrentFragment();
            if (null != fragment) {
                // A current fragment under an activity that is not an enabled host discards the
                // whole event, including the activity's own.
                if (!(activity instanceof FragmentTrackingHost) || !((FragmentTrackingHost) activity).isScreenTrackingEnabled()) {
                    Logger.logVerbose("DA.ScreenLifecycleCallbacks", String.format("Discards Fragment Screen: %s. Its activity does not enable it.", fragment));
                    return;
                }
                // Example: MainActivity showing HomeFragment is reported as
                // MainActivity/HomeFragment, and the fragment becomes the screen checked for
                // ScreenProvider.
                screenName = screenName + "/" + fragment.getClass().getSimpleName();
                screen = fragment;
            }

            prop.put("$screenName", screenName);

            if (screen instanceof ScreenProvider) {
                ScreenProvider screenProvider = (ScreenProvider) screen;
                String screenUrl = screenProvider.getScreenUrl();
                String screenTitle = screenProvider.getScreenTitle();
                Map screenProps = screenProvider.getTrackProperties();

                if (null != screenProps) {
                    // Entries put after this copy ($referrer, $url, $screenTitle) replace any same
                    // keys that came from the provider's map.
                    PayloadJson.copyMap(screenProps, prop, true);
                }
                if (!TextUtils.isEmpty(lastScreenUrl)) {
                    prop.put("$referrer", lastScreenUrl);
                }
                if (!TextUtils.isEmpty(screenUrl)) {
                    prop.put("$url", screenUrl);
                }
                // Updated even when the URL is empty, which leaves the next event without a
                // referrer. Example: page A with URL a, then page B with URL b, sends B with
                // $referrer a and $url b.
                lastScreenUrl = screenUrl;

                if (!TextUtils.isEmpty(screenTitle)) {
                    prop.put("$screenTitle", screenTitle);
                }
            }
            // All page data travels in prop; the numeric arguments are fixed at zero.
            tracker.trackEventWithValues(
                    "pv",
                    "da_screen",
                    0, 0.0, 0.0, prop);
        }
    }

    public static void init(Context context) {
        instance = new ScreenTracker(context);
    }

    private boolean isCurrentActivityFragment(Object fragment) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            return false;
        }
        return isFragmentOfActivity(activity, fragment);
    }

    /**
     * Handles both framework and androidx fragments by comparing the fragment's activity by
     * identity.
     */
    private boolean isFragmentOfActivity(Activity activity, Object fragment) {
        if (fragment == null) {
            return false;
        }
        return (
                (fragment instanceof Fragment && ((Fragment) fragment).getActivity() == activity) ||
                        (fragment instanceof androidx.fragment.app.Fragment && ((androidx.fragment.app.Fragment) fragment).getActivity() == activity)
        );
    }

    public Activity getCurrentActivity() {
        return (Activity) currentActivity.get();
    }

    public Object getCurrentFragment() {
        return currentFragment.get();
    }

    public void untrackFragment(Object fragment) {
        int id = 0;
        // Fragments of an activity that is no longer current are ignored, so their records stay
        // until that activity is destroyed.
        if (!isCurrentActivityFragment(fragment)) {
            return;
        }
        if (fragment instanceof Fragment) {
            Fragment fragment_ = (Fragment) fragment;
            id = fragment_.getActivity().hashCode();
        } else if (SupportLibraryReflection.isFragment(fragment)) {
            androidx.fragment.app.Fragment fragmentX = (androidx.fragment.app.Fragment) fragment;
            id = fragmentX.getActivity().hashCode();
        } else {
            return;
        }

        HashMap fragmentMap = (HashMap) fragmentRecords.get(id);
        int fid = fragment.hashCode();
        if (fragmentMap != null && fragmentMap.containsKey(fid)) {
            fragmentMap.remove(fid);
        }

        // Only the matching fragment clears the current reference; untracking any other fragment
        // leaves it in place.
        if (fragment == getCurrentFragment()) {
            currentFragment.clear();
        }
    }

    /**
     * 当前fragment 追踪
     *
     * @param fragment 当前显示的fragment，记录在其所属activity中
     */
    public void trackFragment(Object fragment) {
        if (!isCurrentActivityFragment(fragment)) {
            return;
        }
        int id = 0;
        int viewHash = 0;
        if (fragment instanceof Fragment) {
            Fragment fragment_ = (Fragment) fragment;
            id = fragment_.getActivity().hashCode();
            // getView() is dereferenced here, so the fragment must already have a view when this
            // is called.
            viewHash = fragment_.getView().hashCode();
        } else if (SupportLibraryReflection.isFragment(fragment)) {
            androidx.fragment.app.Fragment fragmentX = (androidx.fragment.app.Fragment) fragment;
            id = fragmentX.getActivity().hashCode();
            viewHash = fragmentX.getView().hashCode();
        } else {
            return;
        }
        HashMap fragmentMap = (HashMap) fragmentRecords.get(id);
        if (fragmentMap == null) {
            fragmentMap = new HashMap<Integer, Pair2>();
        }
        fragmentMap.put(fragment.hashCode(), new Pair2(viewHash, fragment.getClass().getSimpleName()));
        // Stored back every time, which also inserts a newly created map.
        fragmentRecords.put(id, fragmentMap);

        // Must be set before trackScreen, which reads it to name the screen after this fragment.
        currentFragment = new WeakReference<Object>(fragment);

        // Reports against the current activity, which isCurrentActivityFragment has just confirmed
        // is this fragment's activity.
        trackScreen(getCurrentActivity());
    }

    public void setCurrentActivity(Activity activity) {
        // A null activity is ignored, so the previous reference is kept.
        if (null != activity) {
            currentActivity = new WeakReference<Activity>(activity);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Logger.logVerbose("DA.AppState", "onActivityCreated " + activity.toString());
        setCurrentActivity(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Logger.logVerbose( "DA.AppState", "onActivityDestroyed " + activity.toString());
        int id = activity.hashCode();
        // Records are keyed by activity hashCode, the same id that trackFragment used.
        if (fragmentRecords.containsKey(id)) {
            HashMap fragmentMap = (HashMap) fragmentRecords.get(id);
            fragmentRecords.remove(id);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Logger.logVerbose( "DA.AppState", "onActivityPaused " + activity.toString());
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Logger.logVerbose( "DA.AppState", "onActivityResumed " + activity.toString());
        setCurrentActivity(activity);
        // Cleared so that a fragment from the previous screen is not reported as part of this
        // activity.
        currentFragment.clear();
        // Enabled hosts are skipped here because, with the fragment just cleared, trackScreen
        // would report only the activity; their fragments report through trackFragment instead.
        if (!(activity instanceof FragmentTrackingHost && ((FragmentTrackingHost) activity).isScreenTrackingEnabled())) {
            trackScreen(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Logger.logVerbose( "DA.AppState", "onActivitySaveInstanceState " + activity.toString());
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Logger.logVerbose( "DA.AppState", "onActivityStarted " + activity.toString());
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Logger.logVerbose( "DA.AppState", "onActivityStopped " + activity.toString());
    }
}
