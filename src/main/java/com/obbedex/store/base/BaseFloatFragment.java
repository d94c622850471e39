/*
 * Base for fragments hosted in MainActivity's fragment container. It asks the activity to refresh
 * the container on create and on destroy. It applies the fragment's fullscreen argument on create
 * and again whenever the fragment is shown.
 */
package com.obbedex.store.base;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.obbedex.store.MainActivity;

public abstract class BaseFloatFragment<P> extends BaseFragment<P>{

    public void judgeFragmentFullscreen() {
        // The host must be a MainActivity, or this cast throws ClassCastException.
        MainActivity activity = (MainActivity) getActivity();
        Bundle bundle = getArguments();
        boolean isFullscreen = false;
        if(bundle != null) {
            // Missing arguments and a missing key both give false, which means not fullscreen.
            isFullscreen = bundle.getBoolean("param_need_fullscreen", false);
        }
        if (activity != null && !activity.isFinishing()) {
            activity.setContainerFullscreen(isFullscreen);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.refreshFragmentContainer();
            judgeFragmentFullscreen();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.refreshFragmentContainer();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reapplying on show makes the container follow this fragment's own fullscreen flag each
        // time it becomes visible.
        if (!hidden) {
            judgeFragmentFullscreen();
        }
    }
}
