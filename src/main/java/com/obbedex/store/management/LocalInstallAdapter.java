/*
 * A RecyclerView adapter that lists local APK packages from installList; each row shows an icon,
 * name, version, an install action button and a remove button. Tapping install does not install at
 * first. The row shows a waiting label and starts InstallLocalApkService with the apk path. A
 * CLICK_INSTALLABLE broadcast carrying that path then sets pendingInstall and clicks the button
 * again, so the normal install handling runs, while a CANCEL_INSTALL broadcast restores the
 * button. Each holder is registered with EventBus and, for these broadcasts, with the activity
 * while it is attached; detaching or releaseHolders undoes both. Removal goes through a
 * confirmation dialog that drops the package from the list and the repository and then notifies
 * the callback.
 */
package com.obbedex.store.management;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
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

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.config.AppRepository;

import callback.CallbackListener;

import com.obbedex.store.R;
import com.obbedex.store.base.AppActionHandler;
import com.obbedex.store.data.AppData;
import com.obbedex.store.data.PkgData;
import com.obbedex.store.install.InstallLocalApkService;
import com.obbedex.store.view.AppButton;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import eventbus.EventBus;
import eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

public class LocalInstallAdapter extends RecyclerView.Adapter {

    /**
     * The fragment's activity is used to register and unregister the row receivers, so those calls
     * need the fragment to be attached.
     */
    protected Fragment fragment;
    /**
     * Used only by the remove confirmation, to delete a package's record.
     */
    protected AppRepository repository = new AppRepository();
    /**
     * Starts as an empty InstallList; its list may still be null, and getItemCount treats that as
     * no rows.
     */
    protected AppRepository.InstallList installList = new AppRepository.InstallList();
    /**
     * Notified with the removed PkgData after a confirmed removal; it may be null.
     */
    private CallbackListener callback;
    /**
     * Holders currently attached, each one owning an EventBus subscription and a registered
     * broadcast receiver.
     */
    private List<RecyclerView.ViewHolder> attachedHolders = new ArrayList<>(3);

    public LocalInstallAdapter(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setInstallList(AppRepository.InstallList installList) {
        this.installList = installList;
    }

    public void setCallback(CallbackListener callback) {
        this.callback = callback;
    }

    /**
     * Drops the EventBus subscriptions and unregisters the receivers of all attached holders.
     */
    public void releaseHolders() {
        // Unregistering goes through fragment.getActivity(), so this must run while the fragment
        // still has its activity.
        for (RecyclerView.ViewHolder holder : attachedHolders) {
            EventBus.getDefault().unregister(holder);
            fragment.getActivity().unregisterReceiver(((LocalInstallHolder) holder).getReceiver());
        }
        attachedHolders.clear();
    }

    @Override
    public int getItemCount() {
        if (installList.list == null) {
            Log.d("mInstallLog", "getItemCount installList == null");
        } else {
            Log.d("mInstallLog","getItemCount installList.size == "+installList.list.size());
        }
        // A null list counts as zero rows; the log lines above only trace the size.
        return installList.list != null ? installList.list.size() : 0;
    }

    @NonNull
    @Override
    public LocalInstallHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row is a LocalInstallHolder, which is why the binding and attach callbacks can
        // cast without checks.
        return new LocalInstallHolder(fragment, LayoutInflater.from(parent.getContext()), parent);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((LocalInstallHolder) holder).bind((PkgData) installList.list.get(position));
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Unlike the base adapter, there is no class filter because only LocalInstallHolder is
        // created; contains() prevents a second EventBus subscription and receiver registration.
        if (!attachedHolders.contains(holder)) {
            attachedHolders.add(holder);
            EventBus.getDefault().register(holder);
            LocalInstallHolder localInstallHolder = (LocalInstallHolder) holder;
            // True refreshes the action button so it catches up on changes missed while the row
            // was detached.
            localInstallHolder.updateVisibility(true);
            // From API 33 the receiver is registered as not exported, so broadcasts from other
            // apps do not reach it; older versions use the two-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                fragment.getActivity().registerReceiver(localInstallHolder.getReceiver(), localInstallHolder.getReceiverFilter(), Context.RECEIVER_NOT_EXPORTED);
            } else {
                fragment.getActivity().registerReceiver(localInstallHolder.getReceiver(), localInstallHolder.getReceiverFilter());
            }
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Only tracked holders are undone, so each receiver registration is matched by exactly one
        // unregister.
        if (attachedHolders.contains(holder)) {
            attachedHolders.remove(holder);
            EventBus.getDefault().unregister(holder);
            fragment.getActivity().unregisterReceiver(((LocalInstallHolder) holder).getReceiver());
        }
    }

    class LocalInstallHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * The context of the parent RecyclerView, used to start the service, build the dialog and
         * read resources.
         */
        Context context;
        Fragment fragment;
        PkgData pkg;

        /**
         * Set by the CLICK_INSTALLABLE broadcast just before the button is clicked again. It makes
         * the next onClickInstallable run the real install and is cleared there, so each broadcast
         * allows one install pass.
         */
        boolean pendingInstall = false;

        ImageView icon;
        TextView name;
        TextView version;
        AppButton actionButton;
        ImageView removeButton;

        LocalInstallHolder(Fragment fragment, LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.item_localapp, parent, false));
            this.fragment = fragment;
            this.context = parent.getContext();

            icon = itemView.findViewById(R.id.appIcon);
            name = itemView.findViewById(R.id.appName);
            version = itemView.findViewById(R.id.version);
            actionButton = itemView.findViewById(R.id.actionButton);
            removeButton = itemView.findViewById(R.id.removeButton);

            actionButton.setOnClickListener(new AppActionHandler() {
                @Override
                public void onClickInstallable(PkgData pkgData, AppData appData, Object... response) {
                    // Second pass, after the broadcast: clear the flag and run the standard
                    // installable handling.
                    if (pendingInstall) {
                        pendingInstall = false;
                        super.onClickInstallable(pkgData, appData, response);
                    } else {
                        // First pass: show the waiting label and hide remove until a broadcast
                        // answers or cancels the request.
                        actionButton.setText(R.string.install_waiting);
                        removeButton.setVisibility(View.INVISIBLE);

                        // Hand the apk to the install service; it answers with a broadcast
                        Intent startIntent = new Intent(context, InstallLocalApkService.class);
                        startIntent.putExtra("apk_path", pkgData.getFilePath());
                        startIntent.putExtra("from_local_install", true);
                        context.startService(startIntent);
                    }
                }
            });
            actionButton.setSubscribe(true);

            removeButton.setOnClickListener(this);
        }

        /**
         * Matches each broadcast by its apk_path extra against the currently bound package; every
         * attached holder receives it, but only the row for that file reacts.
         */
        private BroadcastReceiver installReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The filter admits only its two actions, so the action is present here.
                String action = intent.getAction();
                if (action.equals("android.intent.action.CLICK_INSTALLABLE")) {
                    String apkPath = intent.getStringExtra("apk_path");
                    if (apkPath != null && apkPath.equals(pkg.getFilePath())) {
                        pendingInstall = true;
                        // callOnClick re-enters the button's listener with pendingInstall set,
                        // which takes the install branch.
                        actionButton.callOnClick();
                    }
                } else if (action.equals("android.intent.action.CANCEL_INSTALL")) {
                    String apkPath = intent.getStringExtra("apk_path");
                    if (apkPath != null && apkPath.equals(pkg.getFilePath())) {
                        // The button is restored only while it still shows the waiting label, so a
                        // row that has moved on to another state is left alone.
                        if (actionButton.getText().equals(context.getResources().getString(R.string.install_waiting))) {
                            actionButton.setText(R.string.set_installable);
                            removeButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        };

        /**
         * Returns the same receiver instance each time, which lets unregisterReceiver match the
         * object that was registered.
         */
        public BroadcastReceiver getReceiver() {
            return installReceiver;
        }

        /**
         * Builds a new filter on every call; registration only needs the two actions it matches.
         */
        public IntentFilter getReceiverFilter() {
            return createFilter();
        }

        private IntentFilter createFilter() {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.CLICK_INSTALLABLE");
            filter.addAction("android.intent.action.CANCEL_INSTALL");
            return filter;
        }

        /**
         * Shows a confirmation whose message includes the file path; confirm removes the package,
         * while close and cancel only dismiss the dialog.
         */
        private void showConfirmDialog() {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            View view = LayoutInflater.from(context).inflate(R.layout.one_import_installation_alert_dialog, null);

            TextView msgTextView = view.findViewById(R.id.alert_text_msg);
            String msg = context.getResources().getString(R.string.rename_dialog_cancel_message, pkg.getFilePathOrEmpty());
            msgTextView.setText(msg);

            ImageView closeBtn = view.findViewById(R.id.alert_cancel_btn);
            Button confirmBtn = view.findViewById(R.id.alert_confirm_btn);
            Button cancelBtn = view.findViewById(R.id.alert_cancel_btn1);
            // The content and width are set after show(), once the dialog has built its window, so
            // the custom layout replaces the builder's default content.
            Dialog dialog = builder.create();
            dialog.show();
            Window window = dialog.getWindow();
            if (window != null) {
                window.setContentView(view);
                WindowManager.LayoutParams params = window.getAttributes();
                params.width = context.getResources().getDimensionPixelSize(R.dimen.alert_dialog_width);
                window.setAttributes(params);
            }
            // A tap outside the dialog does not dismiss it.
            dialog.setCanceledOnTouchOutside(false);

            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            // The hover and touch listeners only swap images, backgrounds and text colours; they
            // return false so the click listeners still fire.
            closeBtn.setOnHoverListener(new View.OnHoverListener() {
                @Override
                public boolean onHover(View view, MotionEvent motionEvent) {
                    int action = motionEvent.getAction();
                    if (action == MotionEvent.ACTION_HOVER_ENTER) {
                        closeBtn.setImageDrawable(context.getResources().getDrawable(R.drawable.shape_hoverenter_close));
                    } else if (action == MotionEvent.ACTION_HOVER_EXIT) {
                        closeBtn.setImageDrawable(context.getResources().getDrawable(R.drawable.shape_enter_close));
                    }
                    return false;
                }
            });

            closeBtn.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    int action = motionEvent.getAction();
                    if (action == MotionEvent.ACTION_DOWN) {
                        closeBtn.setImageDrawable(context.getResources().getDrawable(R.drawable.shape_down_close));
                    } else if (action == MotionEvent.ACTION_UP) {
                        closeBtn.setImageDrawable(context.getResources().getDrawable(R.drawable.shape_enter_close));
                    }
                    return false;
                }
            });

            confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the package from the shown list and the repository, tells the
                    // callback, then redraws every row because the removed row's position is not
                    // passed here.
                    installList.list.remove(pkg);
                    repository.deleteApp(pkg);
                    if (callback != null) {
                        callback.invoke(pkg);
                    }
                    notifyDataSetChanged();
                    dialog.dismiss();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            confirmBtn.setOnHoverListener(new View.OnHoverListener() {
                @Override
                public boolean onHover(View view, MotionEvent motionEvent) {
                    int action = motionEvent.getAction();
                    if (action == MotionEvent.ACTION_HOVER_ENTER) {
                        confirmBtn.setBackground(context.getResources().getDrawable(R.drawable.shape_alert_hover));
                    } else if (action == MotionEvent.ACTION_HOVER_EXIT) {
                        confirmBtn.setBackground(context.getResources().getDrawable(R.drawable.shape_alert_comfirm));
                    }
                    return false;
                }
            });

            confirmBtn.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    int action = motionEvent.getAction();
                    if (action == MotionEvent.ACTION_DOWN) {
                        confirmBtn.setBackground(context.getResources().getDrawable(R.drawable.shape_alert_comfirm));
                        confirmBtn.setTextColor(context.getResources().getColor(R.color.white));
                    } else if (action == MotionEvent.ACTION_UP) {
                        confirmBtn.setTextColor(Color.BLACK);
                    }
                    return false;
                }
            });

            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            cancelBtn.setOnHoverListener(new View.OnHoverListener() {
                @Override
                public boolean onHover(View view, MotionEvent motionEvent) {
                    int action = motionEvent.getAction();
                    if (action == MotionEvent.ACTION_HOVER_ENTER) {
                        cancelBtn.setBackground(context.getResources().getDrawable(R.drawable.shape_alert_cancel_hover));
                    } else if (action == MotionEvent.ACTION_HOVER_EXIT) {
                        cancelBtn.setBackground(context.getResources().getDrawable(R.drawable.shape_alert_cancel));
                    }
                    return false;
                }
            });

            cancelBtn.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    int action = motionEvent.getAction();
                    if (action == MotionEvent.ACTION_DOWN) {
                        cancelBtn.setBackground(context.getResources().getDrawable(R.drawable.shape_alert_cancel));
                        cancelBtn.setTextColor(context.getResources().getColor(R.color.white_ninety_percent_opacity));
                    } else if (action == MotionEvent.ACTION_UP) {
                        cancelBtn.setTextColor(Color.WHITE);
                    }
                    return false;
                }
            });
        }

        private void refreshIfSame(PkgData pkgData) {
            if (pkgData.equals(pkg)) {
                updateVisibility(true);
            }
        }

        /**
         * A null package still replaces pkg, which makes updateVisibility return early and leaves
         * the row's views as they were.
         */
        void bind(PkgData pkgData) {

            pkg = pkgData;

            if (pkgData != null) {
                AppData appData = pkgData.getAppData();

                icon.setImageDrawable(pkg.getLocalIcon());
                name.setText(appData.getName());
                // Version names that already start with "v" are shown as they are
                if (pkg.getVersionName() != null && (pkg.getVersionName().indexOf("v") == 0 || pkg.getVersionName().indexOf("V") == 0)) {
                    version.setText(pkg.getVersionName());
                } else {
                    // Example: a version name of V3.0 is shown unchanged, while 3.0 or a null name
                    // goes through the list_versionname format string.
                    version.setText(context.getResources().getString(R.string.list_versionname, pkg.getVersionName()));
                }
                actionButton.setAppData(appData);
                actionButton.setChannel(pkg);
            }

            updateVisibility(false);
        }

        /**
         * Remove is shown only in states 8, 12 and 13; in every other state it is INVISIBLE and
         * keeps its space. For example, state 8 shows the button and state 5 hides it.
         */
        void updateVisibility(boolean refreshButton) {
            if (pkg == null) {
                return;
            }
            boolean isVisible = false;
            int state = pkg.getStateValue();

            if (state == 8 || state == 13 || state == 12) {
                isVisible = true;
            }

            removeButton.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
            if (refreshButton) {
                actionButton.refreshView();
            }
        }

        /**
         * Only the remove button is wired to this listener, and it opens the confirmation instead
         * of removing at once.
         */
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.removeButton) {   // 移除
                showConfirmDialog();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }

        /**
         * Runs on the main thread while the holder is attached; an equal package refreshes both
         * the action button and the remove button's visibility.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(PkgData pkgData) {
            refreshIfSame(pkgData);
        }
    }

}
