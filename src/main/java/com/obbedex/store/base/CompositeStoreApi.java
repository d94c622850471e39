package com.obbedex.store.base;

import android.content.ContentValues;

import com.obbedex.store.data.AppData;
import com.obbedex.store.data.PkgData;
import com.squareup.sqlbrite3.a_2;

import java.util.List;

import y1.j_2;

/**
 * Splits StoreApi between two delegates. Record writes, package removal and clearing, the database
 * handle and local-app reads go to primary. Lists, search, reports, coupons and account data go to
 * secondary. Both delegates must be non-null, or the first call routed to a null one throws.
 */
public class CompositeStoreApi implements StoreApi {

    /**
     * Package-private and not final. Every call reads the field anew, so replacing a delegate
     * changes routing for all later calls.
     */
    StoreApi primary;
    StoreApi secondary;

    public CompositeStoreApi(StoreApi primary, StoreApi secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }

    // Prefers the second value when it is present.
    private static AppData preferNonNull(AppData a, AppData b) {
        // Falls back to a only when b is null, so two nulls give null.
        return b != null ? b : a;
    }

    @Override
    public y1.h_2 getLocalAppList() {
        return primary.getLocalAppList();
    }

    @Override
    public void insertPkgRecord(a_2 db, PkgData pkg, ContentValues combine) {
        primary.insertPkgRecord(db, pkg, combine);
    }

    @Override
    public y1.h_2 saveAppList(List apps) {
        if (apps == null || apps.size() <= 0) {
            // Nothing to save: complete without emitting.
            return y1.h_2.k(new j_2() {
                @Override
                public void a(y1.i_2 emitter) {
                    emitter.onComplete();
                }
            });
        }
        // Only non-empty lists reach secondary. Primary never receives saveAppList.
        return secondary.saveAppList(apps);
    }

    @Override
    public y1.h_2 getAutoDownloadList() {
        return secondary.getAutoDownloadList();
    }

    @Override
    public y1.h_2 searchApps(String query, int sort, int orientation, int type, String appTypeName, int searchPage, int pageSize) {
        return secondary.searchApps(query, sort, orientation, type, appTypeName, searchPage, pageSize);
    }

    @Override
    public void removePkg(PkgData pkg) {
        primary.removePkg(pkg);
    }

    /**
     * Each delegate's own getAppsConcat is queried, not this class's. Both results are cast to
     * AppData, so any other element type fails at the cast.
     */
    @Override
    public y1.h_2 getAppDetailMerged(int appId, String packageName) {
        // Combines both sources, taking the secondary's result when it has one.
        return y1.h_2.K(primary.getAppsConcat(appId, packageName), secondary.getAppsConcat(appId, packageName), (first, second) -> preferNonNull((AppData) first, (AppData) second));
    }

    @Override
    public y1.h_2 getActivityCenterResult() {
        return secondary.getActivityCenterResult();
    }

    @Override
    public y1.h_2 getAppOpenTimelineData(int page) {
        return secondary.getAppOpenTimelineData(page);
    }

    @Override
    public y1.h_2 getAppointments(int page, int orientation) {
        return secondary.getAppointments(page, orientation);
    }

    @Override
    public y1.h_2 getBookedDownloads() {
        return secondary.getBookedDownloads();
    }

    @Override
    public y1.h_2 getCookies() {
        return secondary.getCookies();
    }

    @Override
    public y1.h_2 getCpaReportWhiteList() {
        return secondary.getCpaReportWhiteList();
    }

    @Override
    public y1.h_2 getFilters(String filterType) {
        return secondary.getFilters(filterType);
    }

    @Override
    public y1.h_2 getFloatingLabels() {
        return secondary.getFloatingLabels();
    }

    @Override
    public y1.h_2 getHotSearch() {
        return secondary.getHotSearch();
    }

    @Override
    public y1.h_2 getLauncherRecommends() {
        return secondary.getLauncherRecommends();
    }

    @Override
    public y1.h_2 getMainDiscoverData() {
        return secondary.getMainDiscoverData();
    }

    @Override
    public y1.h_2 getMainPageFirstData() {
        return secondary.getMainPageFirstData();
    }

    @Override
    public y1.h_2 getMainPageRankList() {
        return secondary.getMainPageRankList();
    }

    @Override
    public y1.h_2 getMainPageSecondData() {
        return secondary.getMainPageSecondData();
    }

    @Override
    public y1.h_2 getMainPageTopBannerData() {
        return secondary.getMainPageTopBannerData();
    }

    @Override
    public y1.h_2 getMyAppointments(int type, int page) {
        return secondary.getMyAppointments(type, page);
    }

    @Override
    public y1.h_2 getMyCoupons(int page, int pageSize) {
        return secondary.getMyCoupons(page, pageSize);
    }

    @Override
    public y1.h_2 getMyGifts(int listType, int appId) {
        return secondary.getMyGifts(listType, appId);
    }

    @Override
    public y1.h_2 getRankGames(int rankId, int classifyId, int rankType) {
        return secondary.getRankGames(rankId, classifyId, rankType);
    }

    @Override
    public y1.h_2 getRealNameVerifySetting() {
        return secondary.getRealNameVerifySetting();
    }

    @Override
    public y1.h_2 getRecommendCardGroupData(int page, int pageSize) {
        return secondary.getRecommendCardGroupData(page, pageSize);
    }

    @Override
    public y1.h_2 getRedeemCode(int giftId, String cdKey) {
        return secondary.getRedeemCode(giftId, cdKey);
    }

    @Override
    public y1.h_2 getSubjectDetail(int subjectId) {
        return secondary.getSubjectDetail(subjectId);
    }

    @Override
    public y1.h_2 getTopBarLabels() {
        return secondary.getTopBarLabels();
    }

    @Override
    public y1.h_2 getWanKaDownloadInfo(String mediaId, String adId) {
        return secondary.getWanKaDownloadInfo(mediaId, adId);
    }

    @Override
    public y1.h_2 getWelfareActivities(int page, int listType) {
        return secondary.getWelfareActivities(page, listType);
    }

    @Override
    public y1.h_2 getWelfareData() {
        return secondary.getWelfareData();
    }

    @Override
    public y1.h_2 getWelfareGifts(int listType, int appId) {
        return secondary.getWelfareGifts(listType, appId);
    }

    @Override
    public y1.h_2 getRecentApps() {
        return secondary.getRecentApps();
    }

    @Override
    public y1.h_2 getUpdateApps() {
        return secondary.getUpdateApps();
    }

    @Override
    public y1.h_2 queryAppByPkg(String name) {
        return primary.queryByName(name);
    }

    @Override
    public y1.h_2 reportDownload(String cid, int deviceType, int type, String cpDownloadUrl, int status, String channel, String osVersion, String systemVersion, String osType) {
        return secondary.reportDownload(cid, deviceType, type, cpDownloadUrl, status, channel, osVersion, systemVersion, osType);
    }

    /**
     * Unlike getAppDetailMerged, neither result is chosen over the other. Primary's query is
     * passed first to h_2.i and secondary's second.
     */
    @Override
    public y1.h_2 getAppsConcat(int appId, String packageName) {
        return y1.h_2.i(primary.getAppsConcat(appId, packageName), secondary.getAppsConcat(appId, packageName));
    }

    /**
     * Writes go to primary only. Secondary is never updated here, so it can differ from primary
     * afterwards.
     */
    @Override
    public void saveAppData(AppData appData, boolean updateVersionWhenExist) {
        primary.saveAppData(appData, updateVersionWhenExist);
    }

    @Override
    public y1.h_2 markAutoDownload(int appId) {
        return secondary.markAutoDownload(appId);
    }

    @Override
    public y1.h_2 markBookedDownloaded(String pkg) {
        return secondary.markBookedDownloaded(pkg);
    }

    @Override
    public void updateCounter(int appId, int reservationId) {
        primary.updateCounter(appId, reservationId);
    }

    @Override
    public y1.h_2 getPkgInfo(PkgData item) {
        return secondary.getPkgInfo(item);
    }

    @Override
    public y1.h_2 getDownloadUrl(String cid, int deviceType, String ip, int type, int appId) {
        return secondary.getDownloadUrl(cid, deviceType, ip, type, appId);
    }

    @Override
    public y1.h_2 pickCoupon(int couponId, String channel) {
        return secondary.pickCoupon(couponId, channel);
    }

    @Override
    public void clearPkg(PkgData pkg) {
        primary.clearPkg(pkg);
    }

    @Override
    public y1.h_2 queryByName(String name) {
        return secondary.queryByName(name);
    }

    @Override
    public y1.h_2 reportWanKaDownloadComplete(String ownerId, String advertiserId) {
        return secondary.reportWanKaDownloadComplete(ownerId, advertiserId);
    }

    @Override
    public y1.h_2 reportWanKaExposure(String ownerId, String advertiserId) {
        return secondary.reportWanKaExposure(ownerId, advertiserId);
    }

    @Override
    public y1.h_2 getCategoryApps(int version, int rank, int count) {
        return secondary.getCategoryApps(version, rank, count);
    }

    @Override
    public y1.h_2 searchMixNoLimited(String query, int orientation) {
        return secondary.searchMixNoLimited(query, orientation);
    }

    @Override
    public y1.h_2 searchMoreEmptyRecommend(int scenario, int page) {
        return secondary.searchMoreEmptyRecommend(scenario, page);
    }

    @Override
    public y1.h_2 searchRecommend(int page, int orientation, int count) {
        return secondary.searchRecommend(page, orientation, count);
    }

    /**
     * The handle returned is primary's, the same delegate that insertPkgRecord forwards to.
     */
    @Override
    public a_2 getDatabase() {
        return primary.getDatabase();
    }

    @Override
    public y1.h_2 getLocalAppById(int id) {
        return primary.getLocalAppById(id);
    }

    /**
     * Reads exactly one delegate: primary when local is true, secondary otherwise. It never
     * combines the two.
     */
    @Override
    public y1.h_2 getAppsBySource(int appId, String packageName, boolean local) {
        return local ? primary.getAppsConcat(appId, packageName) : secondary.getAppsConcat(appId, packageName);
    }
}
