package fake.com.android.providers.downloads;

/**
 * Ends a download or chunk attempt with a DownloadsContract status code.
 */
public class StopRequestException extends Exception {
    private final int finalStatus;

    public StopRequestException(int finalStatus, String message) {
        super(message);
        this.finalStatus = finalStatus;
    }

    public StopRequestException(int finalStatus, Throwable cause) {
        super(cause != null ? cause.toString() : null, cause);
        this.finalStatus = finalStatus;
    }

    public int getFinalStatus() {
        return finalStatus;
    }
}
