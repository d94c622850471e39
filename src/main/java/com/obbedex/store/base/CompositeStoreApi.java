/*
 * Implements StoreApi by forwarding each call to one of two delegates chosen per method, holding
 * no state beyond them. Primary receives the database handle, app lookups by list, id and package,
 * package and app record writes, counters and the search history; secondary receives nearly
 * everything else. A few methods add logic: saveAppList skips the delegate for an empty list,
 * getAppDetailMerged zips both delegates' results, getAppsConcat chains them, and getAppsBySource
 * picks one by a flag.
 */
package com.obbedex.store.base;

import android.content.ContentValues;

import com.obbedex.store.data.AppData;
import com.obbedex.store.data.PkgData;
import com.squareup.sqlbrite3.BriteDatabase;

import io.reactivex.Observable;

import java.util.List;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class CompositeStoreApi implements StoreApi {

    /**
     * Package-private and non-final; the constructor does no null check, so a null delegate fails
     * only when a call routed to it is made.
     */
    StoreApi primary;
    StoreApi secondary;

    public CompositeStoreApi(StoreApi primary, StoreApi secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }

    // Prefers the second value when it is present.
    private static AppData preferNonNull(AppData a, AppData b) {
        // Returns b unless it is null, then a; with both null the result is null. Example:
        // preferNonNull(localData, remoteData) gives remoteData.
        return b != null ? b : a;
    }

    @Override
    public Observable getLocalAppList() {
        return primary.getLocalAppList();
    }

    /**
     * From here most methods forward to secondary unchanged, passing arguments through and
     * returning its Observable as is.
     */
    @Override
    public Observable getStoreConfig() {
        return secondary.getStoreConfig();
    }

    @Override
    public Observable getRecommendAssistant(PkgData pkgData) {
        return secondary.getRecommendAssistant(pkgData);
    }

    @Override
    public Observable getUpgradeableApps(List installedApps) {
        return secondary.getUpgradeableApps(installedApps);
    }

    /**
     * The caller supplies the database; routing to primary matches getDatabase, which also comes
     * from primary.
     */
    @Override
    public void insertPkgRecord(BriteDatabase db, PkgData pkg, ContentValues combine) {
        primary.insertPkgRecord(db, pkg, combine);
    }

    @Override
    public Observable saveAppList(List apps) {
        // A null or empty list never reaches secondary: subscribers get onComplete with no items,
        // so the caller still receives an Observable either way.
        if (apps == null || apps.size() <= 0) {
            // Nothing to save: complete without emitting.
            return Observable.create(new ObservableOnSubscribe() {
                @Override
                public void subscribe(ObservableEmitter emitter) {
                    emitter.onComplete();
                }
            });
        }
        return secondary.saveAppList(apps);
    }

    @Override
    public Observable getAutoDownloadList() {
        return secondary.getAutoDownloadList();
    }

    @Override
    public Observable searchApps(String appType, int firstTagId, int secondTagId, int thirdTagId, String sortType, int page, int pageSize) {
        return secondary.searchApps(appType, firstTagId, secondTagId, thirdTagId, sortType, page, pageSize);
    }

    @Override
    public void removePkg(PkgData pkg) {
        primary.removePkg(pkg);
    }

    /**
     * zip pairs the n-th item of each source, so it emits only as many results as the shorter
     * source gives, and nothing if either completes empty. Example: primary emits L, secondary
     * emits R, the subscriber gets R.
     */
    @Override
    public Observable getAppDetailMerged(int appId, String packageName) {
        // Combines both sources, taking the secondary's result when it has one.
        return Observable.zip(primary.getAppsConcat(appId, packageName), secondary.getAppsConcat(appId, packageName), (first, second) -> preferNonNull((AppData) first, (AppData) second));
    }

    @Override
    public Observable getActivityCenterResult() {
        return secondary.getActivityCenterResult();
    }

    @Override
    public Observable getAppOpenTimelineData(int appId) {
        return secondary.getAppOpenTimelineData(appId);
    }

    @Override
    public Observable getAppointments(int lastId, int count) {
        return secondary.getAppointments(lastId, count);
    }

    @Override
    public Observable getBookedDownloads() {
        return secondary.getBookedDownloads();
    }

    @Override
    public Observable getCookies() {
        return secondary.getCookies();
    }

    @Override
    public Observable getCpaReportWhiteList() {
        return secondary.getCpaReportWhiteList();
    }

    @Override
    public Observable getFilters(String appType) {
        return secondary.getFilters(appType);
    }

    @Override
    public Observable getFloatingLabels() {
        return secondary.getFloatingLabels();
    }

    @Override
    public Observable getHotSearch() {
        return secondary.getHotSearch();
    }

    @Override
    public Observable getLauncherRecommends() {
        return secondary.getLauncherRecommends();
    }

    @Override
    public Observable getMainDiscoverData() {
        return secondary.getMainDiscoverData();
    }

    @Override
    public Observable getMainPageFirstData() {
        return secondary.getMainPageFirstData();
    }

    @Override
    public Observable getMainPageRankList() {
        return secondary.getMainPageRankList();
    }

    @Override
    public Observable getMainPageSecondData() {
        return secondary.getMainPageSecondData();
    }

    @Override
    public Observable getMainPageTopBannerData() {
        return secondary.getMainPageTopBannerData();
    }

    @Override
    public Observable getMyAppointments(int lastId, int count) {
        return secondary.getMyAppointments(lastId, count);
    }

    @Override
    public Observable getMyCoupons(int lastId, int size) {
        return secondary.getMyCoupons(lastId, size);
    }

    @Override
    public Observable getMyGifts(int lastId, int size) {
        return secondary.getMyGifts(lastId, size);
    }

    @Override
    public Observable getRankGames(int rankTypeId, int limit, int lastId) {
        return secondary.getRankGames(rankTypeId, limit, lastId);
    }

    @Override
    public Observable getRealNameVerifySetting() {
        return secondary.getRealNameVerifySetting();
    }

    @Override
    public Observable getRecommendCardGroupData(int groupId, int limit) {
        return secondary.getRecommendCardGroupData(groupId, limit);
    }

    @Override
    public Observable getRedeemCode(int giftId, String ruid) {
        return secondary.getRedeemCode(giftId, ruid);
    }

    @Override
    public Observable getSubjectDetail(int subjectId) {
        return secondary.getSubjectDetail(subjectId);
    }

    @Override
    public Observable getTopBarLabels() {
        return secondary.getTopBarLabels();
    }

    @Override
    public Observable getWanKaDownloadInfo(String url, String reportData) {
        return secondary.getWanKaDownloadInfo(url, reportData);
    }

    @Override
    public Observable getWelfareActivities(int lastId, int limit) {
        return secondary.getWelfareActivities(lastId, limit);
    }

    @Override
    public Observable getWelfareData() {
        return secondary.getWelfareData();
    }

    @Override
    public Observable getWelfareGifts(int lastId, int limit) {
        return secondary.getWelfareGifts(lastId, limit);
    }

    @Override
    public Observable getWelfareHotGifts() {
        return secondary.getWelfareHotGifts();
    }

    @Override
    public Observable getRecentApps() {
        return secondary.getRecentApps();
    }

    @Override
    public Observable getUpdateApps() {
        return secondary.getUpdateApps();
    }

    /**
     * Routed to primary's queryByName, while queryByName below goes to secondary, so the two
     * methods look up a package in different delegates.
     */
    @Override
    public Observable queryAppByPkg(String pkg) {
        return primary.queryByName(pkg);
    }

    @Override
    public Observable reportDownload(String reqId, int eventType, int appId, String appName, int channelId, String packageName, String channelName, String resource, String fromId) {
        return secondary.reportDownload(reqId, eventType, appId, appName, channelId, packageName, channelName, resource, fromId);
    }

    /**
     * Unlike getAppDetailMerged, neither result is chosen over the other. Primary's query is
     * passed first to Observable.concat and secondary's second.
     */
    @Override
    public Observable getAppsConcat(int appId, String packageName) {
        // concat subscribes to secondary only after primary completes, so primary's items always
        // come first; an error from primary ends the stream before secondary is queried.
        return Observable.concat(primary.getAppsConcat(appId, packageName), secondary.getAppsConcat(appId, packageName));
    }

    @Override
    public void saveAppData(AppData appData, boolean updateVersionWhenExist) {
        primary.saveAppData(appData, updateVersionWhenExist);
    }

    @Override
    public Observable markAutoDownload(int appId) {
        return secondary.markAutoDownload(appId);
    }

    @Override
    public Observable markBookedDownloaded(String packageName) {
        return secondary.markBookedDownloaded(packageName);
    }

    @Override
    public void updateCounter(int appId, int reservationId) {
        primary.updateCounter(appId, reservationId);
    }

    @Override
    public Observable getPkgInfo(PkgData item) {
        return secondary.getPkgInfo(item);
    }

    @Override
    public Observable getDownloadUrl(String appType, int tagId, String sortType, int page, int pageSize) {
        return secondary.getDownloadUrl(appType, tagId, sortType, page, pageSize);
    }

    @Override
    public Observable pickCoupon(int couponId, String ruid) {
        return secondary.pickCoupon(couponId, ruid);
    }

    @Override
    public void clearPkg(PkgData pkg) {
        primary.clearPkg(pkg);
    }

    @Override
    public Observable queryByName(String pkg) {
        return secondary.queryByName(pkg);
    }

    @Override
    public Observable reportWanKaDownloadComplete(String url, String reportData) {
        return secondary.reportWanKaDownloadComplete(url, reportData);
    }

    @Override
    public Observable reportWanKaExposure(String url, String reportData) {
        return secondary.reportWanKaExposure(url, reportData);
    }

    @Override
    public Observable getCategoryApps(int version, int rank, int count) {
        return secondary.getCategoryApps(version, rank, count);
    }

    @Override
    public Observable searchMixNoLimited(String keyword, int limit) {
        return secondary.searchMixNoLimited(keyword, limit);
    }

    @Override
    public Observable searchMoreEmptyRecommend(int lastId, int count) {
        return secondary.searchMoreEmptyRecommend(lastId, count);
    }

    @Override
    public Observable searchRecommend(int type, int lastId, int count) {
        return secondary.searchRecommend(type, lastId, count);
    }

    /**
     * Primary owns the database handle, matching the primary-side record writes above.
     */
    @Override
    public BriteDatabase getDatabase() {
        return primary.getDatabase();
    }

    @Override
    public Observable getLocalAppById(int id) {
        return primary.getLocalAppById(id);
    }

    /**
     * Chooses one delegate's getAppsConcat by the flag: true queries primary only, false secondary
     * only, never both.
     */
    @Override
    public Observable getAppsBySource(int appId, String packageName, boolean local) {
        return local ? primary.getAppsConcat(appId, packageName) : secondary.getAppsConcat(appId, packageName);
    }

    @Override
    public Observable getArticleCards(int appId, int limit, int lastId) {
        return secondary.getArticleCards(appId, limit, lastId);
    }

    /** The search history is kept on the device, so it goes to primary. */
    @Override
    public Observable getCategories(int limit) {
        return primary.getCategories(limit);
    }

    /**
     * All three search-history methods go to primary, so keywords saved here are the ones
     * getCategories reads back and clearCategories empties.
     */
    @Override
    public void saveSearchKeyword(String keyword) {
        primary.saveSearchKeyword(keyword);
    }

    @Override
    public Observable clearCategories() {
        return primary.clearCategories();
    }
}
