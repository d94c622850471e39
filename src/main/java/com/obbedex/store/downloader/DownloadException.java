package com.obbedex.store.downloader;

/**
 * A failed download of the old downloader, handed to Cache.onDownloadError.
 */
public class DownloadException extends Exception {

    public DownloadException(String message) {
        super(message);
    }
}
