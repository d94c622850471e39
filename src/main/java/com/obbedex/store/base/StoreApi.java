package com.obbedex.store.base;

import android.content.ContentValues;

import com.obbedex.store.data.AppData;
import com.obbedex.store.data.PkgData;
import com.squareup.sqlbrite3.a_2;

import java.util.List;

/**
 * Contract implemented by both delegates and by CompositeStoreApi. Methods returning y1.h_2 hand
 * back a result object. The void ones give the caller nothing to observe or wait on.
 */
public interface StoreApi {
    y1.h_2 getLocalAppList();

    /**
     * The database handle is passed in rather than looked up, so callers choose which handle, such
     * as the one from getDatabase.
     */
    void insertPkgRecord(a_2 db, PkgData pkg, ContentValues combine);

    y1.h_2 saveAppList(List apps);

    y1.h_2 getAutoDownloadList();

    y1.h_2 searchApps(String query, int sort, int orientation, int type, String appTypeName, int searchPage, int pageSize);

    void removePkg(PkgData pkg);

    y1.h_2 getAppDetailMerged(int appId, String packageName);

    y1.h_2 getActivityCenterResult();

    y1.h_2 getAppOpenTimelineData(int page);

    y1.h_2 getAppointments(int page, int orientation);

    y1.h_2 getBookedDownloads();

    y1.h_2 getCookies();

    y1.h_2 getCpaReportWhiteList();

    y1.h_2 getFilters(String id);

    y1.h_2 getFloatingLabels();

    y1.h_2 getHotSearch();

    y1.h_2 getLauncherRecommends();

    y1.h_2 getMainDiscoverData();

    y1.h_2 getMainPageFirstData();

    y1.h_2 getMainPageRankList();

    y1.h_2 getMainPageSecondData();

    y1.h_2 getMainPageTopBannerData();

    y1.h_2 getMyAppointments(int type, int page);

    y1.h_2 getMyCoupons(int page, int status);

    y1.h_2 getMyGifts(int type, int page);

    y1.h_2 getRankGames(int rankType, int filterId, int pageSize);

    y1.h_2 getRealNameVerifySetting();

    y1.h_2 getRecommendCardGroupData(int groupId, int page);

    y1.h_2 getRedeemCode(int giftId, String imeiLimited);

    y1.h_2 getSubjectDetail(int appId);

    y1.h_2 getTopBarLabels();

    y1.h_2 getWanKaDownloadInfo(String mediaId, String ownerId);

    y1.h_2 getWelfareActivities(int page, int pageSize);

    y1.h_2 getWelfareData();

    y1.h_2 getWelfareGifts(int page, int pageSize);

    y1.h_2 getRecentApps();

    y1.h_2 getUpdateApps();

    y1.h_2 queryAppByPkg(String pkg);

    /**
     * These parameter names differ from CompositeStoreApi's for the same positions. Arguments pass
     * by position, so only their order matters when implementing or calling.
     */
    y1.h_2 reportDownload(String cId, int headId, int gameId, String pName, int vId, String shortName, String cpDownloadUrl, String mId, String platformId);

    y1.h_2 getAppsConcat(int appId, String packageName);

    void saveAppData(AppData appData, boolean updateVersionWhenExist);

    y1.h_2 markAutoDownload(int appId);

    y1.h_2 markBookedDownloaded(String cId);

    void updateCounter(int appId, int isPause);

    y1.h_2 getPkgInfo(PkgData item);

    y1.h_2 getDownloadUrl(String pName, int vId, String channel, int pid, int type);

    y1.h_2 pickCoupon(int couponId, String imeiLimited);

    void clearPkg(PkgData pkg);

    y1.h_2 queryByName(String pkg);

    y1.h_2 reportWanKaDownloadComplete(String mediaId, String ownerId);

    y1.h_2 reportWanKaExposure(String mediaId, String ownerId);

    y1.h_2 getCategoryApps(int x0, int hi, int lo);

    y1.h_2 searchMixNoLimited(String aid, int page);

    y1.h_2 searchMoreEmptyRecommend(int page, int moreNum);

    y1.h_2 searchRecommend(int page, int orientation, int count);

    a_2 getDatabase();

    y1.h_2 getLocalAppById(int id);

    /**
     * In CompositeStoreApi, fromLocal true reads primary and false reads secondary.
     */
    y1.h_2 getAppsBySource(int appId, String packageName, boolean fromLocal);
}
