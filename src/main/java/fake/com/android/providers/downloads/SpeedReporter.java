package fake.com.android.providers.downloads;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Latest speed (bytes per second) measured for each download id; the chunks of one download add
 * up to the download's speed.
 */
public final class SpeedReporter {
    private static final ConcurrentHashMap<Long, Long> speeds = new ConcurrentHashMap<>();

    private SpeedReporter() {
    }

    public static void report(long downloadId, long speed) {
        speeds.put(downloadId, speed);
    }

    public static long getSpeed(long downloadId) {
        Long speed = speeds.get(downloadId);
        return speed == null ? 0L : speed;
    }

    public static void clear(long downloadId) {
        speeds.remove(downloadId);
    }
}
