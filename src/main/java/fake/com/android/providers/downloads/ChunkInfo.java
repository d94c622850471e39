package fake.com.android.providers.downloads;

/**
 * One row of the chunks table: a byte range of a download (both ends inclusive) and how many of
 * its bytes are in the file.
 */
public class ChunkInfo {
    public long id;
    public long downloadId;
    public long startOffset;
    public long endOffset;
    public long currentBytes;
    public int visibility;
    public int destination;
    public int status = DownloadsContract.STATUS_PENDING;
}
