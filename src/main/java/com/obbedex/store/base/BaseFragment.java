/*
 * Gives store fragments a shared base that combines the RxFragment lifecycle with presenter
 * injection, one-time data loading and analytics properties. onResume runs initData then initEvent
 * once per view, and onDestroyView re-arms that step. Both tracking methods read the Bundle passed
 * to updateArguments when one is set, and otherwise the original fragment arguments. Visibility,
 * pause, resume, hide and view-destroy callbacks are also forwarded to InstallTracker.
 */
package com.obbedex.store.base;

import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import com.obbedex.app.common.base.BaseViewModel;
import com.obbedex.store.util.DeviceInfoManager;
import com.obbedex.store.view.ToastUtil;
import com.trello.rxlifecycle2.components.support.RxFragment;

import app.install.track.InstallTracker;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import app.tracking2.ScreenProvider;

import org.json.JSONObject;

public abstract class BaseFragment<P> extends RxFragment implements BaseView, ScreenProvider {
    public P mPresenter;
    /**
     * True until the first onResume after a view is created; onDestroyView sets it back so a
     * recreated view is initialised again.
     */
    private boolean isFirstLoad;
    private boolean isVisibleToUser;

    /**
     * When non-null this replaces getArguments() as the source of the "from", "fromid" and
     * "source_extras" values used by both tracking methods.
     */
    private Bundle mUpdatedArguments;

    public BaseFragment() {
        this.isFirstLoad = true;
        this.isVisibleToUser = false;
    }

    /**
     * Starts from addScreenNameByTrack, then copies "from" and "fromid" only when the key exists
     * and its value is non-empty. Any exception is printed and the partly filled object is
     * returned.
     */
    public JSONObject addExtraPropertiesByTrack(final JSONObject jsonObject) {
        JSONObject object = jsonObject;
        try {
            object = addScreenNameByTrack(jsonObject);
            if (object == null) {
                object = new JSONObject();
            }
            // An explicitly updated Bundle takes priority over the arguments the fragment was
            // created with.
            final Bundle bundle = (mUpdatedArguments != null) ? mUpdatedArguments : getArguments();
            if (bundle != null) {
                if (bundle.containsKey("from")) {
                    final String from = bundle.getString("from");
                    if (from != null && !from.isEmpty()) {
                        object.put("from", from);
                    }
                }
                if (bundle.containsKey("fromid")) {
                    final String fromid = bundle.getString("fromid");
                    if (fromid != null && !fromid.isEmpty()) {
                        object.put("fromid", fromid);
                    }
                }
            }
            return object;
        }
        catch (Exception e) {
            e.printStackTrace();
            return object;
        }
    }

    /**
     * A null input gets a new object. Otherwise the caller's object gets the screen title and is
     * returned as the same instance.
     */
    public JSONObject addScreenNameByTrack(final JSONObject jsonObject) {
        JSONObject object = jsonObject;
        try {
            if (object == null) {
                object = new JSONObject();
            }
            object.put("$screen_name", this.getScreenTitle());
            return object;
        }
        catch (Exception e) {
            e.printStackTrace();
            return object;
        }
    }

    @Override
    public String getScreenUrl() {
        return null;
    }

    public JSONObject getSensorTrackProperties() {
        // Passing null yields a new object that holds only the screen name.
        return this.addScreenNameByTrack(null);
    }

    @Override
    public Map<String, String> getTrackProperties() {
        // Device parameters form the base map, so same-named "source_extras" entries added below
        // overwrite them.
        final Map<String, String> properties = DeviceInfoManager.buildDeviceParams();
        final Bundle arguments = (mUpdatedArguments != null) ? mUpdatedArguments : getArguments();
        if (arguments != null) {
            try {
                final String from = arguments.getString("from");
                if (from != null) {
                    // The key is the escaped literal as written, and only a non-null "from" is
                    // added.
                    properties.put("\u6765\u81ea", from);
                }
                final Serializable serializable = arguments.getSerializable("source_extras");
                // Only a HashMap is read, and entries whose key or value is not a String are
                // skipped.
                if (serializable instanceof HashMap) {
                    final HashMap<?, ?> extras = (HashMap<?, ?>) serializable;
                    for (final Object key : extras.keySet()) {
                        final Object value = extras.get(key);
                        if (key instanceof String && value instanceof String) {
                            properties.put((String)key, (String)value);
                        }
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return properties;
    }

    /**
     * With a null owner the fragment itself scopes the ViewModel; passing the host activity
     * instead lets fragments share one instance.
     */
    public <T extends BaseViewModel> T getViewModel(final Class<T> modelClass, final ViewModelStoreOwner viewModelStoreOwner) {
        ViewModelStoreOwner owner = viewModelStoreOwner;
        if (viewModelStoreOwner == null) {
            owner = this;
        }
        return (T)new ViewModelProvider(owner).get((Class)modelClass);
    }

    public void initData() {
    }

    public void initEvent() {
    }

    public boolean isVisibleToUser() {
        return this.isVisibleToUser;
    }

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        InstallTracker.trackFragment(this);
        // Re-arms the one-time initialisation so the next onResume after the view is recreated
        // calls initData and initEvent again.
        this.isFirstLoad = true;
    }

    @Override
    public void onHiddenChanged(final boolean hidden) {
        super.onHiddenChanged(hidden);
        InstallTracker.onFragmentHiddenChanged(this, hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        InstallTracker.onFragmentPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        InstallTracker.onFragmentResume(this);
        // Load data only once per view lifecycle
        if (this.isFirstLoad) {
            this.initData();
            this.initEvent();
            this.isFirstLoad = false;
        }
    }

    @Override
    public void setPresenter(final Object presenter) {
        this.mPresenter = (P) presenter;
    }

    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        InstallTracker.onFragmentVisibilityChanged(this, isVisibleToUser);
        // The stored flag changes only here, after the tracker has been notified, so
        // isVisibleToUser reflects the last hint received.
        this.isVisibleToUser = isVisibleToUser;
    }

    public void showError(final Throwable t) {
        // The throwable must be non-null, because its message is read directly.
        ToastUtil.showError(this.getContext(), t.getMessage());
    }

    public void updateArguments(final Bundle arguments) {
        // The Bundle is stored by reference, and passing null makes the tracking methods fall back
        // to getArguments().
        this.mUpdatedArguments = arguments;
    }
}
