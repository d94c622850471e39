/*
 * Loads the logged-in user's appointments page by page and keeps the list in step with app events.
 * The constructor links the view back to this presenter. The EventBus handlers receive profile,
 * app data and mode events only after register has been called; they either reload page 0 or pass
 * data to the view. Each successful load is delivered on the main thread until the fragment's view
 * is destroyed. After the page is shown, released apps are marked as read in the settings prefs,
 * and a RefreshEvent is posted.
 */
package com.obbedex.store.user.appointment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import com.trello.rxlifecycle2.android.FragmentEvent;
import io.reactivex.android.schedulers.AndroidSchedulers;

import android.content.SharedPreferences;

import com.obbedex.store.StoreManager;
import com.obbedex.store.base.StoreApi;
import com.obbedex.store.data.AppData;
import com.obbedex.store.data.UserProfile;
import com.obbedex.store.data.remote.ApiErrorObserver;
import com.obbedex.store.util.AccountPrefs;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.login.LoginProvider;

import org.greenrobot.eventbus.ThreadMode;

import events.AppModeEvent;
import event.RefreshEvent;

public class AppointmentPresenterImpl implements AppointmentPresenter {

    StoreApi repository;

    LoginProvider userManager;

    AppointmentView view;

    /**
     * Items requested per page; a page with fewer than this many items is taken as the last one.
     */
    private final int PAGE_SIZE = 12;

    public AppointmentPresenterImpl(AppointmentView view, StoreApi repository, LoginProvider userManager) {
        this.view = view;
        this.repository = repository;
        this.userManager = userManager;
        this.view.setPresenter(this);
    }

    @Override
    public void register() {
        // Unregistering first lets register be called more than once without registering the same
        // subscriber twice.
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().register(this);
    }

    @Override
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void loadAppointments(int page) {
        fetchAppointments(page, false);
    }

    public void fetchAppointments(int page, final boolean isRefresh) {
        // When no user is logged in, nothing is requested and the view gets no callback.
        if (userManager.isLoggedIn()) {
            repository.getMyAppointments(page, PAGE_SIZE)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(view.bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                    .subscribe(new ApiErrorObserver<List>() {
                        @Override
                        public void onNext(List appointments) {
                            handleSuccess(appointments);
                        }

                        public void handleSuccess(List appointments) {
                            int size = appointments == null ? 0 : appointments.size();
                            // A null list counts as zero items: 12 items leave more to load, while
                            // 5 or 0 mark the list as ended.
                            view.showAppointments(appointments, size < PAGE_SIZE, isRefresh);
                            if (size > 0) {
                                // Mark all released apps, including the unread ones, as read.
                                SharedPreferences prefs = AccountPrefs.getSettingsPrefs(StoreManager.getApplication());
                                // The set from getStringSet is copied because Android forbids
                                // changing the instance that SharedPreferences returns.
                                Set<String> read = new HashSet<>(prefs.getStringSet("read_released_apps", new HashSet<>()));
                                Set<String> unread = prefs.getStringSet("unread_released_apps", null);
                                if (unread != null) {
                                    read.addAll(unread);
                                }
                                // Unread ids are merged into the read set, and the unread key is
                                // removed, in one asynchronous edit.
                                prefs.edit().putStringSet("read_released_apps", read).remove("unread_released_apps").apply();
                            }

                            RefreshEvent.setRefreshType(-1);
                            RefreshEvent.post(new RefreshEvent(1));
                        }
                    });
        }
    }

    public void handleUserProfile(UserProfile profile) {
        // The profile's contents are not used; any posted profile just reloads page 0 as a
        // non-refresh load.
        view.onLoginStateChanged(true);
        loadAppointments(0);
    }

    public void handleAppData(AppData data) {
        view.showAppData(data);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UserProfile profile) {
        handleUserProfile(profile);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AppData data) {
        handleAppData(data);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AppModeEvent event) {
        if (event.mode == AppModeEvent.APPOINTMENT) {
            fetchAppointments(0, true);
        }
    }
}
