/*
 * Asks the user to confirm cancelling an appointment and, on confirmation, calls an optional
 * ConfirmListener before closing. The close icon and the dismiss button only close the dialog.
 * Every click and the lifecycle events are passed to the analytics tracking helpers. On resume,
 * the window gets a fixed size from dimension resources.
 */
package com.obbedex.store.appointment;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.obbedex.store.R;
import com.obbedex.store.util.TextStrokeUtils;
import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class CancelAppointmentDialog extends DialogFragment {

    public interface ConfirmListener {
        void onConfirm();
    }

    /**
     * Optional; when it is null, confirming just closes the dialog.
     */
    private ConfirmListener listener;

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.IconDialogTheme);
        // Unlike AppointConfirmDialog, this dialog can be closed by a back press or an outside
        // tap, and neither calls the listener.
        setCancelable(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_cancel_appointment_layout, container, false);

        View closeView = root.findViewById(R.id.dialog_close);
        // Each view lookup is null-checked, so a layout that lacks one of these ids still shows,
        // just without that control.
        if (closeView != null) {
            closeView.setOnClickListener(view -> {
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            });
        }

        TextView msgView = root.findViewById(R.id.message);
        if (msgView != null) {
            TextStrokeUtils.setMediumStroke(msgView);
            msgView.setText("取消预约将无法获得游戏上线提醒及专属福利。确认取消？");
        }

        // The view with id cancel_button is the one that confirms the cancellation.
        TextView cancelView = root.findViewById(R.id.cancel_button);
        if (cancelView != null) {
            cancelView.setOnClickListener(view -> {
                onConfirmClick(view);
            });
        }

        TextView dismissView = root.findViewById(R.id.dismiss_button);
        if (dismissView != null) {
            dismissView.setOnClickListener(view -> {
                onDismissClick(view);
            });
        }
        return root;
    }

    private void onConfirmClick(View view) {
        // The listener runs before dismiss, so it is called while the dialog is still showing.
        if (listener != null)
            listener.onConfirm();
        dismiss();
        // The click is tracked after dismiss, and this happens for every click, including those
        // with no listener set.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    private void onDismissClick(View view) {
        dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        FragmentTrackHelper.trackFragmentPause(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        Resources res = getResources();

        Dialog dialog = getDialog();
        // Every exit path, including a missing dialog or window, still reports the resume to the
        // tracking helper.
        if (dialog == null) {
            FragmentTrackHelper.trackFragmentResume(this);
            return;
        }
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow == null) {
            FragmentTrackHelper.trackFragmentResume(this);
            return;
        }
        // Any failure while sizing is printed and swallowed, so the resume is still tracked below.
        try {
            dialogWindow.setLayout(res.getDimensionPixelOffset(R.dimen.message_dialog_w),
                    res.getDimensionPixelOffset(R.dimen.message_dialog_h));
        } catch (Exception e) {
            e.printStackTrace();
        }
        FragmentTrackHelper.trackFragmentResume(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Passes the visibility flag to the tracking helper after the framework has updated it.
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
