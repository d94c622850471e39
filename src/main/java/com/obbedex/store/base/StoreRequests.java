package com.obbedex.store.base;

/**
 * Abstract and holding only static methods, so it is used without creating instances.
 */
public abstract class StoreRequests {
    public static y1.h_2 createPageRequest(StoreApi api, int pageIndex, String filter, boolean reset) {
        return null;
    }

    public static y1.h_2 createSearchRequest(StoreApi api, int page, String query) {
        return null;
    }

    public static y1.h_2 createRankRequest(StoreApi api, int rankType, int filterId, int sortType) {
        return null;
    }

    public static y1.h_2 createHotSearchRequest(StoreApi api) {
        return null;
    }

    public static y1.h_2 createTopBarRequest(StoreApi api) {
        return null;
    }

    public static y1.h_2 createBannerRequest(StoreApi api) {
        return null;
    }

    public static y1.h_2 createWelfareRequest(StoreApi api) {
        return null;
    }

    public static y1.h_2 createRecommendRequest(StoreApi api, int groupId, int page, int size) {
        return null;
    }

    public static y1.h_2 createCookieRequest(StoreApi api) {
        return null;
    }
}
