/*
 * Shows a fixed-size, non-cancelable confirmation dialog for one app, reading the app id and a
 * tips text from its arguments. It creates an AppointmentPresenter for itself in onCreate and
 * receives a BookedPresenter through setPresenter or bindPresenter. The confirm button and the
 * close icon share one listener: when the auto-download box is ticked, it asks that presenter to
 * mark the app for auto-download, then dismisses. The window is sized from dimension resources on
 * each resume.
 */
package com.obbedex.store.appointment;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import app.appointment.AppointmentPresenter;

import booking.BookedPresenter;
import booking.BookedView;

import com.obbedex.store.AppContainer;
import com.obbedex.store.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.trello.rxlifecycle2.components.support.RxDialogFragment;

import java.util.List;

public class AppointConfirmDialog extends RxDialogFragment
        implements BookedView {

    /**
     * App id from the "app_id" argument; stays 0 when there are no arguments, and Bundle.getInt
     * also gives 0 when the key is absent.
     */
    int appId;
    TextView tipsView;
    CheckBox autoDownloadCheck;
    Button confirmButton;
    ImageView confirmIcon;

    BookedPresenter presenter;

    public void bindPresenter(BookedPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(R.style.TranslucentDialogTheme, R.style.TranslucentDialogTheme);
        // Back presses and outside taps do nothing, so the shared button and icon listener is the
        // only way to close the dialog.
        setCancelable(false);
        new AppointmentPresenter(this, AppContainer.getRepository());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.appointment_confirm_dialog, null);
        tipsView = root.findViewById(R.id.tips);

        autoDownloadCheck = root.findViewById(R.id.auto_download_check);
        confirmButton = root.findViewById(R.id.confirm);
        confirmIcon = root.findViewById(R.id.ic_close);
        Bundle bundle = getArguments();
        if (bundle != null) {
            appId = bundle.getInt("app_id");
            tipsView.setText(bundle.getString("tips", ""));
        }
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the box unticked the presenter is not called, so confirm and close behave
                // the same; with it ticked, a presenter must already be bound.
                if (autoDownloadCheck.isChecked())
                    presenter.markAutoDownload(appId);
                // Dismisses through a state-loss-tolerant commit, so closing still works after the
                // host's state has been saved, where a plain dismiss() would throw
                // IllegalStateException.
                dismissAllowingStateLoss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };
        confirmButton.setOnClickListener(listener);
        confirmIcon.setOnClickListener(listener);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        Resources res = getResources();

        // Runs on every resume, so the window keeps the fixed width and height from resources
        // instead of wrapping its content.
        getDialog().getWindow().setLayout(res.getDimensionPixelOffset(R.dimen.appointment_confirm_w),
                res.getDimensionPixelOffset(R.dimen.appointment_confirm_h));
    }

    @Override
    public void setPresenter(Object presenter) {
        bindPresenter((BookedPresenter) presenter);
    }

    @Override
    public void showBookings(List data, boolean isLastPage) {

    }
}
