package com.obbedex.store.data.remote;

public class ApiUrls {
    /**
     * Java system properties that point the app at other hosts (a local stand-in server, say). When
     * one is unset, the URL or host written in the code is used. URLs given this way must end with
     * a slash, like the defaults.
     */
    public static final String STORE_API_URL_PROPERTY = "store.api.url";
    public static final String STORE_ADMIN_URL_PROPERTY = "store.admin.url";
    public static final String PLAYER_HOST_PROPERTY = "store.player.host";

    private final String storeUrl;
    private final String portalUrl;
    private final String adminUrl;

    private ApiUrls(String storeUrl, String portalUrl, String adminUrl) {
        this.storeUrl = storeUrl;
        this.portalUrl = portalUrl;
        this.adminUrl = adminUrl;
    }

    public String getPortalUrl() {
        return portalUrl;
    }

    public String getStoreUrl() {
        return storeUrl;
    }

    /**
     * Base of the toolbox config endpoints (AdminApi); the same host StoreConfigManager reads its
     * config from.
     */
    public String getAdminUrl() {
        return adminUrl;
    }

    /**
     * All base URLs end with a slash, so relative endpoint paths can be appended directly.
     */
    public static ApiUrls createDefault() {
        return new ApiUrls(
                System.getProperty(STORE_API_URL_PROPERTY, "https://store-api.example/api/"),
                "https://portal.example/api/",
                System.getProperty(STORE_ADMIN_URL_PROPERTY, "https://store.example/api/")
        );
    }
}
