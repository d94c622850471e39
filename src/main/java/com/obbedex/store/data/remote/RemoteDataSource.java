package com.obbedex.store.data.remote;

import android.app.Application;
import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.webkit.WebSettings;

import com.obbedex.store.AppContainer;
import com.obbedex.store.base.AppDataMergeConsumer;
import com.obbedex.store.base.DataSource;
import com.obbedex.store.data.AppData;
import com.obbedex.store.data.AppList;
import com.obbedex.store.data.Banner;
import com.obbedex.store.data.BookedRepsonse;
import com.obbedex.store.data.PkgData;
import com.obbedex.store.data.RankGameData;
import com.obbedex.store.data.SearchEmptyRecommendResult;
import com.obbedex.store.data.SearchRecommendResult;
import com.obbedex.store.data.SearchResult;
import com.obbedex.store.data.Subject;
import com.obbedex.store.data.cpaReport.CpaReportWhiteListData;
import com.obbedex.store.data.search.SearchMixInfo;
import com.obbedex.store.data.search.SearchMixResult;
import com.obbedex.store.recommend.data.CardData;
import com.obbedex.store.recommend.data.CardGroupData;
import com.obbedex.store.recommend.data.MainPageFirstData;
import com.obbedex.store.recommend.data.MainPageSecondData;
import com.obbedex.store.recommend.data.MainPageTopBannerData;
import com.obbedex.store.recommend.data.MainTimeLineData;
import com.obbedex.store.recommend.data.RecommendSmallCard;
import com.obbedex.store.recommend.data.TimelineAppData;
import com.obbedex.store.util.PhoneInfoUtil;
import com.obbedex.store.util.WanKaReporter;

import app.deviceinfo.DeviceInfo2;
import app.config.AppStoreModel;
import search.SearchMixData;
import app.install.track.SensorTrackHelper;

import B1.e_2;
import B1.f_2;
import y1.h_2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data source backed by the remote Api and AdminApi. Most fetches pass their app data through the
 * install manager so callers get the registered instances. The local storage callbacks are empty
 * here.
 */
public class RemoteDataSource implements DataSource {
  private final Api api;
  private final AdminApi adminApi;

  public RemoteDataSource(Api apiParam, AdminApi adminApiParam) {
    api = apiParam;
    adminApi = adminApiParam;
  }

  @Override public h_2 getStoreConfig() {
    return api.getStoreConfig().F(L1.a_2.a());
  }

  @Override public h_2 getAppDetailWithSync(int appid, String pkg) {
    // A positive id selects the lookup by id; zero or negative falls back to the package name.
    h_2<AppData> info = appid > 0? api.getAppDetail(appid) : api.getAppDetail(pkg);
    return info.F(L1.a_2.a())
        .u(AppStoreModel.SCHEDULER)
        .t(new f_2<AppData, AppData>() {
          @Override public AppData apply(AppData remote){
          if(remote == null){
            return null;
          }

          // Read before merging, because the instance returned by getOrRegisterAppData may be a
          // different object from the response, so the highlights are copied onto it explicitly.
          List subjectHighlights = remote.getSubjectHighlights();

          // Exposure is reported on the response object, before it is merged into the install
          // manager.
          WanKaReporter.reportExposure(AppContainer.getApplication(), remote, RemoteDataSource.this);
          AppStoreModel appStoreModel = AppContainer.getInstallManager();
          appStoreModel.mergeAppDataList(remote.getRelatedApps(), false);
          // Callers receive the registered instance, not the parsed response, and it is marked as
          // not coming from cache. A null response yields null.
          AppData localData = appStoreModel.getOrRegisterAppData(remote);
          if(localData != null){
            localData.setSubjectHighlights(subjectHighlights);
            localData.setFromCache(false);
          }
          return
            localData;
        }
    });
  }

  /**
   * Delegates to the interface's default implementation.
   */
  @Override public h_2 getAppDetail(int appId, String pkg, boolean sync) {
    return DataSource.DefaultImpls.getAppDetail(this, appId, pkg, sync);
  }

  @Override public h_2 getCookies() {
    return api.getCookies();
  }

  @Override public h_2 getRankGames(final int sort, final int page, final int pageSize) {
    return api.getRankGames(sort, page, pageSize).F(L1.a_2.a()).u(AppStoreModel.SCHEDULER)
        .m(rankGameData -> cacheRankGames(rankGameData));
  }

  /**
   * A null model or response is ignored.
   */
  private static void cacheRankGames(RankGameData rankGameData) {
    AppStoreModel appStoreModel = AppContainer.getInstallManager();
    if(appStoreModel == null || rankGameData == null){
      return;
    }

    appStoreModel.mergeAllAppData(rankGameData.getApps());
  }

  @Override public h_2 searchAll(String keyword) {
    return api.search(keyword, 7).F(L1.a_2.a())
        .u(AppStoreModel.SCHEDULER)
        .m(new e_2<SearchResult>() {
      @Override public void accept(SearchResult result) {
        List<AppData> apps = result.getApps(), downloads = result.getRecommendApps();
        AppStoreModel model = AppContainer.getInstallManager();
        model.mergeAllAppData(apps);
        model.mergeAllAppData(downloads);

        // Downloadable apps from both lists are collected, search hits first and then
        // recommendations, and reported as one exposure batch. Both lists are merged into the
        // model before this filtering.
        List<AppData> dataList = new ArrayList<>();
        if(apps != null) {
          WanKaReporter.filterDownloadable(apps, dataList);
        }
        if(downloads != null) {
          WanKaReporter.filterDownloadable(downloads, dataList);
        }
        // 上报曝光
        WanKaReporter.reportExposureList(AppContainer.getApplication(), dataList, RemoteDataSource.this);
      }
    });
  }

  @Override public h_2 getHotSearch() {
    return api.getHotSearch().F(L1.a_2.a());
  }

  @Override public h_2 searchApps(String keyword, int sortType, String screenId, int page, int pageSize) {
    return api.getApps(keyword, String.valueOf(sortType), screenId, page, pageSize).F(L1.a_2.a())
        .u(AppStoreModel.SCHEDULER).m(new AppDataMergeConsumer(AppContainer.getInstallManager()) {
          @Override
          public void accept(List<AppData> dataList) {
            super.accept(dataList);
            // The base consumer merges the list before the exposure is reported.
            WanKaReporter.reportExposureBatch(AppContainer.getApplication(), dataList, RemoteDataSource.this);
          }
        });
  }

  @Override public h_2 searchAppsWithSortTypes(String keyword, int firstSortType, int secondSortType, int thirdSortType,
      String screenId, int page, int pageSize) {
    // positive sort types joined with ','
    StringBuilder sortTypes = new StringBuilder(10);
    // Only positive sort types are joined, and a comma follows the first and second when present.
    // For example 3, 0, 5 gives "3,5"; 1, 2, 0 gives "1,2,"; all non-positive gives an empty
    // string.
    if (firstSortType > 0) {
      sortTypes.append(firstSortType);
      sortTypes.append(',');
    }
    if (secondSortType > 0) {
      sortTypes.append(secondSortType);
      sortTypes.append(',');
    }
    if (thirdSortType > 0) {
      sortTypes.append(thirdSortType);
    }
    return api.getApps(keyword, sortTypes.toString(), screenId, page, pageSize).F(L1.a_2.a())
        .u(AppStoreModel.SCHEDULER).m(new AppDataMergeConsumer(AppContainer.getInstallManager()) {
          @Override
          public void accept(List<AppData> dataList) {
            super.accept(dataList);
            // The base consumer merges the list before the exposure is reported.
            WanKaReporter.reportExposureBatch(AppContainer.getApplication(), dataList, RemoteDataSource.this);
          }
        });
  }

  @Override public h_2 searchMixNoLimited(String keyword, int ipPair) {
    h_2<SearchMixResult> info;
    // A negative ipPair selects the overload without the pair argument; zero and above are passed
    // on.
    if(ipPair < 0) {
      info = api.searchMixNoLimited(keyword);
    }else{
      info = api.searchMixNoLimited(keyword, ipPair);
    }
    return info.F(L1.a_2.a()).u(AppStoreModel.SCHEDULER)
        .m(r -> resolveSearchMix(r));
  }

  /**
   * Replaces each entry's app data with the instance returned by mergeAppData(temp, true). Entries
   * without mix data are left alone, and a null result, list or model does nothing.
   */
  private static void resolveSearchMix(SearchMixResult result) {
    AppStoreModel model = AppContainer.getInstallManager();
    if (result == null || model==null) {
      return;
    }

    List<SearchMixInfo> infos = result.getMixInfos();
    if (infos == null) {
      return;
    }

    for (SearchMixInfo info : infos) {
      SearchMixData data = info.getMixData();
      if (data == null) {
        continue;
      }
      AppData temp = data.getAppData();
      if (temp != null) {
        AppData realData = model.mergeAppData(temp, true);
        data.setAppData(realData);
      }
    }
  }

  @Override public h_2 searchRecommend(int recommendPair, int pairStart, int pairCount) {
    return api.searchRecommend(recommendPair, pairStart, pairCount).F(L1.a_2.a()).u(AppStoreModel.SCHEDULER)
        .m(recommend -> cacheSearchRecommend(recommend));
  }

  private static void cacheSearchRecommend(SearchRecommendResult recommendResult) {
    AppStoreModel model = AppContainer.getInstallManager();
    List<AppData> datas = recommendResult.getApps();
    model.mergeAllAppData(datas);
  }

  @Override public h_2 searchMoreEmptyRecommend(int type, int pair) {
    return api.searchMoreEmptyRecommend(type, pair).F(L1.a_2.a())
        .u(AppStoreModel.SCHEDULER).m(res -> handleEmptyRecommend(res));
  }

  private void handleEmptyRecommend(SearchEmptyRecommendResult result) {
    if(result == null){
      return;
    }
    List<AppData> dataList = result.getApps();
    AppStoreModel model = AppContainer.getInstallManager();
    if(model !=null && dataList != null){
      model.mergeAllAppData(dataList);
    }

    // The exposure report is sent even when nothing passes the filter; a null app list gives an
    // empty report list.
    List<AppData> filtered = new ArrayList<>();
    if(dataList != null) {
      WanKaReporter.filterDownloadable(dataList, filtered);
    }

    WanKaReporter.reportExposureList(AppContainer.getApplication(), filtered, this);
  }

  @Override public h_2 getFilters(String keyword) {
    return api.getFilters(keyword).F(L1.a_2.a());
  }


  @Override public h_2 getTopBarLabels() {
    return api.getTopBarLabels().F(L1.a_2.a());
  }

  @Override public h_2 getFallbackData(int type, String extras) {
    return DataSource.DefaultImpls.getFallbackData(this, type, extras);
  }

  @Override public h_2 getActivityCenterResult() {
    return api.getActivityCenterResult().F(L1.a_2.a())
      .u(AppStoreModel.SCHEDULER);
  }

  @Override public h_2 getRealNameVerifySetting() {
    return api.getRealNameVerifySetting().F(L1.a_2.a())
      .u(AppStoreModel.SCHEDULER);
  }

  @Override
  public void onPkgDataUpdated(PkgData data) {

  }

  @Override
  public h_2 getWanKaDownloadInfo(String pkg, String activityId) {
    return api.getWanKaDownloadInfo(pkg, activityId).F(L1.a_2.a());
  }

  @Override
  public void onPkgDataRemoved(PkgData pkgData) {

  }

  @Override
  public h_2 getRecommendAssistant(PkgData pkgData) {
    int taskState = pkgData.getStateValue();
    int state= 0;
    // Maps the task state to the value sent: 3 to 1, 9 to 2, 13 to 3, and any other state to 0.
    switch (taskState){
      case 3:
        state = 1;
        break;
      case 9:
        state = 2;
        break;
      case 13:
        state = 3;
        break;
    }
    // The store's own package name is sent along with the app's package name.
    return api.askRecommendAssistant(pkgData.getPkgName(), state, AppContainer.getApplication().getPackageName()).F(L1.a_2.a());
  }

  @Override
  public h_2 pickCoupon(int couponId, String ruid) {
    String stamp=String.valueOf(System.currentTimeMillis()/1000);
    String nonce= randomHexString(8);
    Map<String,String> map=new TreeMap<>();
    map.put("mumu-nonce", nonce);
    map.put("mumu-ts", stamp);
    map.put("coupon_id", String.valueOf(couponId));
    map.put("uuid", ruid);
    return api.pickCouponV2(couponId, ruid).F(L1.a_2.a());
  }

  @Override
  public h_2 getRedeemCode(int packageId, String ruid) {
    String stamp=String.valueOf(System.currentTimeMillis()/1000);
    String nonce= randomHexString(8);
    Map<String,String> map=new TreeMap<>();
    map.put("mumu-nonce", nonce);
    map.put("mumu-ts", stamp);
    map.put("gift_id", String.valueOf(packageId));
    map.put("uuid", ruid);
    return api.getRedeemCodeV2(packageId, ruid).F(L1.a_2.a());
  }

  @Override
  public h_2 getWelfareData() {
    return api.getWelfareData();
  }


  /**
   * Each character is one hex digit from 0 to f, so a length of 8 gives a string such as
   * "3fa09c1e".
   */
  private String randomHexString(int length){
    StringBuilder sb = new StringBuilder();
    for(int i=0; i< length; i++){
      sb.append(Integer.toHexString(new Random().nextInt(16)));
    }
    return sb.toString();
  }

  @Override
  public h_2 getMyCoupons(int lastId, int size) {
    String stamp=String.valueOf(System.currentTimeMillis()/1000);
    String nonce= randomHexString(8);
    Map<String,String> map=new TreeMap<>();
    map.put("mumu-nonce", nonce);
    map.put("mumu-ts", stamp);
    map.put("last_id", String.valueOf(lastId));
    map.put("limit", String.valueOf(size));
    return api.getMyCouponsV2(lastId, size).F(L1.a_2.a());
  }

  @Override
  public h_2 getWelfareHotGifts() {
    return api.getWelfareHotGiftData();
  }

  @Override
  public h_2 getFloatingLabels() {
    return api.getFloatingLabels().F(L1.a_2.a());
  }

  @Override
  public h_2 getAppointments(int page, int pageSize) {
    return api.getAppointments(page, pageSize).F(L1.a_2.a())
        .u(AppStoreModel.SCHEDULER).m(new AppDataMergeConsumer(AppContainer.getInstallManager()));
  }

  @Override
  public h_2 getUnsupportedList(String extras) {
    // No remote source for this; callers get null.
    return null;
  }

  @Override
  public h_2 getBookedDownloads() {
    return api.getBookedDownloads().F(L1.a_2.a())
        .u(AppStoreModel.SCHEDULER).m(new e_2<BookedRepsonse>() {
          @Override
          public void accept(BookedRepsonse bookedRepsonse) {
            List<AppData> datas=bookedRepsonse.getApps();
            if(datas!=null&&!datas.isEmpty()) {
              // Booked is set before merging so the merged data carries the flag. A null or empty
              // list skips both steps.
              for(AppData data:datas){
                data.setBooked(true);
              }
              AppStoreModel appModel = AppContainer.getInstallManager();
              appModel.mergeAllAppData(datas);
            }
              }
        });
  }

  @Override
  public h_2 markBookedDownloaded(String packageName) {
    return api.markBookedDownloaded(packageName).F(L1.a_2.a());
  }

  @Override
  public h_2 markAutoDownload(int appId) {
    return api.markAutoDownload(appId).F(L1.a_2.a());
  }

  @Override
  public void onProgressUpdated(int state, int progress) {

  }

  @Override
  public h_2 getUnsupportedRecommend() {
    // No remote source for this; callers get null.
    return null;
  }

  @Override
  public h_2 getAppOpenTimelineData(int appId) {
    return api.getAppOpenTimelineData(appId);
  }

  @Override
  public h_2 getAppGifts(final int appId) {
    // No remote source for this; callers get null.
    return null;
  }

  @Override
  public h_2 getWelfareGifts(int page, int limit) {
    return api.getWelfareGifts(page, limit).F(L1.a_2.a())
        .u(AppStoreModel.SCHEDULER);
  }

  @Override
  public h_2 getWelfareActivities(int page, int limit) {
    return api.getWelfareActivities(page, limit).F(L1.a_2.a())
        .u(AppStoreModel.SCHEDULER);
  }

  @Override
  public h_2 getUpgradeableApps(List installedApps) {
    JSONArray jsonArray = new JSONArray();
    try {
      // Every element must be a PackageInfo, or this cast throws ClassCastException. Each becomes
      // one object such as {"version_code":12,"pkg_name":"com.example.app"}.
      for (PackageInfo info : (List<PackageInfo>) installedApps) {
        JSONObject json = new JSONObject();
        json.put("version_code", info.versionCode);
        json.put("pkg_name", info.packageName);
        jsonArray.put(json);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    String data = jsonArray.toString();

    return api.getUpgradeableApps(data).F(L1.a_2.a())
        .u(AppStoreModel.SCHEDULER).m(new AppDataMergeConsumer(AppContainer.getInstallManager()){
          @Override
          public void accept(List<AppData> dataList){
            // Runs before the shared merge. Each returned app is written to the repository with
            // fromCache true, and its package records are passed to onPkgDataRemoved. dataList
            // must be non-null.
            DataSource database = AppContainer.getRepository();
            for(AppData data : dataList){
              AppContainer.getRepository().updateAppData(data, true);
              List<PkgData> pkgDatas = data.getPkgDataList();
              if(pkgDatas != null){
                for(PkgData pkgData : pkgDatas){
                  database.onPkgDataRemoved(pkgData);
                }
              }
            }
            // The merge into the install manager comes last, after the repository updates above.
            super.accept(dataList);
          }

        });
  }

  @Override
  public h_2 getLauncherRecommends() {
    return api.getLauncherRecommends().F(L1.a_2.a())
    .u(AppStoreModel.SCHEDULER)
    .m(new AppDataMergeConsumer(AppContainer.getInstallManager()));
  }

  @Override
  public h_2 getStartupRecommends() {
    return api.getStartupRecommendList().F(L1.a_2.a())
        .u(AppStoreModel.SCHEDULER)
        .m(new AppDataMergeConsumer(AppContainer.getInstallManager()));
  }

  @Override
  public h_2 getMainPageRankList() {
    return api.getMainPageRankList().F(L1.a_2.a())
        .u(AppStoreModel.SCHEDULER)
        .m(new e_2<List<AppList>>() {
          @Override
          public void accept(List<AppList> dataList) {
            // Every ranking list's apps are merged; a null outer list does nothing.
            AppStoreModel appStoreModel = AppContainer.getInstallManager();
            if(dataList != null){
              for(AppList data : dataList){
                appStoreModel.mergeAllAppData(data.getApps());
              }
            }
          }
        });
  }

  @Override
  public h_2 getMainPageTopBannerData() {
    return api.getMainPageTopBannerData().F(L1.a_2.a())
        .u(AppStoreModel.SCHEDULER)
        .m(data -> resolveTopBanners(data));
  }

  /**
   * Null banners are skipped, and each banner's app is swapped for the registered instance. A null
   * response, model or banner list does nothing.
   */
  private static void resolveTopBanners(MainPageTopBannerData data) {
    AppStoreModel model = AppContainer.getInstallManager();
    if (data == null || model==null) {
      return;
    }

    List<Banner> infos = data.getBanners();
    if (infos == null) {
      return;
    }

    for (Banner info : infos) {
      if (info == null) {
        continue;
      }
      AppData temp = info.getAppData();
      if (temp != null) {
        AppData realData = model.getOrRegisterAppData(temp);
        info.setAppData(realData);
      }
    }
  }

  @Override
  public h_2 getMainPageSecondData() {
    return api.getMainPageSecondData().F(L1.a_2.a())
        .u(AppStoreModel.SCHEDULER)
        .m(r -> resolveMainPageSecond(r));
  }

  /**
   * Hot and new apps are merged before banner apps are registered. If the banner list is null, the
   * merged lists still stand.
   */
  private static void resolveMainPageSecond(MainPageSecondData data) {
    AppStoreModel model = AppContainer.getInstallManager();
    if (data == null || model==null) {
      return;
    }

    model.mergeAllAppData(data.getHotApps());
    model.mergeAllAppData(data.getNewApps());

    List<Banner> infos = data.getBanners();
    if (infos == null) {
      return;
    }

    for (Banner info : infos) {
      if (info == null) {
        continue;
      }
      AppData temp = info.getAppData();
      if (temp != null) {
        AppData realData = model.getOrRegisterAppData(temp);
        info.setAppData(realData);
      }
    }
  }

  @Override
  public h_2 getMainDiscoverData() {
    return api.getMainDiscoverData().F(L1.a_2.a())
        .u(AppStoreModel.SCHEDULER)
        .m(r -> resolveCardGroups(r));
  }

  /**
   * Each card's app is swapped for the registered instance. A null model or group list does
   * nothing.
   */
  private static void resolveCardGroups(List<CardGroupData> data) {
    AppStoreModel model = AppContainer.getInstallManager();
    if (model==null || data == null) {
      return;
    }

    for(CardGroupData groupData : data){
      List<CardData> cardDatas = groupData.getCards();
      if(cardDatas != null) {
        for(CardData cardData : cardDatas){
          AppData newData = cardData.getAppData();
          if(newData != null) {
            cardData.setAppData(model.getOrRegisterAppData(newData));
          }
        }
      }
    }
  }

  @Override
  public h_2 getMainPageFirstData(){
    return api.getMainPageFirstData().F(L1.a_2.a())
        .u(AppStoreModel.SCHEDULER)
        .m(r -> resolveMainPageFirst(r));
  }

  /**
   * Swaps the app data in banners, bottom banners, small cards and timelines for the install
   * manager's registered instance, so the page holds the same objects the install manager tracks.
   */
  private static void resolveMainPageFirst(MainPageFirstData data) {
    AppStoreModel model = AppContainer.getInstallManager();
    if (data == null || model==null) {
      return;
    }

    List<Banner> banners = data.getBanners();
    if(banners != null) {
      Iterator<Banner> iterator = banners.iterator();
      while (iterator.hasNext()) {
        Banner banner  = iterator.next();
        if (banner == null) {
          continue;
        }
        AppData orginData = banner.getAppData();
        if(orginData != null) {
          AppData target = model.getOrRegisterAppData(orginData);
          banner.setAppData(target);
        }
      }
    }

    List<Banner> bottomBanners = data.getBottomBanners();
    if(bottomBanners != null){
      for(Banner banner : bottomBanners){
        AppData data1 = banner.getAppData();
        if(data1 != null) {
          banner.setAppData(model.getOrRegisterAppData(data1));
        }
      }
    }

    List<RecommendSmallCard> smallCards = data.getSmallCards();
    if(smallCards != null){
      for(RecommendSmallCard smallCard : smallCards){
        AppData data1 = smallCard.getAppData();
        if(data1 != null){
          smallCard.setAppData(model.getOrRegisterAppData(data1));
        }
      }
    }

    List<MainTimeLineData> timeLineDataList = data.getTimeLines();
    if(timeLineDataList != null) {
      for (int index=0; index < timeLineDataList.size(); index++) {
        MainTimeLineData timeLineData = timeLineDataList.get(index);
        if(timeLineData == null){
          continue;
        }
        List<TimelineAppData> timelineAppDatas = timeLineData.getTimelineApps();
        if(timelineAppDatas != null){
          for(TimelineAppData timelineAppData : timelineAppDatas){
            // Each app records the position of its timeline in the full list. Null timelines are
            // skipped but still count, so apps of the third entry get 2.
            timelineAppData.setIndex(index);
            AppData data1 = timelineAppData.getAppData();
            if(data1 != null){
              timelineAppData.setAppData(model.getOrRegisterAppData(data1));
            }
          }
        }
      }
    }
  }

  @Override
  public h_2 getMyGifts(int lastId, int size) {
    String stamp=String.valueOf(System.currentTimeMillis()/1000);
    String nonce= randomHexString(8);
    Map<String,String> map=new TreeMap<>();
    map.put("mumu-nonce", nonce);
    map.put("mumu-ts", stamp);
    map.put("last_id", String.valueOf(lastId));
    map.put("limit", String.valueOf(size));
    return api.getMyGiftsV2(lastId, size).F(L1.a_2.a());
  }

  @Override
  public h_2 getMyAppointments(int page, int pageSize) {
    return api.getMyAppointments(page, pageSize).F(L1.a_2.a())
        .u(AppStoreModel.SCHEDULER)
        .m(new AppDataMergeConsumer(AppContainer.getInstallManager()){

          @Override
          public void accept(List<AppData> dataList) {
            // Every appointment is marked booked before the shared merge runs. dataList must be
            // non-null.
            for(AppData data : dataList){
              data.setBooked(true);
            }
            super.accept(dataList);
          }
        });
  }

  @Override
  public h_2 getSubjectDetail(int subjectId) {
    return api.getSubjectDetail(subjectId).F(L1.a_2.a())
        .u(AppStoreModel.SCHEDULER)
        .m(new e_2<Subject>() {
          @Override
          public void accept(Subject subject) {
            List<AppData> dataList = subject.getApps();
            AppStoreModel appStoreModel = AppContainer.getInstallManager();
            // Merging and exposure reporting both happen only for a non-empty app list.
            if(dataList != null && !dataList.isEmpty()){
              appStoreModel.mergeAllAppData(dataList);
              WanKaReporter.reportExposureBatch(AppContainer.getApplication(), subject.getApps(), RemoteDataSource.this);
            }
          }
        });
  }

  @Override
  public h_2 getRecommendCardGroupData(int page, int pageSize) {
    return api.getRecommendCardGroupData(page, pageSize);
  }

  @Override
  public h_2 getArticleCards(int article, int page, int limit) {
    return api.getArticleCardGroupData(article, page, limit).F(L1.a_2.a());
  }

  @Override
  public h_2 getCpaReportWhiteList(){
    h_2<CpaReportWhiteListData> result = adminApi.getCpaReportWhiteList();
    // Null when the admin API gives nothing, so callers must handle a null return.
    if(result != null) {
      return result.F(L1.a_2.a())
        .u(AppStoreModel.SCHEDULER);
    }
    
    return null;
  }

  @Override
  public void updatePkgDataRow(com.squareup.sqlbrite3.a_2 databaseHelper, PkgData data, ContentValues values){}

  @Override
  public com.squareup.sqlbrite3.a_2 getDatabaseHelper() {
    return null;
  }

  @Override
  public void updateAppData(AppData data, boolean fromCache) {

  }

  @Override
  public h_2 reportWanKaExposure(final String pkgName, final String extras) {
    return api.reportWanKaExposure(pkgName, extras).F(L1.a_2.a());
  }

  @Override
  public h_2 reportWanKaDownloadComplete(final String pkgName, final String extras) {
    return api.reportWanKaDownloadComplete(pkgName, extras);
  }

  @Override
  public h_2 reportCpaEvent(
      final String ruid,
      final int eventType,
      final int destinationType,
      final String wankaId,
      final int callback,
      final String mac,
      final String oldAid,
      final String oldImei,
      final String ip
  ) {
    Application application = AppContainer.getApplication();

    String deviceId = DeviceInfo2.getImei(application);
    String androidId = PhoneInfoUtil.getAndroidId(application);
    String deviceModel = PhoneInfoUtil.getModel();
    int uuidAbTestKey = SensorTrackHelper.getUuidAbTestKey();
    int uuidAbBucketId = SensorTrackHelper.getUuidAbBucketId();
    int userIdAbBucketId = SensorTrackHelper.getUserIdAbBucketId();

    // Stays empty if reading the default user agent throws, so the event is still reported.
    String userAgent = "";
    try {
      userAgent = WebSettings.getDefaultUserAgent(application);
    } catch (Exception e) {
      e.printStackTrace();
    }

    h_2<Object> info = api.reportCpaEvent(
        deviceId,
        androidId,
        deviceModel,
        ruid,
        uuidAbTestKey,
        uuidAbBucketId,
        userIdAbBucketId,
        "9.1.4",
        eventType,
        destinationType,
        wankaId,
        callback,
        mac,
        oldAid,
        oldImei,
        ip,
        userAgent);

    // Null when the API gives nothing, so callers must handle a null return.
    if(info != null) {
      return info.F(L1.a_2.a()).u(AppStoreModel.SCHEDULER);
    }

    return null;
  }
}
