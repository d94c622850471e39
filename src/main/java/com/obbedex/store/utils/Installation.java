/*
 * Gives the app an identifier per installation. A random UUID is written once to a file in
 * internal storage, read back on the first call, and cached in memory. If the file cannot be
 * created or read, a fixed fallback id is cached instead, so the method always returns a non-null
 * string and does not retry.
 */
package com.obbedex.store.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public class Installation {
    private static String sID = null;
    private static final String INSTALLATION = "MUMU_STORE_INSTALLATION";

    public synchronized static String getInstallationId(Context context) {
        if (sID == null)  {
            File installation = new File(context.getFilesDir(), INSTALLATION);
            try {
                if (!installation.exists())
                    writeIdFile(installation);
                sID = readIdFile(installation);
            } catch (Exception e) {
                sID = "mumu-id";
            }
        }

        return sID == null ? "mumu-id" : sID;
    }

    private static String readIdFile(File installation) throws IOException {
        RandomAccessFile f = new RandomAccessFile(installation, "r");
        // Reads the whole file, which holds only the 36-character UUID string.
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();
        return new String(bytes);
    }

    private static void writeIdFile(File installation) throws IOException {
        FileOutputStream out = new FileOutputStream(installation);
        String id = UUID.randomUUID().toString();
        out.write(id.getBytes());
        out.close();
    }
}
