/*
 * Shows a fixed-width dialog with an app's icon, shortened name, version and size, fetched by the
 * app_id argument, and lets the user close it or start the download through the AppActionHandler
 * and AppButton given to setDownloadTarget. Without that call, the download button only dismisses.
 * setDownloadTarget turns the handler's recommend assistant off, and onDestroy turns it back on. A
 * clickable span in the detail text sends a feedback tracking event carrying the app name.
 */
package com.obbedex.store.oversea;

import app.install.track.InstallTracker;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.google.common.collect.ImmutableMap;
import com.obbedex.store.R;
import com.obbedex.store.StoreManager;
import com.obbedex.store.base.AppActionHandler;
import com.obbedex.store.data.AppData;
import com.obbedex.store.data.PkgData;
import com.obbedex.store.data.remote.ApiErrorObserver;
import com.obbedex.store.util.AppViewUtils;
import com.obbedex.store.util.SizeFormatter;
import com.obbedex.store.view.AppButton;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.trello.rxlifecycle2.components.support.RxDialogFragment;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class ThirdPartyDownloadDialog extends RxDialogFragment implements View.OnClickListener {
    private int dialogWidth;
    private AppData appData;
    AppActionHandler downloadController;
    AppButton appButton;
    ImageView iconView;
    ImageView closeButton;
    TextView titleText;
    TextView nameText;
    TextView versionText;
    TextView sizeText;
    TextView detailText;
    TextView linkText;
    TextView confirmButton;

    /**
     * Runs from the fetch callback on the main thread and stores the data that onClick and
     * FeedbackSpan check. It loads the icon even when there is no primary package, but fills the
     * text rows only when one exists.
     */
    private void showAppInfo(AppData data) {
        appData = data;
        AppViewUtils.loadAppIconDefault(this, data, iconView);
        PkgData pkg = appData.getPrimaryPkgData();
        if (pkg != null) {
            String appName = appData.getName();
            int nameLen = appName.length();
            // Longer names are cut to their first two thirds
            if (nameLen > 3) {
                // A 9-character name keeps (int)(9*2/3) = 6 characters plus the dots, while names
                // of three characters or fewer are shown whole.
                appName = appName.substring(0, (int) (nameLen * 2.0f / 3.0f)) + "......";
            }
            nameText.setText(getString(R.string.application_name, appName));
            versionText.setText(getString(R.string.application_version, pkg.getVersionName()));
            sizeText.setText(getString(R.string.application_size, SizeFormatter.formatSize(pkg.getSize())));
        }
    }

    public void setDownloadTarget(AppButton targetButton, AppActionHandler actionHandler) {
        appButton = targetButton;
        downloadController = actionHandler;
        // Paired with onDestroy, which sets it back to true, so the assistant stays off only while
        // this dialog exists.
        downloadController.setRecommendAssistant(false);
    }

    public void showSafely(FragmentManager fm) {
        // Any failure from show, such as one thrown after the host saved its state, is printed and
        // swallowed so the caller does not crash.
        try {
            super.show(fm, "third-party download");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.download_dialog_close:
                dismissAllowingStateLoss();
                break;
            case R.id.download_dialog_download:
                // The download runs only when the target was set and the fetched app has a primary
                // package. In every case the dialog then closes, allowing state loss.
                if (!(downloadController == null || appButton == null || appData == null || appData.getPrimaryPkgData() == null)) {
                    downloadController.onClick(appButton);
                }
                dismissAllowingStateLoss();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.ThirdPartyDownloadDialogTheme);
        dialogWidth = getResources().getDimensionPixelSize(R.dimen.third_party_dialog_width);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Only the two buttons end the dialog, because a touch outside it does not cancel it.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.third_party_download_dialog, container, false);
        titleText = root.findViewById(R.id.download_dialog_tips);
        iconView = root.findViewById(R.id.application_icon);
        closeButton = root.findViewById(R.id.download_dialog_close);
        nameText = root.findViewById(R.id.download_dialog_name);
        versionText = root.findViewById(R.id.download_dialog_version);
        sizeText = root.findViewById(R.id.download_dialog_size);
        detailText = root.findViewById(R.id.download_dialog_detail);
        linkText = root.findViewById(R.id.download_dialog_link2);
        confirmButton = root.findViewById(R.id.download_dialog_download);
        String allInfo = getResources().getString(R.string.download_dialog_detail);
        SpannableString ss = new SpannableString(allInfo);
        // The span covers a fixed character range, so the detail string must be at least 38
        // characters long, with the clickable words at that range.
        ss.setSpan(new FeedbackSpan(), 36, 38, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        linkText.setText(ss);
        // LinkMovementMethod delivers taps to the span, and the transparent highlight hides the
        // press colour.
        linkText.setMovementMethod(LinkMovementMethod.getInstance());
        linkText.setHighlightColor(Color.TRANSPARENT);
        closeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        Bundle bundle = getArguments();
        if (bundle != null) {
            int appId = bundle.getInt("app_id");
            // Results arrive on the main thread and the subscription ends at DESTROY_VIEW, so
            // showAppInfo never writes to views that were torn down. A null result leaves the rows
            // empty.
            StoreManager.getConfigInfo().getAppDataAsync(appId, null).observeOn(AndroidSchedulers.mainThread()).compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW)).subscribe(new ApiErrorObserver<AppData>() {
                public void handleAppData(AppData data) {
                    if (data != null) {
                        showAppInfo(data);
                    }
                }

                @Override
                public void onNext(AppData data) {
                    handleAppData(data);
                }
            });
        }
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (downloadController != null) {
            downloadController.setRecommendAssistant(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The dialog window is available here, so the width read in onCreate is applied, with the
        // height wrapping the content.
        getDialog().getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    class FeedbackSpan extends ClickableSpan {
        /**
         * Resolved when the span is built in onCreateView, while the fragment is attached.
         */
        int linkColor = getResources().getColor(R.color.theme_color_start);

        @Override
        public void onClick(View view) {
            // The feedback event is sent only once the fetched data has a name, while the click
            // itself is tracked regardless.
            if (appData != null && !(appData.getName() == null)) {
                InstallTracker.sendEvent("反馈海外游戏", ImmutableMap.of("应用名字", appData.getName()));
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // super keeps the default link styling, then the colour, background and shadow are
            // overridden.
            super.updateDrawState(ds);
            ds.setColor(linkColor);
            ds.bgColor = Color.TRANSPARENT;
            ds.clearShadowLayer();
        }
    }
}
