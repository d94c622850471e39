/*
 * Shows a floating install prompt for a local APK on behalf of InstallLocalApkService, built on
 * the service's application context. onCreate sizes the window from dimension resources. It uses a
 * compact layout in portrait or on small landscape screens. It shows either a remote icon or a
 * title with highlighted confirmation text, depending on whether an icon URL was given. Each of
 * the three buttons records analytics and dismisses the dialog, and the rest of their behavior
 * depends on the isEnabled flag. That flag also decides whether dismissal asks the service to move
 * on to the next install.
 */
package com.obbedex.store.install;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import app.config.AppStoreModel;
import app.tracking.AppInstallTracker;
import app.install.track.SensorTrackHelper;
import com.obbedex.store.R;
import com.obbedex.store.data.AppData;
import com.obbedex.store.data.PkgData;
import com.obbedex.store.util.FileUtils;
import com.obbedex.store.util.ImageLoader;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class InstallPromptDialog extends Dialog {
    /**
     * Copied once from AppStoreModel.DEBUG at class load; every branch below that checks it picks
     * between the two behaviors of the buttons, the dismiss listener and the creation broadcast.
     */
    public static final boolean isEnabled = AppStoreModel.DEBUG;
    FileUtils.ApkInfo apkInfo;
    AppData appData;
    PkgData pkgData;
    InstallLocalApkService service;
    String iconUrl;
    boolean autoInstall;

    /**
     * Stores the install context for onCreate; none of the references are checked here, because
     * onCreate dismisses the dialog if any is null.
     */
    public InstallPromptDialog(InstallLocalApkService installLocalApkService, FileUtils.ApkInfo apkInfo, AppData appData, PkgData pkgData, String iconUrl, boolean autoInstall) {
        super(installLocalApkService.getApplicationContext());
        this.service = installLocalApkService;
        this.apkInfo = apkInfo;
        this.appData = appData;
        this.pkgData = pkgData;
        this.iconUrl = iconUrl;
        this.autoInstall = autoInstall;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        if (window != null) {
            // A system window type is needed because the dialog is built on an application
            // context, which has no activity window to attach to.
            window.setType(WindowManager.LayoutParams.TYPE_TOAST);
        }
    }

    /**
     * Static entry point so the anonymous click listener in onCreate can open the ROM install
     * dialog for a given prompt.
     */
    static void launchRomInstall(InstallPromptDialog installPromptDialog) {
        installPromptDialog.showRomInstallDialog();
    }

    /**
     * Announces the prompt to other receivers, identifying the APK only by its bare file name
     * rather than the full path.
     */
    private void sendDismissBroadcast() {
        Intent intent = new Intent("android.intent.action.MUMU_DIALOG_DISMISS");
        String path = this.apkInfo.filePath;
        // The file name is the last "/" segment, e.g. "/sdcard/dl/game.apk" gives "game.apk"; a
        // path with no slash is used whole, and a trailing slash is ignored because split drops
        // trailing empty parts.
        String[] split = path.split("/");
        String apkName = split[split.length - 1];
        intent.putExtra("fileName", apkName);
        this.service.sendBroadcast(intent);
    }

    /**
     * Opens a second dialog for the same APK, passing both the bare file name (derived as in
     * sendDismissBroadcast) and the full path.
     */
    private void showRomInstallDialog() {
        String path = this.apkInfo.filePath;
        String[] split = path.split("/");
        String apkName = split[split.length - 1];
        new RomInstallDialog(service, apkName, apkInfo.filePath, false, apkInfo).show();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Window window = getWindow();
        // Bails out before building any views if the window or any install data is missing; the
        // dismiss listener is not registered yet, so this path never calls installNext.
        if (window == null || service == null || apkInfo == null || appData == null || pkgData == null) {
            dismiss();
            return;
        }
        // A transparent background lets the inflated layout's own shape be the visible edge of the
        // dialog.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams attributes = window.getAttributes();
        LayoutInflater layoutInflaterFrom = getLayoutInflater();
        // Inflates the layout and attaches it directly to the dialog's content frame, so no
        // setContentView call follows.
        View view = layoutInflaterFrom.inflate(R.layout.f_install_prompt_dialog, (ViewGroup) findViewById(android.R.id.content));
        ImageView iconView = (ImageView) view.findViewById(R.id.app_icon_iv);
        TextView cancelBtn = (TextView) view.findViewById(R.id.cancel_tv);
        TextView confirmBtn = (TextView) view.findViewById(R.id.confirm_btn_tv);
        View closeBtn = (ImageView) view.findViewById(R.id.close_tv);
        View downloadingTipsView = view.findViewById(R.id.downloading_tips_tv);
        View fileInfoView = view.findViewById(R.id.file_info_tv);
        Resources resources = view.getResources();
        // Starting size: the one-button dimensions when there is no icon URL, the two-button ones
        // when there is; the compact branches below may replace both.
        int dialogWidth = resources.getDimensionPixelSize(TextUtils.isEmpty(iconUrl) ? R.dimen.prompt_one_btn_w : R.dimen.prompt_two_btn_w);
        int dialogHeight = resources.getDimensionPixelSize(TextUtils.isEmpty(iconUrl) ? R.dimen.prompt_w_item_h : R.dimen.prompt_w_item_h_2);
        // The compact layout is used unless the screen is in landscape and large enough for the full-size dialog
        boolean compact = true;
        // Portrait always stays compact; in landscape the full layout is used only if the screen
        // fits it, e.g. a 1280x720 screen with an 800 px tall dialog stays compact because 720 <
        // 800.
        if (resources.getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            compact = displayMetrics.widthPixels < dialogWidth || displayMetrics.heightPixels < dialogHeight;
        }
        // Stays 0 outside compact mode, where it is never applied, so the layout's own text sizes
        // are kept.
        int textSize = 0;
        if (compact) {
            textSize = resources.getDimensionPixelOffset(R.dimen.prompt_middle_item_tv_tsize);
            ViewGroup.MarginLayoutParams closeMlp = (ViewGroup.MarginLayoutParams) closeBtn.getLayoutParams();
            int closeSize = resources.getDimensionPixelOffset(R.dimen.prompt_top_item_w);
            int margin = resources.getDimensionPixelOffset(R.dimen.prompt_top_item_tm_rm);
            closeMlp.width = closeSize;
            closeMlp.height = closeSize;
            closeMlp.topMargin = margin;
            closeMlp.rightMargin = margin;
            ViewGroup.MarginLayoutParams confirmMlp = (ViewGroup.MarginLayoutParams) confirmBtn.getLayoutParams();
            confirmMlp.width = resources.getDimensionPixelOffset(R.dimen.prompt_middle_item_w);
            confirmMlp.height = resources.getDimensionPixelOffset(R.dimen.prompt_middle_item_h);
            confirmMlp.bottomMargin = resources.getDimensionPixelOffset(R.dimen.prompt_button_item_bm);
            confirmBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            ViewGroup.MarginLayoutParams cancelMlp = (ViewGroup.MarginLayoutParams) cancelBtn.getLayoutParams();
            cancelMlp.bottomMargin = margin;
            cancelMlp.rightMargin = margin;
            cancelBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        // With an icon URL the dialog shows the image; without one it shows the APK label as a
        // title plus the confirmation text instead.
        if (!TextUtils.isEmpty(iconUrl)) {
            if (compact) {
                dialogWidth = resources.getDimensionPixelSize(R.dimen.prompt_two_btn_w_small);
                // The compact icon layout shrinks the window and, on the next line, the icon's
                // height.
                dialogHeight = resources.getDimensionPixelSize(R.dimen.prompt_w_item_h_2_small);
                ((ViewGroup.MarginLayoutParams) iconView.getLayoutParams()).height = resources.getDimensionPixelOffset(R.dimen.prompt_w_item_h_tv);
            }
            // The icon loads asynchronously into the view using the view's context.
            ImageLoader.loadImageWithViewContext(iconUrl, iconView);
        } else {
            TextView titleTv = (TextView) view.findViewById(R.id.tips_title_tv);
            TextView confirmTipsTv = (TextView) view.findViewById(R.id.confirm_tips_tv);
            if (compact) {
                dialogWidth = resources.getDimensionPixelSize(R.dimen.prompt_one_btn_w_small);
                dialogHeight = resources.getDimensionPixelSize(R.dimen.prompt_w_item_h_small);
                ViewGroup.MarginLayoutParams titleMlp = (ViewGroup.MarginLayoutParams) titleTv.getLayoutParams();
                int sideMargin = resources.getDimensionPixelOffset(R.dimen.prompt_item_lm_rm);
                titleMlp.leftMargin = sideMargin;
                titleMlp.rightMargin = sideMargin;
                ViewGroup.MarginLayoutParams tipsMlp = (ViewGroup.MarginLayoutParams) confirmTipsTv.getLayoutParams();
                tipsMlp.leftMargin = sideMargin;
                tipsMlp.rightMargin = sideMargin;
                titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelOffset(R.dimen.prompt_title_item_tv_tsize));
                tipsMlp.topMargin = resources.getDimensionPixelOffset(R.dimen.prompt_confirm_item_tv_tm);
                confirmTipsTv.setLineSpacing(tipsMlp.topMargin, 1.0f);
                confirmTipsTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
            titleTv.setVisibility(View.VISIBLE);
            titleTv.setText(apkInfo.label);
            confirmTipsTv.setVisibility(View.VISIBLE);
            SpannableString spannableString = new SpannableString(resources.getString(R.string.downloading_confirm_tips));
            // Colors characters 22 to 26 of the string resource; the resource text must be at
            // least 27 characters long or setSpan throws IndexOutOfBoundsException.
            spannableString.setSpan(new ForegroundColorSpan(resources.getColor(R.color.common_green)), 22, 27, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            confirmTipsTv.setText(spannableString);
            // The downloading tip and file info rows are meant only for the icon variant, so they
            // are hidden here.
            downloadingTipsView.setVisibility(View.GONE);
            fileInfoView.setVisibility(View.GONE);
        }
        // The window size is applied only after both branches have settled on a width and height.
        attributes.width = dialogWidth;
        attributes.height = dialogHeight;
        window.setAttributes(attributes);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel records a cover-package cancel (close records the same event with true),
                // then hands the APK back to the service with a fixed action label and the
                // autoInstall flag.
                SensorTrackHelper.trackCoverPackageCancel(pkgData, false);
                service.handleInstalledPackage(apkInfo, "拒绝", autoInstall);
                dismiss();
                if (isEnabled) {
                    // Runs after dismiss, so with isEnabled set the ROM install dialog replaces
                    // this prompt instead of the next queued install.
                    launchRomInstall(InstallPromptDialog.this);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SensorTrackHelper.trackPkgResourceClick(pkgData);
                // Confirm reports the replacement first; with isEnabled it also brings up the home
                // screen and reports the install of this file as failed to the service.
                ReplacementInstaller.reportReplacement(apkInfo, appData, pkgData);
                if (isEnabled) {
                    Intent intent = new Intent("android.intent.action.MAIN");
                    // NEW_TASK is required because the dialog's context is an application context,
                    // not an activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addCategory("android.intent.category.HOME");
                    intent.putExtra("is_keep_screen", true);
                    getContext().startActivity(intent);
                    service.onInstallFailed(apkInfo.filePath);
                }
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FileUtils.ApkInfo info = apkInfo;
                // Close reports a local-install event with a fixed action label, the APK label and
                // package name; with isEnabled it also cancels and fails the install in the
                // service.
                AppInstallTracker.reportLocalInstall("关闭", info.label, info.packageName);
                SensorTrackHelper.trackCoverPackageCancel(pkgData, true);
                dismiss();
                if (isEnabled) {
                    service.cancelInstall(apkInfo.filePath);
                    service.onInstallFailed(apkInfo.filePath);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // With isEnabled off, every dismissal, whichever button caused it, advances the
                // service's install queue without a flag.
                if (!isEnabled) {
                    service.installNext(false);
                }
            }
        });
        // Back presses and outside touches are ignored, so only the three buttons can close the
        // prompt and trigger their tracking.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // Sent during creation, not on dismissal, despite the action name.
        if (isEnabled) {
            sendDismissBroadcast();
        }
        // Reached only when onCreate did not bail out, so a show event is recorded once per fully
        // built prompt.
        SensorTrackHelper.trackPkgResourceShow(pkgData);
    }
}
