/*
 * Shows a full-screen, title-less guide dialog built from a RecommendResult. The constructor
 * copies the target URL, package name, guide title and body, and onCreate inflates the layout and
 * binds them. Each of the three buttons dismisses the dialog and records the click. Confirm also
 * opens the target in a PC browser and sends a confirm event, while continue broadcasts an
 * operate-app action with the package name and sends a continue event. The three report methods
 * send the same two-field map under different event names.
 */
package engine.dialog;

import app.install.track.InstallTracker;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obbedex.store.R;
import com.obbedex.store.base.AppDetailNavigator;
import com.obbedex.store.data.RecommendResult;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.HashMap;
import java.util.Map;

public class EngineGuideDialog extends Dialog implements View.OnClickListener {
    private String appName;
    private String packageName;
    private String target;
    private String title;
    private String subtitle;

    public EngineGuideDialog(Context context, RecommendResult data, String name) {
        super(context);
        // requestWindowFeature only works before content is set, so calling it in the constructor,
        // ahead of the setContentView in onCreate, keeps the title bar off.
        disableTitle();
        target = data.getUrl();
        packageName = data.getPkgName();
        appName = name;
        title = data.getGuideTitle();
        subtitle = data.getGuideContent();
    }

    private void disableTitle() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public void onClick(View view) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    private void initView() {
        Context context = getContext();
        buildContentView(context, LayoutInflater.from(context));
    }

    // Back is ignored so the dialog can only be left through its buttons.
    public void onBackPressed() {
    }

    private void onConfirmClick(Context context, View view) {
        dismiss();
        // The dialog is dismissed before navigating, and the confirm event is reported afterwards.
        AppDetailNavigator.openInPcBrowser(context, target.toString());
        reportConfirm();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    private void onContinueClick(Context context, View view) {
        // The broadcast goes through LocalBroadcastManager, so only receivers registered in this
        // process for this action receive it; the pkg extra names the app to operate on.
        Intent i = new Intent("com.obbedex.action.OPERATE_APP");
        i.setPackage("com.obbedex.store");
        i.putExtra("pkg", packageName);
        LocalBroadcastManager.getInstance(context).sendBroadcast(i);
        dismiss();
        reportContinue();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    private void onCloseClick(View view) {
        dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    public void reportConfirm() {
        // Capacity 2 matches the two keys; a null name or package is stored as a null value.
        Map<String, String> map = new HashMap(2);
        map.put("app_name", appName);
        map.put("app_package", packageName);
        InstallTracker.sendEvent("EngineDownloadGuideConfirm", map);
    }

    public void reportContinue() {
        Map<String, String> map = new HashMap(2);
        map.put("app_name", appName);
        map.put("app_package", packageName);
        InstallTracker.sendEvent("EngineDownloadGuideContinue", map);
    }

    public void reportShow() {
        Map<String, String> map = new HashMap(2);
        map.put("app_name", appName);
        map.put("app_package", packageName);
        InstallTracker.sendEvent("EngineDownloadGuideShow", map);
    }

    private void buildContentView(Context context, LayoutInflater inflater) {
        // Inflated with a null parent, so the root layout params from the XML are not applied; the
        // window size is set in onCreate instead.
        View view = inflater.inflate(R.layout.dialog_style_guide_engine_download, null);
        TextView btn = view.findViewById(R.id.tv_confirm);
        TextView titleView = view.findViewById(R.id.tv_title);
        TextView subtitleView = view.findViewById(R.id.tv_subtitle);
        titleView.setText(title);
        subtitleView.setText(subtitle);
        btn.setOnClickListener(v -> onConfirmClick(context, v));
        TextView btnContinue = view.findViewById(R.id.tv_continue);
        btnContinue.setOnClickListener(v -> onContinueClick(context, v));
        view.findViewById(R.id.iv_close).setOnClickListener(v -> onCloseClick(v));
        setContentView(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view is installed first. The window is then stretched to fill the screen and
        // given a fully transparent color (ARGB 0), so only the layout's own background shows.
        initView();
        Window window = getWindow();
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            window.setBackgroundDrawable(new ColorDrawable(0));
        }
    }
}
