package fake.com.android.providers.downloads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Clock and network state as the download threads see them.
 */
public class SystemInfo {
    private final Context context;

    public SystemInfo(Context context) {
        this.context = context.getApplicationContext();
    }

    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        // No connectivity service at all is treated as connected, so a download is still tried.
        return cm == null || (info != null && info.isConnected());
    }
}
