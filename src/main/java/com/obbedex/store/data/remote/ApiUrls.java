package com.obbedex.store.data.remote;

public class ApiUrls {
    private final String storeUrl;
    private final String portalUrl;

    private ApiUrls(String storeUrl, String portalUrl) {
        this.storeUrl = storeUrl;
        this.portalUrl = portalUrl;
    }

    public String getPortalUrl() {
        return portalUrl;
    }

    public String getStoreUrl() {
        return storeUrl;
    }

    /**
     * Both base URLs end with a slash, so relative endpoint paths can be appended directly.
     */
    public static ApiUrls createDefault() {
        return new ApiUrls(
                "https://store-api.example/api/",
                "https://portal.example/api/"
        );
    }
}
