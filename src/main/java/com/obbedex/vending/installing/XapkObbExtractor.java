/*
 * Splits an archive holding one .apk and one or two .obb entries. The APK is copied into a fixed
 * shared directory under /data, and each OBB goes into external storage at its entry path. The
 * constructor rejects archives that lack an APK or an OBB, or that hold more than two OBBs. Both
 * extract methods write through timestamped .tmp names, rename the result, and record the final
 * file in extractedFiles. close releases the ZipFile and must come after the extractions.
 */
package com.obbedex.vending.installing;

import android.os.Environment;
import android.text.TextUtils;

import io.sentry.instrumentation.file.SentryFileOutputStream;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

class XapkObbExtractor {

    private ZipFile zipFile;
    private ZipEntry obbEntry;
    /**
     * Filled only when a second .obb appears; it stays null for single-OBB archives.
     */
    private ZipEntry secondObbEntry;
    /**
     * When several .apk entries exist, the last one scanned is kept.
     */
    private ZipEntry apkEntry;
    private final ArrayList extractedFiles = new ArrayList();
    /**
     * Read once when the class loads, so all instances write OBBs under the same root.
     */
    private static final File externalDir = Environment.getExternalStorageDirectory();

    XapkObbExtractor(String xApkPath) throws IOException {
        zipFile = new ZipFile(xApkPath);
        ZipEntry zipEntry;
        String zipEntryName;
        Enumeration enumeration = zipFile.entries();
        while (enumeration.hasMoreElements()){
            zipEntry = (ZipEntry)enumeration.nextElement();
            if(zipEntry == null){
                continue;
            }
            zipEntryName = zipEntry.getName();
            if(TextUtils.isEmpty(zipEntryName)){
                continue;
            }
            if(zipEntryName.toUpperCase().endsWith(".APK")) {
                apkEntry = zipEntry;
            }
            else if(zipEntryName.toUpperCase().endsWith(".OBB")){
                if(obbEntry==null){
                    obbEntry = zipEntry;
                }
                else if(secondObbEntry==null){
                    secondObbEntry = zipEntry;
                }
                else{
                    // A third .obb closes the archive before throwing, so the file handle is
                    // released.
                    zipFile.close();
                    throw new IOException("there are more than tow obb files in xApk !!");
                }
            }
        }
        if(apkEntry==null || obbEntry==null){
            zipFile.close();
            throw new IOException("trying to parse the bad xApk file !!");
        }
    }

    /**
     * Drops everything from the last dot on, so game.apk gives game. Null or empty input gives an
     * empty string, and a name without a dot is returned as is.
     */
    private String stripExtension(String filename) {
        if (TextUtils.isEmpty(filename)) {
            return "";
        }
        int index = filename.lastIndexOf(".");
        if (index < 0) {
            return filename;
        }
        return filename.substring(0, index);
    }

    private static File resolveEntry(File baseDir, String entryName) throws IOException {
        File target = new File(baseDir, entryName);
        String basePath = baseDir.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath += File.separator;
        }
        // The separator appended above stops /root/a from matching a sibling /root/ab. Any entry
        // that escapes baseDir throws IOException.
        if (!target.getCanonicalPath().startsWith(basePath)) {
            throw new IOException("zip entry " + entryName + " is outside of " + baseDir);
        }
        return target;
    }

    void close() throws IOException {
        zipFile.close();
    }

    File extractApk() throws IOException {
        String apkName = stripExtension(apkEntry.getName());
        long ts = System.currentTimeMillis();
        // The millisecond timestamp gives each run a distinct name: game.apk becomes game<ts>.tmp
        // and later game<ts>.apk.
        String tmpApkName = apkName+ts+".tmp";
        File xapksDir = new File("/data/mumu_store_apps/xapks/");
        if(!xapksDir.exists()){
            // the directory must be accessible to every user
            try{
                xapksDir.mkdirs();
                // The directory is made readable by all users but writable only by its owner. A
                // SecurityException is printed and extraction still goes on.
                xapksDir.setReadable(true, false);
                xapksDir.setWritable(true, true);
            }catch(SecurityException e){
                e.printStackTrace();
            }
        }
        // An entry name with folders, such as apks/game.apk, lands in a matching subfolder, which
        // is created next.
        File tmpApkPath = resolveEntry(xapksDir,tmpApkName);
        File parent = tmpApkPath.getParentFile();
        if(!parent.exists() && !parent.mkdirs()){
            throw new IOException("create parent path for apk file failed !!");
        }
        byte[] buffer = new byte[128*1024];
        InputStream inputStream = zipFile.getInputStream(apkEntry);
        FileOutputStream fos = null;
        try {
            fos = SentryFileOutputStream.Factory.create(new FileOutputStream(tmpApkPath), tmpApkPath);
            int length = -1;
            while((length = inputStream.read(buffer)) != -1){
                fos.write(buffer,0,length);
            }
        } finally {
            try {
                inputStream.close();
            } finally {
                if (fos != null) {
                    fos.close();
                }
            }
        }
        String apkNameSuffix = apkName+ts+".apk";
        File apkPath = resolveEntry(new File("/data/mumu_store_apps/xapks/"),apkNameSuffix);
        if(!tmpApkPath.renameTo(apkPath)){
            throw new IOException("rename the apk file failed !!");
        }
        synchronized(extractedFiles){
            extractedFiles.add(apkPath);
        }
        return apkPath;
    }

    void extractObbs() throws IOException {
        ArrayList entries = new ArrayList();
        entries.add(obbEntry);
        entries.add(secondObbEntry);
        for(Iterator it=entries.iterator(); it.hasNext();){
            ZipEntry entry = (ZipEntry)it.next();
            if(entry==null){
                continue;
            }
            String tmpObbName = stripExtension(entry.getName())
                    + System.currentTimeMillis() + ".tmp";
            File tmpObbPath = resolveEntry(externalDir,tmpObbName);
            File parent = tmpObbPath.getParentFile();
            if(!parent.exists() && !parent.mkdirs()){
                throw new IOException("create parent path for obb file failed !!");
            }
            byte[] buffer = new byte[128*1024];
            InputStream inputStream = zipFile.getInputStream(entry);
            FileOutputStream fos = null;
            try {
                fos = SentryFileOutputStream.Factory.create(new FileOutputStream(tmpObbPath), tmpObbPath);
                int length = -1;
                while((length = inputStream.read(buffer)) != -1){
                    fos.write(buffer,0,length);
                }
            } finally {
                try {
                    inputStream.close();
                } finally {
                    if (fos != null) {
                        fos.close();
                    }
                }
            }
            // Unlike the APK, the OBB keeps its entry name unchanged, with no timestamp.
            File obbPath = resolveEntry(externalDir,entry.getName());
            if(!tmpObbPath.renameTo(obbPath)){
                throw new IOException("rename the obb file failed !!");
            }
            synchronized(extractedFiles){
                extractedFiles.add(obbPath);
            }
        }
    }
}
