/*
 * Adapter for the local APK install list, bound to the sharedCopy list of a
 * PackageTracker.StateSnapshot. Each attached InstallViewHolder is registered on the default
 * EventBus for PkgData refresh events and as a non-exported broadcast receiver for install and
 * cancel actions that carry an apk_path; detaching or unregisterHolders undoes both. The first
 * press of install hands the APK path to InstallLocalApkService and shows a hint. The actual
 * install runs only when a matching broadcast presses the button again. The remove icon opens a
 * confirmation dialog that drops the item from the list and the tracker and notifies the listener.
 */
package com.obbedex.store.management;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.login.PackageTracker;
import com.obbedex.store.R;
import com.obbedex.store.base.AppActionHandler;
import com.obbedex.store.data.AppData;
import com.obbedex.store.data.PkgData;
import com.obbedex.store.install.InstallLocalApkService;
import com.obbedex.store.view.AppButton;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

public class InstallListAdapter extends RecyclerView.Adapter {
    protected Fragment fragment;
    /**
     * Tracker owned by this adapter and used only by the remove dialog, which calls
     * removeSharedPkg on it.
     */
    protected PackageTracker tracker = new PackageTracker();
    /**
     * Starts empty so getItemCount works before data arrives. setInstallData swaps the reference
     * without notifying the adapter.
     */
    protected PackageTracker.StateSnapshot installData = new PackageTracker.StateSnapshot();
    /**
     * Holders attached right now; each one owns an EventBus registration and a registered
     * receiver.
     */
    private List<InstallViewHolder> attachedHolders = new ArrayList<>(3);
    /**
     * Called with the package removed through the dialog. It may be null.
     */
    private kotlin.jvm.functions.Function1<PkgData, kotlin.Unit> listener;

    public InstallListAdapter(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public InstallViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new InstallViewHolder(fragment, LayoutInflater.from(parent.getContext()), parent);
    }

    public void setInstallData(PackageTracker.StateSnapshot installData) {
        this.installData = installData;
    }

    public void setListener(kotlin.jvm.functions.Function1<PkgData, kotlin.Unit> listener) {
        this.listener = listener;
    }

    /**
     * Releases the EventBus registrations and the broadcast receivers of all attached holders.
     */
    public void unregisterHolders() {
        for (InstallViewHolder holder : attachedHolders) {
            EventBus.getDefault().unregister(holder);
            // Passes the holder's own receiver instance, the same object registered on attach,
            // which unregisterReceiver needs.
            fragment.getActivity().unregisterReceiver(InstallViewHolder.getInstallReceiver(holder));
        }
        attachedHolders.clear();
    }

    @Override
    public int getItemCount() {

        if (installData.sharedCopy == null) {
            Log.d("mInstallLog", "getItemCount installList == null");
        } else {
            Log.d("mInstallLog", "getItemCount installList.size == " + installData.sharedCopy.size());
        }
        // A null list yields no rows, and the log line above records which case was hit.
        return (installData.sharedCopy != null) ? installData.sharedCopy.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder v, int pos) {
        InstallViewHolder holder = (InstallViewHolder) v;
        // Rows map one to one onto sharedCopy positions.
        holder.bind((PkgData) installData.sharedCopy.get(pos));
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // A holder is registered once while it sits in the list. Detaching removes it, so
        // attaching again registers it anew.
        if (!attachedHolders.contains(holder)) {
            InstallViewHolder ah = (InstallViewHolder) holder;
            attachedHolders.add(ah);
            EventBus.getDefault().register(ah);
            // Redraws the button on appearance, because refresh events sent while the row was off
            // screen were not received.
            ah.updateButtons(true);
            // RECEIVER_NOT_EXPORTED keeps the receiver closed to broadcasts from other apps. The
            // filter covers the install and cancel actions.
            ContextCompat.registerReceiver(fragment.getActivity(), InstallViewHolder.getInstallReceiver(ah),
                    InstallViewHolder.getInstallFilter(ah), ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Undoes both registrations made on attach, matching the receiver by the same instance.
        if (attachedHolders.contains(holder)) {
            attachedHolders.remove(holder);
            EventBus.getDefault().unregister((InstallViewHolder) holder);
            fragment.getActivity().unregisterReceiver(InstallViewHolder.getInstallReceiver((InstallViewHolder) holder));
        }
    }

    /**
     * One install row with an icon, name, version, action button and remove icon. The installing
     * flag links the receiver to the button handler: it is set just before the receiver presses
     * the button and cleared when the handler uses it.
     */
    public class InstallViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        Context context;
        Fragment hostFragment;
        PkgData pkgData;
        boolean installing = false;
        ImageView iconView;
        TextView nameView;
        TextView versionView;
        ImageView removeIcon;
        AppButton actionButton;

        /**
         * Acts only on broadcasts whose apk_path equals the bound item's file path, so other rows
         * ignore them.
         */
        private BroadcastReceiver installReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals("android.intent.action.CLICK_INSTALLABLE")) {
                    String path = intent.getStringExtra("apk_path");
                    if (path != null && path.equals(pkgData.getFilePath())) {
                        // Set before callOnClick so the button handler takes the real install path
                        // instead of starting the service again.
                        installing = true;
                        actionButton.callOnClick();
                    }
                } else if (action.equals("android.intent.action.CANCEL_INSTALL")) {
                    String path = intent.getStringExtra("apk_path");
                    // Restores the install text and remove icon only while the button still shows
                    // the hint set when the service was started. Any other button state is left as
                    // it is.
                    if (path != null && path.equals(pkgData.getFilePath()) && actionButton.getText().equals(context.getResources().getString(R.string.install_management_ignore_hint))) {
                        actionButton.setText(R.string.btn_txt_install);
                        removeIcon.setVisibility(View.VISIBLE);
                    }
                }
            }
        };

        /**
         * Static accessors give the adapter the holder's receiver and a filter. The receiver is
         * the same object every time, while a new filter is built on each call.
         */
        private static BroadcastReceiver getInstallReceiver(InstallViewHolder holder) {
            return holder.installReceiver;
        }

        private static IntentFilter getInstallFilter(InstallViewHolder holder) {
            return holder.buildInstallFilter();
        }

        /**
         * Matches the two custom actions the receiver handles.
         */
        private IntentFilter buildInstallFilter() {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.CLICK_INSTALLABLE");
            filter.addAction("android.intent.action.CANCEL_INSTALL");
            return filter;
        }

        InstallViewHolder(Fragment f, LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.listitem_install_app, parent, false));
            hostFragment = f;
            context = parent.getContext();
            iconView = itemView.findViewById(R.id.icon);
            nameView = itemView.findViewById(R.id.app_name);
            versionView = itemView.findViewById(R.id.version);
            actionButton = itemView.findViewById(R.id.download);
            removeIcon = itemView.findViewById(R.id.remove);
            // Example: the first press finds installing false, shows the hint and starts
            // InstallLocalApkService with the path. When the matching install broadcast arrives,
            // the receiver sets installing and presses again, so this call reaches the default
            // install handling and clears the flag.
            actionButton.setOnClickListener(new AppActionHandler() {
                @Override
                public void onClickInstallable(PkgData pkgData, AppData ad, Object... params) {
                    // Installation only proceeds when triggered by the install broadcast
                    if (installing) {
                        installing = false;
                        super.onClickInstallable(pkgData, ad, params);
                    } else {
                        actionButton.setText(R.string.install_management_ignore_hint);
                        removeIcon.setVisibility(View.INVISIBLE);
                        // The APK path goes to the service, and the receiver matches later
                        // broadcasts against the same path.
                        Intent i = new Intent(context, InstallLocalApkService.class);
                        i.putExtra("apk_path", pkgData.getFilePath());
                        i.putExtra("from_local_install", true);
                        context.startService(i);
                    }
                }
            });
            actionButton.setSubscribe(true);
            removeIcon.setOnClickListener(this);
        }

        /**
         * Builds a custom confirmation dialog titled with the app name. Cancel and close only
         * dismiss it, while confirm removes the item.
         */
        private void showRemoveDialog() {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_custom_layout, null);
            TextView title = (TextView) dialogView.findViewById(R.id.dialog_title);
            title.setText(context.getResources().getString(R.string.dialog_title_remove_appName, pkgData.getAppData().getName()));
            ImageView close = (ImageView) dialogView.findViewById(R.id.dialog_close_btn);
            Button confirm = (Button) dialogView.findViewById(R.id.dialog_confirm_btn);
            Button cancel = (Button) dialogView.findViewById(R.id.dialog_cancel_btn);
            // The content is replaced after show(), because an AlertDialog installs its own
            // content when first shown and would overwrite an earlier setContentView.
            final Dialog dialog = dialogBuilder.create();
            dialog.show();
            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setContentView(dialogView);
                WindowManager.LayoutParams params = dialogWindow.getAttributes();
                // Width comes from a dimension resource, and the other window attributes are kept.
                params.width = context.getResources().getDimensionPixelSize(R.dimen.dialog_width);
                dialogWindow.setAttributes(params);
            }
            // Only the buttons close the dialog; touches outside it do nothing.
            dialog.setCanceledOnTouchOutside(false);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            // The hover and touch listeners only swap images and colors. Returning false lets the
            // click listeners still fire.
            close.setOnHoverListener(new View.OnHoverListener() {
                @Override
                public boolean onHover(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
                        close.setImageDrawable(context.getResources().getDrawable(R.drawable.mumu_dialog_close_highlight_press_bg));
                    } else if (event.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
                        close.setImageDrawable(context.getResources().getDrawable(R.drawable.mumu_dialog_close_mask_selector));
                    }
                    return false;
                }
            });
            close.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        close.setImageDrawable(context.getResources().getDrawable(R.drawable.mumu_dialog_close_mask_press_bg));
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        close.setImageDrawable(context.getResources().getDrawable(R.drawable.mumu_dialog_close_mask_selector));
                    }
                    return false;
                }
            });
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the item from the shown list and from the tracker, tells the
                    // listener, then refreshes the whole list because the positions after it
                    // shift.
                    installData.sharedCopy.remove(pkgData);
                    tracker.removeSharedPkg(pkgData);
                    if (listener != null) {
                        listener.invoke(pkgData);
                    }
                    notifyDataSetChanged();
                    dialog.dismiss();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            confirm.setOnHoverListener(new View.OnHoverListener() {
                @Override
                public boolean onHover(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
                        confirm.setBackground(context.getResources().getDrawable(R.drawable.mumu_confirm_btn_background_enter));
                    } else if (event.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
                        confirm.setBackground(context.getResources().getDrawable(R.drawable.mumu_confirm_btn_background_exit));
                    }
                    return false;
                }
            });
            confirm.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        confirm.setBackground(context.getResources().getDrawable(R.drawable.mumu_confirm_btn_background_exit));
                        confirm.setTextColor(context.getResources().getColor(R.color.mumu_white));
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        confirm.setTextColor(Color.BLACK);
                    }
                    return false;
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            cancel.setOnHoverListener(new View.OnHoverListener() {
                @Override
                public boolean onHover(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
                        cancel.setBackground(context.getResources().getDrawable(R.drawable.mumu_cancel_btn_background_enter));
                    } else if (event.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
                        cancel.setBackground(context.getResources().getDrawable(R.drawable.mumu_cancel_btn_background_exit));
                    }
                    return false;
                }
            });
            cancel.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        cancel.setBackground(context.getResources().getDrawable(R.drawable.mumu_cancel_btn_background_exit));
                        cancel.setTextColor(context.getResources().getColor(R.color.mumu_dialog_default_cancel_color));
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        cancel.setTextColor(Color.WHITE);
                    }
                    return false;
                }
            });
        }


        private void refreshIfCurrent(PkgData epd) {
            // Matches by equals, so only the row for the posted package refreshes.
            if (epd.equals(pkgData)) {
                updateButtons(true);
            }
        }

        /**
         * Sets the icon, name and version from the item and points the action button at it. The
         * button itself is refreshed later, on attach or when an event arrives.
         */
        void bind(PkgData srcData) {
            pkgData = srcData;
            if (pkgData != null) {
                AppData ad = pkgData.getAppData();

                iconView.setImageDrawable(pkgData.getLocalIcon());
                nameView.setText(ad.getName());
                // Version names that start with v or V, such as v1.2, are shown as they are.
                // Others, such as 1.2 or null, go through the version string resource.
                if (pkgData.getVersionName() != null && (pkgData.getVersionName().indexOf("v") == 0 || pkgData.getVersionName().indexOf("V") == 0)) {
                    versionView.setText(pkgData.getVersionName());
                } else {
                    versionView.setText(context.getResources().getString(R.string.install_management_appVersion, pkgData.getVersionName()));
                }
                actionButton.setAppData(ad);
                actionButton.setChannel(pkgData);
            }
            updateButtons(false);
        }

        void updateButtons(boolean refresh) {
            // The remove icon is only shown for these package states
            int status = pkgData.getStateValue();
            // Any other state, such as 5, hides the icon. INVISIBLE keeps the layout from
            // shifting.
            removeIcon.setVisibility(status == 8 || status == 13 || status == 12 ? View.VISIBLE : View.INVISIBLE);
            if (refresh) {
                actionButton.refreshView();
            }
        }

        @Override
        public void onClick(View v) {
            // Only the remove icon uses this listener, and the click is tracked for analytics
            // either way.
            if (v.getId() == R.id.remove) {
                showRemoveDialog();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }

        /**
         * Runs on the main thread because it updates views. Every attached row receives each
         * posted PkgData.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(PkgData epd) {
            refreshIfCurrent(epd);
        }
    }
}
