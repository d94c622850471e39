package fake.com.android.providers.downloads;

import java.io.Closeable;

/**
 * Closes a stream or file and ignores a failure to close; null is allowed.
 */
public final class StreamCloser {
    private StreamCloser() {
    }

    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }
}
