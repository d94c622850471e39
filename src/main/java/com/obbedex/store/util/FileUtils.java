/*
 * Collects static filesystem helpers. They total file sizes and delete directory trees
 * recursively, read an APK archive's package metadata into an ApkInfo through the application's
 * package manager, and serialize one object to or from a file. The size and delete helpers swallow
 * exceptions. The serialization pair passes IO and class errors to the caller after closing both
 * streams.
 */
package com.obbedex.store.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.obbedex.store.StoreManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import fake.com.android.providers.downloads.StreamCloser;

public abstract class FileUtils {
    /**
     * Plain holder filled by getApkFileInfo. Any instance it returns has a non-null icon, and
     * source carries whatever tag the caller passed, defaulting to 0.
     */
    public static class ApkInfo {
        public String filePath;
        public String label;
        public String packageName;
        public Drawable icon;
        public long versionCode;
        public String versionName;
        public int source = 0;

        @Override
        public String toString() {
            return filePath + " " + label + " " + packageName + " " + versionCode + " " + versionName;
        }
    }

    /**
     * Sums the byte lengths of every regular file under a directory by recursing into
     * subdirectories, or returns the length of a single file. A path that is neither gives 0. For
     * a directory holding a 10-byte file and a subfolder with a 5-byte file, the result is 15.
     */
    public static long getFileSize(File file) {
        long size = 0;
        try {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                // listFiles returns null on an I/O error or lack of access, so such a directory
                // contributes nothing to the total.
                if (files != null) {
                    for (File f : files) {
                        if (f.isFile()) {
                            size += f.length();
                        } else if (f.isDirectory()) {
                            size += getFileSize(f);
                        }
                    }
                }
            } else if (file.isFile()) {
                size += file.length();
            }
            return size;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Empties a directory but keeps the directory itself. Subdirectories go through
     * deleteRecursively, files are deleted directly, and failed deletions are ignored.
     */
    public static void deleteContents(File dir) {
        try {
            if (dir.isDirectory() && dir.exists()) {
                File[] files = dir.listFiles();
                if (files == null) {
                    return;
                }

                for (int i = 0; i < files.length; ++i) {
                    if (files[i].isDirectory()) {
                        deleteRecursively(files[i]);
                    } else {
                        files[i].delete();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works depth-first: children are removed before the directory itself, since File.delete fails
     * on a non-empty directory.
     */
    public static void deleteRecursively(File fileOrDirectory) {
        if (fileOrDirectory.exists()) {
            File[] files = fileOrDirectory.listFiles();
            if (files == null) {
                return;
            }

            for (int i = 0; i < files.length; ++i) {
                if (files[i].isDirectory()) {
                    deleteRecursively(files[i]);
                } else {
                    files[i].delete();
                }
            }
        }
        fileOrDirectory.delete();
    }

    /**
     * Parses the archive at filePath and returns its package name, version, label and icon.
     * Returns null when the archive cannot be parsed or no icon can be found.
     */
    public static ApkInfo getApkFileInfo(String filePath, int source) {
        Context context = StoreManager.getApplication();
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(filePath, 65536);
        if (info == null) {
            Log.d("getApkFileInfo", "getPackageArchiveInfo null " + filePath);
            return null;
        }
        ApplicationInfo applicationInfo = info.applicationInfo;
        // Pointing both source paths at the archive lets the package manager load the label and
        // icon resources from the uninstalled file.
        applicationInfo.sourceDir = filePath;
        applicationInfo.publicSourceDir = filePath;
        ApkInfo ret = new ApkInfo();
        ret.filePath = filePath;
        ret.packageName = info.packageName;
        ret.versionCode = info.versionCode;
        ret.label = (String) pm.getApplicationLabel(applicationInfo);
        ret.icon = pm.getApplicationIcon(applicationInfo);
        ret.versionName = info.versionName;
        ret.source = source;
        // Falls back to the platform's default app icon when the archive provides none.
        if (ret.icon == null) {
            ret.icon = context.getResources().getDrawable(android.R.drawable.sym_def_app_icon);
        }
        if (ret.icon == null) {
            Log.d("getApkFileInfo", "getDrawable null " + filePath);
            return null;
        }
        return ret;
    }

    /**
     * Deserializes one object from the file. IOException or ClassNotFoundException reaches the
     * caller, and the finally block closes both streams either way.
     */
    public static Serializable readObjectFromFile(File file) throws IOException, ClassNotFoundException {
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            // The Sentry factory wraps the raw stream so its reads are instrumented, and the
            // ObjectInputStream reads through that wrapper.
            fis = io.sentry.instrumentation.file.SentryFileInputStream.Factory.create(new FileInputStream(file), file);
            ois = new ObjectInputStream(fis);
            return (Serializable) ois.readObject();
        } finally {
            // The object stream is closed before the file stream it wraps.
            StreamCloser.close(ois);
            StreamCloser.close(fis);
        }
    }

    public static void writeObjectToFile(File file, Serializable object) throws IOException {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            // Opening the output stream replaces any previous contents of the file.
            fos = io.sentry.instrumentation.file.SentryFileOutputStream.Factory.create(new FileOutputStream(file), file);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(object);
        } finally {
            // Closing the object stream first flushes its buffered bytes into the file stream
            // before that stream is closed.
            StreamCloser.close(oos);
            StreamCloser.close(fos);
        }
    }
}
