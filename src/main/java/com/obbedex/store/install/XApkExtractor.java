/*
 * Opens an xApk zip and checks its layout: exactly one APK entry to use and one or two OBB
 * entries. Any other layout is rejected after closing the zip. extractApk then copies the APK
 * entry into a fixed directory. The copy is written under a .tmp name and then renamed to a
 * timestamped .apk name. Each produced file is recorded in outputFiles. The zip stays open between
 * the constructor and extractApk, so close must be called afterwards.
 */
package com.obbedex.store.install;

import android.os.Environment;
import android.text.TextUtils;

import io.sentry.instrumentation.file.SentryFileOutputStream;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class XApkExtractor {
    private static final File externalStorageDir = Environment.getExternalStorageDirectory();
    private ZipEntry apkEntry;
    private ZipEntry obbEntry;
    private final ArrayList outputFiles = new ArrayList();
    private ZipEntry secondObbEntry;
    private ZipFile zipFile;

    public XApkExtractor(String path) throws IOException {
        this.zipFile = new ZipFile(path);
        Enumeration<? extends ZipEntry> entries = this.zipFile.entries();
        while (entries.hasMoreElements()) {
            ZipEntry zipEntry = entries.nextElement();
            if (zipEntry != null) {
                String name = zipEntry.getName();
                if (!TextUtils.isEmpty(name)) {
                    // Extensions match case-insensitively; if several APK entries exist, the last
                    // one enumerated wins.
                    if (name.toUpperCase().endsWith(".APK")) {
                        this.apkEntry = zipEntry;
                    } else if (name.toUpperCase().endsWith(".OBB")) {
                        // OBB entries fill the first then the second slot in enumeration order; a
                        // third one closes the zip and throws.
                        if (this.obbEntry == null) {
                            this.obbEntry = zipEntry;
                        } else if (this.secondObbEntry == null) {
                            this.secondObbEntry = zipEntry;
                        } else {
                            this.zipFile.close();
                            throw new IOException("there are more than tow obb files in xApk !!");
                        }
                    }
                }
            }
        }
        // At least one APK and one OBB are required, e.g. an archive holding only "game.apk" is
        // rejected here.
        if (this.apkEntry == null || this.obbEntry == null) {
            this.zipFile.close();
            throw new IOException("trying to parse the bad xApk file !!");
        }
    }

    /**
     * Removes the text from the last dot on, e.g. "sub/app.v2.apk" becomes "sub/app.v2"; a name
     * without a dot is returned unchanged and an empty one as "".
     */
    private String stripExtension(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }
        int dotIndex = fileName.lastIndexOf(".");
        if (dotIndex < 0) {
            return fileName;
        }
        return fileName.substring(0, dotIndex);
    }

    public void close() throws IOException {
        this.zipFile.close();
    }

    /**
     * Canonical paths resolve ".." and symlinks, so an entry name like "../x.apk" lands outside
     * dir and is rejected; appending the separator stops a sibling such as "xapks2" from passing
     * the prefix check.
     */
    private static void ensureInsideDir(File dir, File file) throws IOException {
        String basePath = dir.getCanonicalPath() + File.separator;
        if (!file.getCanonicalPath().startsWith(basePath)) {
            throw new IOException("apk entry path is outside the target directory !!");
        }
    }

    public File extractApk() throws IOException {
        String name = this.apkEntry.getName();
        // Entry names can contain directories, so the output may land in a subfolder, which is why
        // the parent is created below.
        String baseName = stripExtension(name);
        long currentTimeMillis = System.currentTimeMillis();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(baseName);
        stringBuilder.append(currentTimeMillis);
        // Example: entry "app.apk" at time 1000 gives "app1000.tmp", later renamed to
        // "app1000.apk"; the shared timestamp keeps both names paired.
        stringBuilder.append(".tmp");
        String tmpFileName = stringBuilder.toString();
        File cacheDir = new File("/data/mumu_store_apps/xapks/");
        if (!cacheDir.exists()) {
            try {
                cacheDir.mkdirs();
                // World-readable but writable only by the owner; a SecurityException is only
                // printed, so a missing directory surfaces later as an IOException when writing.
                cacheDir.setReadable(true, false);
                cacheDir.setWritable(true, true);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        File tmpFile = new File(cacheDir, tmpFileName);
        ensureInsideDir(cacheDir, tmpFile);

        File tmpFileParent = tmpFile.getParentFile();
        if (!tmpFileParent.exists()) {
            if (!tmpFileParent.mkdirs()) {
                throw new IOException("create parent path for apk file failed !!");
            }
        }
        // 128 KiB copy buffer; the entry is streamed in chunks rather than loaded whole.
        byte[] buffer = new byte[131072];
        InputStream inputStream = this.zipFile.getInputStream(this.apkEntry);
        FileOutputStream outputStream = null;
        try {
            // The output stream is wrapped by Sentry's file instrumentation so the write is
            // recorded as a file operation.
            outputStream = SentryFileOutputStream.Factory.create(new FileOutputStream(tmpFile), tmpFile);
            while (true) {
                int read = inputStream.read(buffer);
                if (read != -1) {
                    outputStream.write(buffer, 0, read);
                } else {
                    // Both streams are closed before renaming so the data is flushed; the finally
                    // block still closes them if the copy throws partway.
                    inputStream.close();
                    outputStream.close();
                    StringBuilder apkNameBuilder = new StringBuilder();
                    apkNameBuilder.append(baseName);
                    apkNameBuilder.append(currentTimeMillis);
                    apkNameBuilder.append(".apk");
                    File apkFile = new File("/data/mumu_store_apps/xapks/", apkNameBuilder.toString());
                    ensureInsideDir(cacheDir, apkFile);
                    // The .apk name appears only once the copy is complete; if the rename fails
                    // the .tmp file is left behind and an IOException is thrown.
                    if (tmpFile.renameTo(apkFile)) {
                        // Access to the list of produced files is synchronized on the list itself.
                        synchronized (this.outputFiles) {
                            this.outputFiles.add(apkFile);
                        }
                        return apkFile;
                    }
                    throw new IOException("rename the apk file failed !!");
                }
            }
        } finally {
            try {
                inputStream.close();
            } finally {
                if (outputStream != null) {
                    outputStream.close();
                }
            }
        }
    }
}
