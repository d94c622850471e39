package analytics.internal;

import java.net.URI;

/**
 * Where the tracker sends its data. The DA server sits on the same host as the store API: the
 * address comes from the base-URL setting "store.api.url" (ApiUrls), with the path "da/upload"
 * for events and "da/abtest" for experiment lists. With no setting the address is empty and the
 * tracker keeps its events queued instead of sending them.
 */
public final class AppConfig {
    public static final String ABTEST = "abtest";
    public static final String ABTEST_VISUAL = "abtest_visual";
    public static final String VISUAL = "visual";

    private static final String BASE_URL_PROPERTY = "store.api.url";
    private static final AppConfig instance = new AppConfig();
    private static volatile boolean abTestEnabled = false;

    private AppConfig() {
    }

    public static AppConfig getInstance() {
        return instance;
    }

    /**
     * DataTracker.enableAbTest: A/B lookups (getValue) and experiment fetches run only while on.
     */
    public static void setAbTestEnabled(boolean enabled) {
        abTestEnabled = enabled;
        com.netease.mobidroid.TrackerConfig.getInstance().setPopupEnabled(enabled);
    }

    public boolean isAbTestEnabled() {
        return abTestEnabled;
    }

    /**
     * "scheme://host[:port]/" of the base-URL setting, or "" when it is not set or not a URL.
     */
    private static String serverRoot() {
        String base = System.getProperty(BASE_URL_PROPERTY, "");
        if (base.isEmpty()) {
            return "";
        }
        try {
            URI uri = URI.create(base);
            if (uri.getScheme() == null || uri.getHost() == null) {
                return "";
            }
            return uri.getScheme() + "://" + uri.getHost() + (uri.getPort() != -1 ? ":" + uri.getPort() : "") + "/";
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    public String getUploadUrl() {
        String root = serverRoot();
        return root.isEmpty() ? "" : root + "da/upload";
    }

    /**
     * The visual A/B editor's websocket for a session path ("abtest_visual/<token>"): ws on the same host, "da/editor/"
     * + path; "" when the base URL is not set.
     */
    public String getEditorUrl(String path) {
        String root = serverRoot();
        return root.isEmpty() ? "" : root.replaceFirst("^http", "ws") + "da/editor/" + path;
    }

    public String getExperimentUrl() {
        String root = serverRoot();
        return root.isEmpty() ? "" : root + "da/abtest";
    }
}
