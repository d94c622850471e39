/*
 * Builds and posts the download service's single notification. The constructor creates the
 * notification channel before any notification is built. build gives a notification that can be
 * passed to a foreground service. update re-posts under the same id, so each call replaces the
 * last one.
 */
package fake.com.android.providers.downloads;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/**
 * The download service's notification: how many downloads run and their speed.
 */
public class DownloadNotifier {
    /**
     * One fixed id for all updates, so there is never more than one notification.
     */
    public static final int NOTIFICATION_ID = 0x646c;
    private static final String CHANNEL_ID = "store-download-service";
    private final Context context;

    public DownloadNotifier(Context context) {
        this.context = context.getApplicationContext();
        // Channels exist only from Android 8.0. Low importance posts without sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "下载", NotificationManager.IMPORTANCE_LOW));
        }
    }

    public Notification build(int running, long speed) {
        // Speed is bytes per second, shown in whole KB by integer division; for example, 2 running
        // at 1536 shows "1 KB/s". With 0 running, the idle text is shown instead.
        String text = running > 0 ? running + " 个任务下载中 " + (speed / 1024) + " KB/s" : "下载服务";
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle("应用下载")
                .setContentText(text)
                .setOngoing(running > 0)
                .build();
    }

    public void update(int running, long speed) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Builds a new notification on every call. Because the id is the same, it replaces the
        // shown one.
        nm.notify(NOTIFICATION_ID, build(running, speed));
    }
}
