package fake.com.android.providers.downloads;

/**
 * The final status of one download attempt: a DownloadsContract status code and its message.
 */
public class DownloadStatus {
    public int code;
    public String message;
}
