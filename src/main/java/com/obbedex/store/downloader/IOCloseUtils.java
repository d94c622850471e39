package com.obbedex.store.downloader;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closes streams of the download and QR-code requests; a null stream is skipped.
 */
public class IOCloseUtils {
    public static void closeQuietly(Closeable closeable) throws IOException {
        if (closeable != null) {
            closeable.close();
        }
    }
}
