// Stand-in for the push service SDK (not served, no push server here): keeps the device id the
// app binds so a push channel could be registered for it, and whether downloads should carry the
// uuid header (store_network_custom_config); nothing is sent anywhere.
package push;

public class PushManager {
    private static volatile String boundDevice;
    private static volatile boolean takeUuidHeaderWhenDownload;

    public static void bindDevice(String deviceUuid) {
        boundDevice = deviceUuid;
    }

    public static void setTakeUuidHeaderWhenDownload(boolean take) {
        takeUuidHeaderWhenDownload = take;
    }
}
