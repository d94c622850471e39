package com.obbedex.store.downloader;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closes the streams of the QR-code request (ViewQrCodeDialog).
 */
public class IOCloseUtils {
    public static void closeQuietly(Closeable closeable) throws IOException {
        closeable.close();
    }
}
