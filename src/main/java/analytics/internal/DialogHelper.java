/*
 * Static helpers that show AlertDialogs during the tracker's visual debug sessions. Each first
 * checks that the activity is non-null and not finishing and silently does nothing otherwise. The
 * permission dialog finishes the activity whichever button is pressed.
 */
package analytics.internal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import org.json.JSONObject;

/**
 * The plain dialogs of the tracker's debug sessions.
 */
public final class DialogHelper {

    private DialogHelper() {
    }

    private static boolean usable(Activity activity) {
        return activity != null && !activity.isFinishing();
    }

    /**
     * The editor connection was lost.
     */
    public static void showConnectFailedDialog(Activity activity) {
        if (!usable(activity)) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("连接已断开")
                .setMessage("与可视化编辑器的连接已断开，请重新扫码连接。")
                .setPositiveButton("确定", null)
                .show();
    }

    /**
     * The experiment version of the running test changed; json carries the new version.
     */
    public static void showVersionSwitchDialog(Activity activity, JSONObject json) {
        if (!usable(activity)) {
            return;
        }
        // Prefers versionName, then versionId, then "". For example {"versionId":"v2"} shows the
        // message ending in v2, while {} or a null json shows the generic message.
        String version = json != null ? json.optString("versionName", json.optString("versionId", "")) : "";
        new AlertDialog.Builder(activity)
                .setTitle("试验版本已切换")
                .setMessage(version.isEmpty() ? "当前页面已切换到新的试验版本。" : "当前页面已切换到试验版本：" + version)
                .setPositiveButton("确定", null)
                .show();
    }

    /**
     * Screen sharing needs the overlay permission; opens its settings page.
     */
    public static void showPermissionDialog(final Activity activity) {
        if (!usable(activity)) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("需要悬浮窗权限")
                .setMessage("可视化调试需要在其他应用上层显示，请在设置中允许。")
                .setPositiveButton("去设置", (dialog, which) -> {
                    // The overlay-permission settings action exists from API 23; below that no
                    // page opens but the activity is still finished.
                    if (Build.VERSION.SDK_INT >= 23) {
                        activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + activity.getPackageName())));
                    }
                    // finish runs right after startActivity, so returning from settings does not
                    // come back to this activity.
                    activity.finish();
                })
                .setNegativeButton("取消", (dialog, which) -> activity.finish())
                .show();
    }
}
