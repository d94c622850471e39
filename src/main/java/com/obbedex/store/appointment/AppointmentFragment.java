/*
 * Hosts the paged appointment list. It loads the first page only once the fragment is both visible
 * to the user and has a view, whichever of the two comes last. Pages come back through
 * showBookings and are appended to the adapter. While the view exists, the fragment is subscribed
 * to the default EventBus; each AppData event updates the count text of matching rows on screen,
 * and if any row matched, a RefreshEvent is posted when the fragment is destroyed.
 */
package com.obbedex.store.appointment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.appointment.AppointmentPresenter;

import booking.BookedPresenter;
import booking.BookedView;

import com.obbedex.store.StoreManager;
import com.obbedex.store.R;
import com.obbedex.store.base.BaseFloatFragment;
import com.obbedex.store.data.AppData;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import event.RefreshEvent;

public class AppointmentFragment extends BaseFloatFragment<BookedPresenter> implements
        BookedView {

    RecyclerView recyclerView;
    private boolean needsRefresh = false;
    /**
     * Stops the first page from loading twice for one view; reset in onDestroyView so a rebuilt
     * view loads again.
     */
    private boolean loaded = false;

    private void loadIfNeeded(boolean wantsVisible, boolean hasView) {
        if (!wantsVisible || !hasView || loaded)
            return;
        loaded = true;
        // -1 requests the first page; later pages pass the last app's id.
        mPresenter.loadPage(-1);
    }

    public void refreshItem(AppData appData) {
        // Only attached child views are checked; rows that are off screen rebind from their
        // AppData when they scroll back.
        int childCount = recyclerView.getChildCount();

        for (int i = 0; i < childCount; i++) {
            RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
            if (viewHolder instanceof AppointmentAdapter.AppointmentViewHolder) {
                AppointmentAdapter.AppointmentViewHolder appointViewHolder = (AppointmentAdapter.AppointmentViewHolder) viewHolder;
                // Rows are matched by AppData.equals against the app each row has bound.
                if (appData.equals(appointViewHolder.appData)) {
                    appointViewHolder.bindInfo(appData);
                    needsRefresh = true;
                }
            }
        }
    }

    @Override
    public void showBookings(List list, boolean isLastPage) {
        AppointmentAdapter adapter = (AppointmentAdapter) recyclerView.getAdapter();
        adapter.appendItems(list);
        // isLastPage set to true turns off the footer's load-more state.
        adapter.setHasMore(!isLastPage);
        adapter.notifyDataSetChanged();

    }

    @Override
    public String getScreenTitle() {
        return "预约页面";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A presenter is built only when none is set. The adapter created in onCreateView takes
        // mPresenter, so it must be set by then.
        if (mPresenter == null)
            new AppointmentPresenter(this, StoreManager.getAppComponent());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_appointment, container, false);
        recyclerView = (RecyclerView) root.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new AppointmentItemDecoration());

        AppointmentAdapter adapter = new AppointmentAdapter(this, mPresenter);
        recyclerView.setAdapter(adapter);
        // Paired with the unregister in onDestroyView, so the subscription lasts exactly as long
        // as the view.
        EventBus.getDefault().register(this);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setUserVisibleHint can arrive before the view exists, so the load is tried again once
        // the view is built. Not in onCreateView: a rebuilt view's load, bound until DESTROY_VIEW,
        // would end at once there, as the lifecycle still holds the old view's DESTROY_VIEW.
        loadIfNeeded(getUserVisibleHint(), true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Posted once, at destroy, and only if some row was updated while the fragment was open.
        if (needsRefresh)
            EventBus.getDefault().post(new RefreshEvent(RefreshEvent.TYPE_REFRESH));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        loaded = false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AppData appData) {
        refreshItem(appData);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hiding the page does nothing here; loaded stays true until the view is destroyed.
        if (isVisibleToUser) {
            loadIfNeeded(true, getView() != null);
        }
    }


}
