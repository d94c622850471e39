/*
 * Turns activity lifecycle callbacks into DataTracker sessions. The count of started activities
 * marks the foreground when it goes from 0 to 1 and the background when it returns to 0. The
 * background time is saved in SharedPrefs, so the next foreground start, even in a new process,
 * can either continue the old session or close it and open a new one. On each resume, a page
 * listed in the DiskCache variables gets its config applied through a lazily created
 * AbTestManager.
 */
package analytics.internal;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import app.abtest.AbTestManager;
import app.abtest.PageContext;
import app.util.Logger;
import app.util.PageNames;

import com.netease.mobidroid.TrackerConfig;
import com.netease.mobidroid.DataTracker;

/**
 * 根据Activity的前后台切换记录会话的开始与结束;
 */
public class SessionLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    /**
     * Started minus stopped activities; sessions change only on the 0-to-1 and 1-to-0 transitions.
     */
    private int startedActivityCount = 0;
    private Context context;
    private DiskCache abTestStore;
    private long sessionStartTime;
    /**
     * Last background time in epoch seconds, or 0 when none was recorded in this process or the
     * last gap was under 30 seconds.
     */
    private long sessionStopTime;

    private AbTestManager abTestManager;

    private int aliveActivityCount = 0;
    private long nowSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Returns "background" when this process recorded a stop, otherwise the persisted start type,
     * or "normal" if that is empty. The persisted type is cleared on every call, so a stored value
     * serves one session start only.
     */
    private String resolveStartType() {
        String sessionStartType;

        if (sessionStopTime != 0) {
            sessionStartType = "background";
        } else {
            sessionStartType = SharedPrefs.getInstance(context).getString("da_session", "session_start_type", "");
            if (TextUtils.isEmpty(sessionStartType)) {
                sessionStartType = "normal";
            }
        }

        SharedPrefs.getInstance(context).putString("da_session", "session_start_type", "");
        return sessionStartType;
    }

    public SessionLifecycleCallbacks(Context appContext, DiskCache abTestStore) {
        context = appContext;
        this.abTestStore = abTestStore;
    }

    public int getAliveActivityCount() {
        return aliveActivityCount;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        aliveActivityCount++;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        aliveActivityCount--;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    /**
     * Runs only when TrackerConfig.getInstance().getRemoteDebugType() is empty, and only for pages whose "%" + page name key is in the
     * variables map. Any failure is printed and ignored.
     */
    private void resumePageTracking(Activity activity) {
        try {
            if (! TextUtils.isEmpty(TrackerConfig.getInstance().getRemoteDebugType())) {
                return;
            }
            if (abTestStore == null) {
                return;
            }
            Map<String, String> relations = abTestStore.getVariables();
            if (relations == null) {
                return;
            }
            // The lookup key is "%" plus the page name, and an empty config from DataTracker skips
            // applying.
            String klass = "%" + PageNames.getPageName(activity);
            if (!relations.containsKey(klass)) {
                return;
            }
            String config = (String) DataTracker.getInstance().getValue(klass, "");
            if (!TextUtils.isEmpty(config)) {
                if (abTestManager == null) {
                    abTestManager = new AbTestManager(new PageContext());
                }
                abTestManager.getContext().activity = activity;
                abTestManager.applyVisualJson(config);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumePageTracking(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivityCount++;

        if (startedActivityCount == 1) {
            startSession();

            // Runs on every foreground transition, including when startSession kept the previous
            // session.
            DataTracker.getInstance().pauseSession();

            Logger.logVerbose("MainLifecycleCallbacks", "The app comes to the foreground");
        }
    }

    private void startSession() {
        long currentSessionStartTime = nowSeconds();

        //NOTE: 如果本次与上次记录时间相距30秒之内，则不发送Close事件，不发送Open事件;
        long sessionCloseInterval = currentSessionStartTime - sessionStopTime;
        // For example, a stop at 1000 and a start at 1020 give 20, so the old session continues
        // and the stored stop time is reset to 0. With sessionStopTime 0, as on the first start in
        // a process, the gap is the whole epoch time and a new session starts.
        if (sessionCloseInterval < 30) {
            sessionStopTime = 0;
            SharedPrefs.getInstance(context).putLong("da_session", "session_stop_time", sessionStopTime);
            return ;
        }

        // Must run before the new start time and uuid are written, because it reads the previous
        // session's values from those same SharedPrefs keys.
        sendPreviousSession();

        Map<String, Object> eventAttributes = new HashMap<>();
        String lastSessionStopType = resolveStartType();
        eventAttributes.put("session_start_type", lastSessionStopType);//来源
        String sessionUuid = UUID.randomUUID().toString().toUpperCase();//每次会话生成唯一UUID标识
        eventAttributes.put("session_uuid", sessionUuid);
        sessionStartTime = nowSeconds();
        eventAttributes.put("session_start_time", sessionStartTime);//当前Session开始时间
        SharedPrefs.getInstance(context).putLong("da_session", "session_start_time", sessionStartTime);
        SharedPrefs.getInstance(context).putString("da_session", "session_uuid", sessionUuid);

        DataTracker.getInstance().resume(eventAttributes);
    }

    private void sendPreviousSession() {
        Map<String, Object> eventAttributes = new HashMap<>();
        // Read from SharedPrefs rather than the field, so a stop saved before the process ended
        // still yields a close event; a stored 0 means there is nothing to close.
        long tempStopTime = SharedPrefs.getInstance(context).getLong("da_session", "session_stop_time", 0);
        if (tempStopTime != 0) {
            eventAttributes.put("session_stop_time", tempStopTime);//上一次Session结束时间
            eventAttributes.put("session_start_time", SharedPrefs.getInstance(context).getLong("da_session", "session_start_time", 0));//上一次Session开始时间
            eventAttributes.put("session_uuid", SharedPrefs.getInstance(context).getString("da_session", "session_uuid", ""));

            DataTracker.getInstance().close(eventAttributes);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivityCount--;

        if (startedActivityCount == 0) {
            // Saved before stopSession and flush so the next onActivityStarted can measure the gap
            // from it.
            markSessionStop();

            DataTracker.getInstance().stopSession();

            Logger.logVerbose("MainLifecycleCallbacks", "The app enters into the background");

            DataTracker.getInstance().flush();

            // The abTestManager is recreated lazily on the next matching resume.
            if (abTestManager != null) {
                abTestManager.release();
                abTestManager = null;
            }
        }
    }

    private void markSessionStop() {
        //NOTE: 这里需要更新Session结束时间，至本地持久化存储
        sessionStopTime = System.currentTimeMillis() / 1000;
        SharedPrefs.getInstance(context).putLong("da_session", "session_stop_time", sessionStopTime);
    }
}
