/*
 * Shows a dialog that forces an update: its arguments carry the package name, download URL, title
 * and text. The confirm button starts the download through SystemAppUpdater and locks itself, and
 * the close button ends the process, so the update cannot be skipped. The fragment subscribes to
 * the default EventBus when its view is built and unsubscribes in onDestroy. A DownloadStopEvent
 * re-enables the button with a restart label so the user can try again.
 */
package com.obbedex.store.install;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.obbedex.store.SystemAppUpdater;
import com.obbedex.store.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.trello.rxlifecycle2.components.support.RxDialogFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import event.DownloadStopEvent;

public class AppStoreForceUpdateDialog extends RxDialogFragment {
    TextView titleView;
    TextView contentView;
    ImageView closeView;
    Button confirmButton;

    /**
     * Any Throwable from show is printed and swallowed, such as the one the fragment manager
     * raises once its host has saved state, so a late call does not crash the caller.
     */
    public void showSafely(FragmentManager manager) {
        try {
            super.show(manager, "appoint_confirm");
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(R.style.DefaultDialogStyle, R.style.DefaultDialogStyle);
        // With cancelling off, back presses and outside taps do nothing; the close button is the
        // only way out.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.app_store_force_update_layout, null);
        titleView = view.findViewById(R.id.update_title_view);
        contentView = view.findViewById(R.id.update_content_view);
        closeView = view.findViewById(R.id.update_close_view);
        confirmButton = view.findViewById(R.id.update_confirm_button);
        // A transparent window background lets the inflated layout's own shape show instead of the
        // default dialog frame.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Bundle bundle = getArguments();

        // Without arguments there is nothing to show, so the dialog removes itself; the state-loss
        // variant avoids an exception if state is already saved, and a view is still returned
        // because onCreateView must return one.
        if (bundle == null) {
            dismissAllowingStateLoss();
            return view;
        }

        String pkgName = bundle.getString("pkg_name");
        String downloadUrl = bundle.getString("download_url");
        String forceUpdateTitle = bundle.getString("force_update_title");
        String forceUpdateContent = bundle.getString("force_update_content");

        // Unregistering first keeps EventBus from throwing on a second registration if
        // onCreateView runs again for the same fragment instance.
        EventBus.getDefault().unregister(AppStoreForceUpdateDialog.this);
        EventBus.getDefault().register(AppStoreForceUpdateDialog.this);

        titleView.setText(forceUpdateTitle);
        contentView.setText(forceUpdateContent);

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing terminates the whole process rather than just the dialog.
                System.exit(0);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        confirmButton.setText(R.string.update_confirm_str);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label switch and disabling stop repeated taps from starting a second
                // download while one is running.
                confirmButton.setText(R.string.update_downloading_str);
                SystemAppUpdater.getInstance().downloadPackage(pkgName, downloadUrl, true);
                confirmButton.setEnabled(false);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(AppStoreForceUpdateDialog.this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadStopEvent event) {
        // Delivered on the main thread so the view can be changed here; the click listener is
        // unchanged, so the next tap downloads again.
        confirmButton.setText(R.string.update_restart_str);
        confirmButton.setEnabled(true);

    }

    @Override
    public void onResume() {
        super.onResume();
        // The window is sized on each resume from fixed dimension resources, after the dialog
        // window exists.
        Resources resources = getResources();
        getDialog().getWindow().setLayout(resources
                        .getDimensionPixelOffset(R.dimen.dialog_dp_width),
                resources.getDimensionPixelOffset(R.dimen.dialog_dp_height));
    }
}
