/*
 * Measures how long a page stays visible and reports that time as a duration event. Activity and
 * fragment lifecycle callbacks all funnel into startTimer and stopTimer, which share startTime and
 * the visible flag. A report is sent only on a stop that comes at least 50 ms after a start. One
 * TimingEvent, built from the target's class name, is reused for every report, so its $id stays
 * the same across all pauses of one page instance.
 */
package app.tracking2;

import android.text.TextUtils;

import com.netease.mobidroid.DataTracker;

import timer.ActivityTimer;
import timer.FragmentTimer;
import app.util.Logger;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public class PageTimer implements FragmentTimer, ActivityTimer {

    private TimingEvent event;

    private WeakReference activityRef;

    private long startTime;

    private boolean visible;

    public PageTimer(Object target) {
        bindPage(target);
    }

    /**
     * 暂停后上报时长
     */
    private void reportDuration(TimingEvent event) {
        if (event == null || TextUtils.isEmpty(event.eventId)) {
            return;
        }
        int duration = -1;
        try {
            // Example: started at 10,000 ms and stopped at 12,500 ms gives a reported duration of
            // 2500.
            duration = (int) (System.currentTimeMillis() - startTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        DataTracker.getInstance().trackWithParams(event.eventId, duration, "page_duration", "", event.properties);
        logDebug("stopTimer ; eventId: " + event.eventId + "; costTime: " + duration);
    }

    /**
     * 绑定页面
     *
     * @param target 页面
     */
    private void bindPage(Object target) {
        if(target != null) {
            event = new TimingEvent(target.getClass().getCanonicalName());
        }
    }

    private void logDebug(String message) {
        if (event == null) {
            return;
        }
        Logger.logDebug("Da.PageTracker23", event.pageName + ": " + message);
    }

    /**
     * 开始计时
     */
    private void startTimer() {
        if (visible) {
            logDebug("Already started");
            return;
        }
        startTime = System.currentTimeMillis();
        visible = true;
        Logger.logDebug("Da.PageTracker23", event.pageName + ": startTimer");
    }

    /**
     * 结束计时
     */
    private void stopTimer() {
        // This check runs before the visible check. A stop 30 ms after a start returns here with
        // visible still true, so the next start logs Already started and keeps the old startTime.
        if (System.currentTimeMillis() - startTime < 50) {
            logDebug("Too short to stop");
            return;
        }
        if (!visible) {
            logDebug("Already stopped");
            return;
        }
        Reference activityRef = this.activityRef;
        // activityRef is never assigned, so this branch is not taken
        if (activityRef != null && activityRef.get() != null) {
            throw null;
        }
        reportDuration(event);
        visible = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser, boolean isResumed) {
        logDebug( "setUserVisibleHint : isVisibleToUser : " + isVisibleToUser);
        // Visibility changes are ignored while the fragment is not resumed; its onResume and
        // onPause handle that case.
        if (isResumed) {
            if (isVisibleToUser) {
                startTimer();
            } else {
                stopTimer();
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        logDebug("onHiddenChanged : " + hidden);
        if (!hidden) {
            startTimer();
        } else {
            stopTimer();
        }
    }

    @Override
    public void onPause(boolean isMenuVisible) {
        logDebug("onPause");
        // Acts only when isMenuVisible is true; otherwise the pause leaves the timer running.
        if (isMenuVisible) {
            stopTimer();
        }
    }

    @Override
    public void onResume(boolean isMenuVisible) {
        logDebug("onResume");
        if (isMenuVisible) {
            startTimer();
        }
    }

    @Override
    public void onActivityPause() {
        logDebug("onActivityPause");
        stopTimer();
    }

    @Override
    public void onActivityResume() {
        logDebug("onActivityResume");
        startTimer();
    }
}
