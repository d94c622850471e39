package com.obbedex.store.base;

import android.content.ContentValues;

import com.obbedex.store.data.AppData;
import com.obbedex.store.data.PkgData;
import com.squareup.sqlbrite3.BriteDatabase;

import io.reactivex.Observable;

import java.util.List;

/**
 * Contract implemented by both delegates and by CompositeStoreApi. Methods returning Observable hand
 * back a result object. The void ones give the caller nothing to observe or wait on.
 */
public interface StoreApi {
    Observable getLocalAppList();

    /** GET tool/config: the store config (memorial-day switch, oversea switch, exposure sample). */
    Observable getStoreConfig();

    /** The recommend assistant's answer for a package before it is downloaded or opened. */
    Observable getRecommendAssistant(PkgData pkgData);

    /** POST tool/packages_update: which of the installed packages have updates. */
    Observable getUpgradeableApps(List installedApps);

    /**
     * The database handle is passed in rather than looked up, so callers choose which handle, such
     * as the one from getDatabase.
     */
    void insertPkgRecord(BriteDatabase db, PkgData pkg, ContentValues combine);

    Observable saveAppList(List apps);

    Observable getAutoDownloadList();

    Observable searchApps(String appType, int firstTagId, int secondTagId, int thirdTagId, String sortType, int page, int pageSize);

    void removePkg(PkgData pkg);

    Observable getAppDetailMerged(int appId, String packageName);

    Observable getActivityCenterResult();

    Observable getAppOpenTimelineData(int appId);

    Observable getAppointments(int lastId, int count);

    Observable getBookedDownloads();

    Observable getCookies();

    Observable getCpaReportWhiteList();

    Observable getFilters(String appType);

    Observable getFloatingLabels();

    Observable getHotSearch();

    Observable getLauncherRecommends();

    Observable getMainDiscoverData();

    Observable getMainPageFirstData();

    Observable getMainPageRankList();

    Observable getMainPageSecondData();

    Observable getMainPageTopBannerData();

    Observable getMyAppointments(int lastId, int count);

    Observable getMyCoupons(int lastId, int size);

    Observable getMyGifts(int lastId, int size);

    Observable getRankGames(int rankTypeId, int limit, int lastId);

    Observable getRealNameVerifySetting();

    Observable getRecommendCardGroupData(int groupId, int limit);

    Observable getRedeemCode(int giftId, String ruid);

    Observable getSubjectDetail(int subjectId);

    Observable getTopBarLabels();

    Observable getWanKaDownloadInfo(String url, String reportData);

    Observable getWelfareActivities(int lastId, int limit);

    Observable getWelfareData();

    Observable getWelfareGifts(int lastId, int limit);

    Observable getWelfareHotGifts();

    Observable getRecentApps();

    Observable getUpdateApps();

    Observable queryAppByPkg(String pkg);

    Observable reportDownload(String reqId, int eventType, int appId, String appName, int channelId, String packageName, String channelName, String resource, String fromId);

    Observable getAppsConcat(int appId, String packageName);

    void saveAppData(AppData appData, boolean updateVersionWhenExist);

    Observable markAutoDownload(int appId);

    Observable markBookedDownloaded(String packageName);

    void updateCounter(int appId, int isPause);

    Observable getPkgInfo(PkgData item);

    Observable getDownloadUrl(String appType, int tagId, String sortType, int page, int pageSize);

    Observable pickCoupon(int couponId, String ruid);

    void clearPkg(PkgData pkg);

    Observable queryByName(String pkg);

    Observable reportWanKaDownloadComplete(String url, String reportData);

    Observable reportWanKaExposure(String url, String reportData);

    Observable getCategoryApps(int x0, int hi, int lo);

    Observable searchMixNoLimited(String keyword, int limit);

    Observable searchMoreEmptyRecommend(int lastId, int count);

    Observable searchRecommend(int type, int lastId, int count);

    BriteDatabase getDatabase();

    Observable getLocalAppById(int id);

    /**
     * In CompositeStoreApi, fromLocal true reads primary and false reads secondary.
     */
    Observable getAppsBySource(int appId, String packageName, boolean fromLocal);

    /** GET game/load_articles: an app's article cards after the card lastId (0 for the first page). */
    Observable getArticleCards(int appId, int limit, int lastId);

    /** The search history kept on the device: a List<String> of at most limit keywords, newest first. */
    Observable getCategories(int limit);

    /** Keeps a search keyword in the history as its newest entry; nothing to observe. */
    void saveSearchKeyword(String keyword);

    /** Empties the search history; emits once when done. */
    Observable clearCategories();
}
