/*
 * Lists the user's app appointments under a title row, with a footer that requests more pages.
 * Pages arrive through addAppointments or setAppointments, and neither notifies the RecyclerView,
 * so callers must trigger a refresh themselves. Each item holder shows an app with a button whose
 * text and state follow the appointment flag and the package state. Cancel and load-more requests
 * go back to the AppointmentContract.Presenter. Selection mode is only stored and handed to the
 * footer on bind.
 */
package com.obbedex.store.user.appointment;

import android.support.v4.app.i;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.common.collect.g;
import com.obbedex.store.R;
import com.obbedex.store.appdetail.AppQrDialog;
import com.obbedex.store.base.AppButtonClickListener;
import com.obbedex.store.base.AppNavigator;
import com.obbedex.store.base.ButtonClickListener;
import com.obbedex.store.data.AppData;
import com.obbedex.store.data.PkgData;
import com.obbedex.store.track.Trackable2;
import com.obbedex.store.track.Tracker;
import com.obbedex.store.util.AppViewBinder;
import com.obbedex.store.view.AppButton;
import com.obbedex.store.view.FooterHolder;
import com.obbedex.store.view.LabelView;
import com.obbedex.store.view.TitleHolder;

import java.util.HashMap;
import java.util.List;

public class MyAppointmentAdapter extends RecyclerView.Adapter {
    private final int TYPE_HEADER = 1;
    private final int TYPE_ITEM = 2;
    private final int TYPE_FOOTER = 3;

    List<AppData> appointments;
    AppointmentContract.Presenter appointmentListener;
    i fragment;
    /**
     * Set when the footer starts loading more and reset when a new page is added, so the footer
     * binds its loading state in between.
     */
    boolean footerShown;
    boolean selectionMode;

    public MyAppointmentAdapter(i fragment, AppointmentContract.Presenter appointmentListener) {
        this.fragment = fragment;
        this.appointmentListener = appointmentListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case TYPE_HEADER:
                return new TitleHolder(inflater, parent, R.string.my_appointment);

            case TYPE_FOOTER:
                // Anonymous footer that sets the loading flag before asking the presenter for the
                // next page, at the offset AppViewBinder derives from the current list.
                return new FooterHolder(inflater, parent) {
                    @Override
                    public void onLoadMore() {
                        super.onLoadMore();
                        footerShown = true;
                        appointmentListener.loadMore(AppViewBinder.getLoadMoreOffset(appointments));
                    }
                };

            default:
                return new MyAppointmentHolder(inflater, parent, fragment);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MyAppointmentHolder) {
            MyAppointmentHolder appointmentHolder = (MyAppointmentHolder) holder;
            // Position 0 is the header, so position 1 shows appointments.get(0).
            int dataPosition = position - 1;
            AppData appData = appointments.get(dataPosition);
            appointmentHolder.bind(appData, dataPosition);
        } else if (holder instanceof FooterHolder) {
            ((FooterHolder) holder).bind(footerShown, selectionMode);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The header is checked first, so a count of 1 yields only the header; otherwise the last
        // position is the footer.
        if (position == 0) {
            return TYPE_HEADER;
        } else if (position == getItemCount() - 1) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public int getItemCount() {
        if (appointments != null) {
            // Counts the header, the items and whatever FooterHolder.getFooterCount returns for
            // this list; with no list yet, only the header.
            return 1 + appointments.size() + FooterHolder.getFooterCount(appointments);
        } else {
            return 1;
        }
    }

    public void addAppointments(List<AppData> appointments) {
        footerShown = false;
        if (this.appointments == null) {
            // The first list is adopted as is, and later pages are appended into that same list
            // object.
            this.appointments = appointments;
        } else {
            this.appointments.addAll(appointments);
        }
    }

    public void setAppointments(List<AppData> appointments) {
        this.appointments = appointments;
    }

    public boolean removeAppointment(AppData app) {
        // Returns whether the item was present; the list must already be set.
        return appointments.remove(app);
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    class MyAppointmentHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, Trackable2 {
        @BindView(R.id.iv_icon)
        ImageView mIconIv;
        @BindView(R.id.tv_name)
        TextView mNameTv;
        @BindView(R.id.tv_score)
        TextView mScoreTv;
        @BindView(R.id.label_view)
        LabelView mLabelView;
        @BindView(R.id.app_btn)
        AppButton mAppButton;
        @BindView(R.id.iv_garbage_can)
        ImageView mGarbageIv;
        @BindView(R.id.iv_qr)
        ImageView mQrIv;

        /**
         * Button clicks go through a ButtonClickListener built around this holder.
         */
        AppButtonClickListener buttonListener = new ButtonClickListener(this);
        AppData appData;
        int position;
        i fragment;

        MyAppointmentHolder(LayoutInflater inflater, ViewGroup parent, i fragment) {
            super(inflater.inflate(R.layout.item_my_appointment, parent, false));

            this.fragment = fragment;
            ButterKnife.bind(this, itemView);

            mIconIv.setOnClickListener(this);
            mNameTv.setOnClickListener(this);
            mGarbageIv.setOnClickListener(this);
            mQrIv.setOnClickListener(this);
            mAppButton.setOnClickListener(buttonListener);
        }

        void bind(AppData appData, int position) {
            this.appData = appData;
            this.position = position;

            // Marks the data as an appointment before the AppViewBinder helpers and AppButton read
            // it.
            this.appData.setAppointment(true);

            AppViewBinder.loadIcon(fragment, this.appData, mIconIv);
            mNameTv.setText(this.appData.getName());
            AppViewBinder.bindScore(this.appData, mScoreTv);
            AppViewBinder.bindLabels(this.appData, mLabelView);
            mAppButton.setAppData(this.appData);

            // Appointed apps get a disabled "appointed" button and no QR icon; otherwise the
            // package state picks the button text, the enabled state and the QR visibility.
            if (appData.isAppointed()) {
                mAppButton.setEnabled(false);
                mAppButton.setText(R.string.appointed);
                mQrIv.setVisibility(View.GONE);
            } else {
                PkgData pkgData = this.appData.getPkgData();
                if (pkgData != null) {
                    // States 4 and 5 show downloading, 8 shows downloaded and hides the QR icon,
                    // and 3 enables download. Other states, or a null package, leave the button
                    // and icon as this bind found them.
                    switch (pkgData.getState()) {
                        case 4:
                        case 5:
                            mQrIv.setVisibility(View.VISIBLE);
                            mAppButton.setText(R.string.downloading);
                            mAppButton.setEnabled(false);
                            break;

                        case 8:
                            mQrIv.setVisibility(View.GONE);
                            mAppButton.setText(R.string.downloaded);
                            mAppButton.setEnabled(false);
                            break;

                        case 3:
                            mQrIv.setVisibility(View.VISIBLE);
                            mAppButton.setText(R.string.download);
                            mAppButton.setEnabled(true);
                    }
                }
            }
        }

        @Override
        public void onClick(View view) {
            if (view == mIconIv || view == mNameTv) {
                // The detail screen and the tracking event both use the 1-based display position.
                AppNavigator.openAppDetail(view.getContext(), appData,
                        getModuleName(), getDisplayPosition());
                Tracker.trackEvent("点击我的预约",
                        g.a("应用名字", appData.getName(),
                                "位置", Integer.toString(getDisplayPosition())));
            } else if (view == mGarbageIv) {
                // Hands the cancel request to the presenter with the flag set to true.
                appointmentListener.cancelAppointment(appData, true);
            } else if (view == mQrIv) {
                AppQrDialog fragment = AppQrDialog.from(view.getContext());
                PkgData pkgData = appData.getPkgData();
                // Shows the QR dialog anchored at the icon, using the app's package data.
                fragment.show(mQrIv, pkgData);
            }
        }

        @Override
        public AppData getTrackApp() {
            return appData;
        }


        @Override
        public HashMap<String, String> getTrackParams() {
            // Adds no extra tracking parameters; the map is empty and sized for three.
            return new HashMap<>(3);
        }

        @Override
        public int getDisplayPosition() {
            // Data index 0 is displayed as position 1.
            return position + 1;
        }

        @Override
        public String getModuleName() {
            return "我的预约";
        }
    }
}
