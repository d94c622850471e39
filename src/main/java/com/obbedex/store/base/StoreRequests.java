/*
 * Static helpers that each take a StoreApi plus paging, ranking, filter or id arguments. Every one
 * returns null without using the api or its other arguments, so callers receive no Observable and
 * must check for null before subscribing.
 */
package com.obbedex.store.base;

import io.reactivex.Observable;

public abstract class StoreRequests {
    public static Observable createPageRequest(StoreApi api, int pageIndex, String filter, boolean reset) {
        return null;
    }

    public static Observable createSearchRequest(StoreApi api, int page, String query) {
        return null;
    }

    public static Observable createRankRequest(StoreApi api, int rankType, int filterId, int sortType) {
        return null;
    }

    public static Observable createHotSearchRequest(StoreApi api) {
        return null;
    }

    public static Observable createTopBarRequest(StoreApi api) {
        return null;
    }

    public static Observable createBannerRequest(StoreApi api) {
        return null;
    }

    public static Observable createWelfareRequest(StoreApi api) {
        return null;
    }

    public static Observable createRecommendRequest(StoreApi api, int groupId, int page, int size) {
        return null;
    }

    public static Observable createCookieRequest(StoreApi api) {
        return null;
    }
}
