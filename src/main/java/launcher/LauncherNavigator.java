package launcher;

import android.content.Context;
import android.content.Intent;

/**
 * Brings the emulator's launcher (com.obbedex.launcher) to the front.
 */
public abstract class LauncherNavigator {
    public static final String LAUNCHER_PACKAGE = "com.obbedex.launcher";

    public static void showLauncher(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setPackage(LAUNCHER_PACKAGE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            // No launcher package on this device: the current screen stays.
            e.printStackTrace();
        }
    }
}
