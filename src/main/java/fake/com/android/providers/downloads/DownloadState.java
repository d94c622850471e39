package fake.com.android.providers.downloads;

/**
 * State of one download or chunk attempt while its thread runs.
 */
public class DownloadState {
    public String requestUri;
    public String mimeType;
    public String filename;
    public int visibility;
    public int destination;
    public int status;
    public long totalBytes;
    public boolean isChunk;
    public String etag;
    /** Bytes received; for a chunk counted from startOffset. */
    public long currentBytes;
    /** Chunk range in the file, both ends inclusive; an end below the start means open-ended. */
    public long startOffset;
    public long endOffset = -1;
    public boolean gotData;
    public boolean partialDownload;
    public long speed;
    public long speedSampleStart;
    public long speedSampleBytes;
    public long bytesNotified;
    public long lastNotifyTime;

    public DownloadState(String requestUri, String mimeType, String filename, int visibility, int destination, int status, long totalBytes, boolean isChunk) {
        this.requestUri = requestUri;
        this.mimeType = mimeType;
        this.filename = filename;
        this.visibility = visibility;
        this.destination = destination;
        this.status = status;
        this.totalBytes = totalBytes;
        this.isChunk = isChunk;
    }
}
