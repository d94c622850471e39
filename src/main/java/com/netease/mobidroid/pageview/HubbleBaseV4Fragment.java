/*
 * Base fragment that feeds its lifecycle into two trackers: a page timer that AnalyticsManager
 * creates when the fragment attaches and that is dropped when it detaches, and the static
 * auto-track helper. Each resume, pause, hidden-state change and visible-hint change goes first to
 * the timer, when one exists, and then to the helper, so screen time and page events see the same
 * transitions.
 */
package com.netease.mobidroid.pageview;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.tracking2.AnalyticsManager;

import timer.FragmentTimer;

public class HubbleBaseV4Fragment extends Fragment {
    /**
     * Set only between onAttach and onDetach. Every use is null-checked because some callbacks can
     * run while it is unset; setUserVisibleHint, for one, may be called before the fragment
     * attaches.
     */
    private FragmentTimer pageTracker;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        pageTracker = AnalyticsManager.getInstance().createFragmentTimer(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        pageTracker = null;
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }


    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (pageTracker != null) {
            pageTracker.onHiddenChanged(hidden);
        }
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        if (pageTracker != null) {
            // The timer gets the visible hint together with the resume, and setUserVisibleHint
            // below passes isResumed() the other way, so the timer sees both states in whichever
            // order they change.
            pageTracker.onResume(getUserVisibleHint());
        }
        FragmentTrackHelper.trackFragmentResume( this );
    }

    @Override
    public void onPause() {
        super.onPause();
        if (pageTracker != null) {
            pageTracker.onPause(getUserVisibleHint());
        }
        FragmentTrackHelper.trackFragmentPause( this );
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (pageTracker != null) {
            pageTracker.setUserVisibleHint(isVisibleToUser, isResumed());
        }
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
