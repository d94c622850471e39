package multiprocess;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Message;

import java.util.List;

/**
 * The tracker keeps its queue and session in the app's main process only. Messages that reach
 * the tracker in another process of the app (a ":service" process, say) are dropped there.
 */
public final class MultiProcessManager {
    private static final MultiProcessManager instance = new MultiProcessManager();
    private Boolean mainProcess;

    private MultiProcessManager() {
    }

    public static MultiProcessManager getInstance() {
        return instance;
    }

    public synchronized boolean isMainProcess(Context context) {
        if (mainProcess == null) {
            String name = processName(context);
            mainProcess = name == null || name.equals(context.getPackageName());
        }
        return mainProcess;
    }

    /**
     * True when the message was taken care of here, i.e. this is not the main process and the
     * message is dropped.
     */
    public boolean handleInSubProcess(Context context, Message message) {
        return !isMainProcess(context);
    }

    private static String processName(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return android.app.Application.getProcessName();
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return null;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            int pid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }
}
