/*
 * Shows a floating install prompt for a local APK on behalf of InstallLocalApkService, sized from
 * resources and laid out either as a text card with title and content or as an image card,
 * depending on iconUrl. The constructor stores the service, the parsed APK info, the app and
 * package data and the auto-install flag. onCreate builds the view, then wires three buttons that
 * record analytics and hand the choice back to the service or to ReplaceInstaller. Outside
 * DEBUG_MODE, dismissing the dialog asks the service for the next install. In DEBUG_MODE the
 * buttons take extra install or failure steps instead.
 */
package com.obbedex.store.install;

import app.install.track.InstallTracker;
import app.install.track.SensorTrackHelper;
import app.config.AppStoreModel;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbedex.store.R;
import com.obbedex.store.data.AppData;
import com.obbedex.store.data.PkgData;
import com.obbedex.store.util.FileUtils;
import com.obbedex.store.util.ImageLoadUtil;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class ApkInstallDialog extends Dialog {
    /**
     * Read once when the class loads; it switches every button, the dismiss listener and the
     * open-time broadcast between the normal path and the debug path.
     */
    public static final boolean DEBUG_MODE = AppStoreModel.DEBUG;
    AppData appData;
    FileUtils.ApkInfo appInfo;
    InstallLocalApkService service;
    PkgData pkgData;
    String iconUrl;
    /**
     * Only passed back to the service, when the close text is tapped.
     */
    boolean autoInstall;

    /**
     * The dialog is built on the service's application context rather than an activity. Nulls are
     * not checked here, but any of them makes onCreate dismiss at once.
     */
    public ApkInstallDialog(InstallLocalApkService service, FileUtils.ApkInfo appInfo, AppData newAppData, PkgData pkgData, String iconUrl, boolean autoInstall) {
        super(service.getApplicationContext());
        this.service = service;
        this.appInfo = appInfo;
        this.appData = newAppData;
        this.pkgData = pkgData;
        this.iconUrl = iconUrl;
        this.autoInstall = autoInstall;
        // The no-title feature has to be requested before any content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            // A non-activity context needs an explicit window type to show a dialog.
            dialogWindow.setType(WindowManager.LayoutParams.TYPE_TOAST);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Any missing input closes the dialog before inflating. The dismiss listener is not set
        // yet, so this early exit does not call installNext.
        if (window == null || this.service == null || this.appInfo == null || this.appData == null || this.pkgData == null) {
            dismiss();
            return;
        }
        // Starts true, so portrait always takes the scaled sizes. Only a non-portrait screen large
        // enough for the base size clears it.
        boolean needScale = true;
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams window_param = window.getAttributes();
        // With a non-null parent, inflate attaches the layout to the dialog's content frame and
        // returns that frame, so the lookups below search the whole content.
        View view = getLayoutInflater().inflate(R.layout.install_local_apk_dialog, (ViewGroup) findViewById(android.R.id.content));
        ImageView iconView = (ImageView) view.findViewById(R.id.install_local_apk_dialog_icon);
        TextView closeText = (TextView) view.findViewById(R.id.install_local_apk_dialog_close_button);
        TextView installText = (TextView) view.findViewById(R.id.install_local_apk_dialog_install_button);
        View closeIcon = (ImageView) view.findViewById(R.id.install_local_apk_dialog_close_icon);
        View line = view.findViewById(R.id.line);
        View tipLine = view.findViewById(R.id.tip_line);
        Resources rs = view.getResources();
        // An empty iconUrl gives the default title/content layout. A non-empty iconUrl is loaded as
        // an image into the icon and uses the custom sizes.
        int dialogWidth = rs.getDimensionPixelSize(TextUtils.isEmpty(this.iconUrl) ? R.dimen.install_local_apk_dialog_width : R.dimen.install_local_apk_custom_dialog_width);
        int dialogHeight = rs.getDimensionPixelSize(TextUtils.isEmpty(this.iconUrl) ? R.dimen.install_local_apk_dialog_height : R.dimen.install_local_apk_custom_dialog_height);
        // In landscape the full-size layout is kept only when it fits the screen.
        if (rs.getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            DisplayMetrics displayMetrics = rs.getDisplayMetrics();
            // For example, a 600x400 px base size on a 1280x720 landscape display passes both
            // checks and keeps the base layout. On 1024x360 the height check fails and scaling
            // stays on.
            if (displayMetrics.widthPixels >= dialogWidth && displayMetrics.heightPixels >= dialogHeight) {
                needScale = false;
            }
        }
        // Stays 0 when not scaling; it is only applied inside the needScale branches.
        int textSize = 0;
        if (needScale) {
            textSize = rs.getDimensionPixelOffset(R.dimen.text_size_default_16);
            // Enlarges the close icon to the minimum touch target and sets its top and right
            // margins.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) closeIcon.getLayoutParams();
            int width = rs.getDimensionPixelOffset(R.dimen.min_touch_target_size);
            int margin = rs.getDimensionPixelOffset(R.dimen.x5);
            params.width = width;
            params.height = width;
            params.topMargin = margin;
            params.rightMargin = margin;
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) installText.getLayoutParams();
            layoutParams.width = rs.getDimensionPixelOffset(R.dimen.item_general_min_width);
            layoutParams.height = rs.getDimensionPixelOffset(R.dimen.min_button_height);
            layoutParams.bottomMargin = rs.getDimensionPixelOffset(R.dimen.x4);
            installText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) closeText.getLayoutParams();
            margins.bottomMargin = margin;
            margins.rightMargin = margin;
            closeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        if (TextUtils.isEmpty(this.iconUrl)) {
            TextView titleText = (TextView) view.findViewById(R.id.install_local_apk_dialog_title);
            TextView contentText = (TextView) view.findViewById(R.id.install_local_apk_dialog_content);
            if (needScale) {
                // Replaces the sizes chosen above, so a scaled text card ends with the _ext
                // dimensions rather than the base ones.
                dialogWidth = rs.getDimensionPixelSize(R.dimen.install_local_apk_dialog_width_ext);
                dialogHeight = rs.getDimensionPixelSize(R.dimen.install_local_apk_dialog_height_ext);
                ViewGroup.MarginLayoutParams tv_params = (ViewGroup.MarginLayoutParams) titleText.getLayoutParams();
                int margin = rs.getDimensionPixelOffset(R.dimen.side_margin_10x);
                tv_params.leftMargin = margin;
                tv_params.rightMargin = margin;
                ViewGroup.MarginLayoutParams cont_params = (ViewGroup.MarginLayoutParams) contentText.getLayoutParams();
                cont_params.leftMargin = margin;
                cont_params.rightMargin = margin;
                titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, rs.getDimensionPixelOffset(R.dimen.text_size_default_18));
                cont_params.topMargin = rs.getDimensionPixelOffset(R.dimen.x8);
                // The new top margin value also serves as the extra line spacing in pixels.
                contentText.setLineSpacing((float) cont_params.topMargin, 1.0f);
                contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(this.appInfo.label);
            contentText.setVisibility(View.VISIBLE);
            SpannableString content = new SpannableString(rs.getString(R.string.install_local_apk_dialog_content));
            // Colours a fixed range, characters 22 to 27, of the content string. If that string
            // resource changes, these offsets must move with it, and setSpan throws when the range
            // runs past the string's end.
            content.setSpan(new ForegroundColorSpan(rs.getColor(R.color.color_deep_orange_a700)), 22, 27, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            contentText.setText(content);
            // The divider lines are only used by the image layout.
            line.setVisibility(View.GONE);
            tipLine.setVisibility(View.GONE);
        } else {
            if (needScale) {
                // As in the text branch, scaling swaps in the _ext window size and also sets a
                // fixed icon height.
                dialogWidth = rs.getDimensionPixelSize(R.dimen.install_local_apk_custom_dialog_width_ext);
                dialogHeight = rs.getDimensionPixelSize(R.dimen.install_local_apk_custom_dialog_height_ext);
                ((ViewGroup.MarginLayoutParams) iconView.getLayoutParams()).height = rs.getDimensionPixelOffset(R.dimen.install_local_apk_custom_dialog_icon_height);
            }
            ImageLoadUtil.loadImageForView(this.iconUrl, iconView);
        }
        // Applied as explicit pixel sizes once every branch has settled the width and height.
        window_param.width = dialogWidth;
        window_param.height = dialogHeight;
        window.setAttributes(window_param);
        closeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records a cancel with false (the close icon records true) and reports a refusal
                // under a fixed label together with autoInstall. It then dismisses; in DEBUG_MODE
                // a RomInstallDialog is opened afterwards for the same file.
                SensorTrackHelper.trackCoverPackageCancel(ApkInstallDialog.this.pkgData, false);
                ApkInstallDialog.this.service.handleInstalledPackage(ApkInstallDialog.this.appInfo, "拒绝", ApkInstallDialog.this.autoInstall);
                ApkInstallDialog.this.dismiss();
                if (ApkInstallDialog.DEBUG_MODE) {
                    ApkInstallDialog.this.triggerRomInstall();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        installText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ReplaceInstaller receives the APK info and data. In DEBUG_MODE the home screen
                // is brought up and the service is told that this file path failed, before the
                // dialog dismisses.
                SensorTrackHelper.trackPkgResourceClick(ApkInstallDialog.this.pkgData);
                ReplaceInstaller.onReplacementReady(ApkInstallDialog.this.appInfo, ApkInstallDialog.this.appData, ApkInstallDialog.this.pkgData);
                if (ApkInstallDialog.DEBUG_MODE) {
                    Intent rsIntent = new Intent("android.intent.action.MAIN");
                    // A new task is required when starting an activity from a non-activity context.
                    rsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    rsIntent.addCategory("android.intent.category.HOME");
                    rsIntent.putExtra("is_keep_screen", true);
                    ApkInstallDialog.this.getContext().startActivity(rsIntent);
                    ApkInstallDialog.this.service.onInstallFailed(ApkInstallDialog.this.appInfo.filePath);
                }
                ApkInstallDialog.this.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the close to InstallTracker with a fixed label, the app label and the
                // package name. DEBUG_MODE additionally cancels and fails the install for this
                // file.
                InstallTracker.reportLocalInstall("关闭", ApkInstallDialog.this.appInfo.label, ApkInstallDialog.this.appInfo.packageName);
                SensorTrackHelper.trackCoverPackageCancel(ApkInstallDialog.this.pkgData, true);
                ApkInstallDialog.this.dismiss();
                if (ApkInstallDialog.DEBUG_MODE) {
                    ApkInstallDialog.this.service.cancelInstall(ApkInstallDialog.this.appInfo.filePath);
                    ApkInstallDialog.this.service.onInstallFailed(ApkInstallDialog.this.appInfo.filePath);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Registered after the early-exit check, so only dismissals of a fully built dialog reach
        // it. In DEBUG_MODE it does nothing, so the queue is not advanced here.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!ApkInstallDialog.DEBUG_MODE) {
                    ApkInstallDialog.this.service.installNext(false);
                }
            }
        });
        // Back presses and outside taps cannot close it, so one of the three buttons is the only
        // way out, and each of them records analytics.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        if (DEBUG_MODE) {
            sendDismissBroadcast();
        }
        SensorTrackHelper.trackPkgResourceShow(this.pkgData);
    }

    /**
     * Opens a second dialog for the same APK file; it is called right after dismiss in the
     * close-text path.
     */
    private void triggerRomInstall() {
        new RomInstallDialog(this.service, getApkFileName(), this.appInfo.filePath, false, this.appInfo).show();
    }

    /**
     * Returns the text after the last '/'; for example, "/sdcard/dl/game.apk" gives "game.apk". A
     * path with no slash is returned whole.
     */
    private String getApkFileName() {
        String[] parts = this.appInfo.filePath.split("/");
        return parts[parts.length - 1];
    }

    /**
     * Sent from onCreate only in DEBUG_MODE, with the file name under the "fileName" extra.
     */
    private void sendDismissBroadcast() {
        Intent intent = new Intent("android.intent.action.MUMU_DIALOG_DISMISS");
        intent.putExtra("fileName", getApkFileName());
        this.service.sendBroadcast(intent);
    }
}
