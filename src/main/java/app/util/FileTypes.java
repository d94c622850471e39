package app.util;

import java.io.File;
import java.util.Locale;

/**
 * Package file types by file name: a plain APK, or an XAPK archive (APK plus OBB data or split
 * APKs and a manifest.json).
 */
public abstract class FileTypes {

    public static boolean isApk(File file) {
        return file != null && file.isFile() && file.getName().toLowerCase(Locale.ROOT).endsWith(".apk");
    }

    public static boolean isXapk(File file) {
        return file != null && file.isFile() && file.getName().toLowerCase(Locale.ROOT).endsWith(".xapk");
    }
}
