/*
 * Implements StoreApi over the network: each method sends a request through Api, or through
 * AdminApi for the CPA whitelist, and subscribes on the io scheduler. Many methods then switch to
 * AppStoreModel.workerScheduler and use a doOnNext step to merge or register the returned AppData
 * in the AppStoreModel from StoreManager.getConfigInfo(). After that step, result objects point at
 * the instances the model hands back. Some of these steps also send exposure reports through
 * WanKaReporter, passing this object so the report requests come back through reportWanKaExposure.
 * Members that concern local storage do nothing here or return an Observable that completes
 * without a value.
 */
package com.obbedex.store.data.remote;

import android.app.Application;
import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.webkit.WebSettings;

import com.obbedex.store.StoreManager;
import com.obbedex.store.base.AppDataMergeConsumer;
import com.obbedex.store.base.StoreApi;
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
import com.obbedex.store.data.search.SearchMixData;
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
import app.install.track.SensorTrackHelper;

import com.squareup.sqlbrite3.BriteDatabase;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteDataSource implements StoreApi {
  /**
   * Serves every request except the CPA whitelist, which is the only call that goes through
   * adminApi.
   */
  private final Api api;
  private final AdminApi adminApi;

  public RemoteDataSource(Api apiParam, AdminApi adminApiParam) {
    api = apiParam;
    adminApi = adminApiParam;
  }

  /**
   * There is no observeOn here, so subscribers receive the config on whatever thread the request
   * emits on, not on the worker scheduler.
   */
  @Override public Observable getStoreConfig() {
    return api.getStoreConfig().subscribeOn(Schedulers.io());
  }

  /**
   * Looks the app up by id when appid is positive and by package name otherwise; for example appid
   * 0 with pkg "com.a" goes to the package endpoint. The map step runs on the worker scheduler and
   * returns the model's instance instead of the server object.
   */
  public Observable getAppDetailWithSync(int appid, String pkg) {
    Observable<AppData> info = appid > 0? api.getAppDetail(appid) : api.getAppDetail(pkg);
    return info.subscribeOn(Schedulers.io())
        .observeOn(AppStoreModel.workerScheduler)
        .map(new Function<AppData, AppData>() {
          @Override public AppData apply(AppData remote){
          if(remote == null){
            return null;
          }

          // Read from the server copy before registration, because getOrRegisterAppData may return
          // an instance registered earlier that lacks these highlights; they are copied onto it
          // below.
          List subjectHighlights = remote.getSubjectHighlights();

          WanKaReporter.reportExposure(StoreManager.getApplication(), remote, RemoteDataSource.this);
          AppStoreModel appStoreModel = StoreManager.getConfigInfo();
          // The recommended apps are merged first, with the flag false, so they are in the model
          // by the time the detail is registered and returned.
          appStoreModel.mergeAppDataList(remote.getRecommendApps(), false);
          // The returned object may differ from remote; if it is null, null is what the map step
          // returns.
          AppData localData = appStoreModel.getOrRegisterAppData(remote);
          if(localData != null){
            localData.setSubjectHighlights(subjectHighlights);
            // Marks the shared instance as coming from this network read rather than from the
            // cache.
            localData.setFromCache(false);
          }
          return
            localData;
        }
    });
  }

  /**
   * Only the remote half answers here; a local read gives nothing.
   */
  @Override public Observable getAppsBySource(int appId, String pkg, boolean fromLocal) {
    return fromLocal ? Observable.empty() : getAppsConcat(appId, pkg);
  }

  @Override public Observable getCookies() {
    return api.getCookies();
  }

  @Override public Observable getRankGames(final int rankTypeId, final int limit, final int lastId) {
    // The merge in doOnNext runs on the worker scheduler before the subscriber sees the
    // RankGameData, so the model already holds its apps.
    return api.getRankGames(rankTypeId, limit, lastId).subscribeOn(Schedulers.io()).observeOn(AppStoreModel.workerScheduler)
        .doOnNext(rankGameData -> cacheRankGames(rankGameData));
  }

  /**
   * Does nothing when either the model or the response is null; otherwise only the app list is
   * merged.
   */
  private static void cacheRankGames(RankGameData rankGameData) {
    AppStoreModel appStoreModel = StoreManager.getConfigInfo();
    if(appStoreModel == null || rankGameData == null){
      return;
    }

    appStoreModel.mergeAllAppData(rankGameData.getAppList());
  }

  public Observable searchAll(String keyword) {
    // The second argument to search is always 7.
    return api.search(keyword, 7).subscribeOn(Schedulers.io())
        .observeOn(AppStoreModel.workerScheduler)
        .doOnNext(new Consumer<SearchResult>() {
      @Override public void accept(SearchResult result) {
        // Both the result list and the hot list are merged into the model before any exposure is
        // reported.
        List<AppData> apps = result.getResult(), downloads = result.getHot();
        AppStoreModel model = StoreManager.getConfigInfo();
        model.mergeAllAppData(apps);
        model.mergeAllAppData(downloads);

        // Collects the downloadable entries of both lists, results first and then hot, so a single
        // exposure report covers them; when both lists are null an empty list is reported.
        List<AppData> dataList = new ArrayList<>();
        if(apps != null) {
          WanKaReporter.filterDownloadable(apps, dataList);
        }
        if(downloads != null) {
          WanKaReporter.filterDownloadable(downloads, dataList);
        }
        // 上报曝光
        WanKaReporter.reportExposureList(StoreManager.getApplication(), dataList, RemoteDataSource.this);
      }
    });
  }

  @Override public Observable getHotSearch() {
    return api.getHotSearch().subscribeOn(Schedulers.io());
  }

  public Observable searchApps(String appType, int tagId, String sortType, int page, int pageSize) {
    // The tag id is always sent, so 12 becomes "12" and 0 becomes "0", unlike the three-tag
    // overload, which drops non-positive ids.
    return api.getApps(appType, String.valueOf(tagId), sortType, page, pageSize).subscribeOn(Schedulers.io())
        .observeOn(AppStoreModel.workerScheduler).doOnNext(new AppDataMergeConsumer(StoreManager.getConfigInfo()) {
          @Override
          public void accept(List<AppData> dataList) {
            // The shared merge runs first, then the same list is reported as one exposure batch.
            super.accept(dataList);
            WanKaReporter.reportExposureBatch(StoreManager.getApplication(), dataList, RemoteDataSource.this);
          }
        });
  }

  @Override public Observable searchApps(String appType, int firstTagId, int secondTagId, int thirdTagId,
      String sortType, int page, int pageSize) {
    // positive tag ids joined with ','
    StringBuilder tagIds = new StringBuilder(10);
    // Only positive tag ids are joined, and a comma follows the first and second when present.
    // For example 3, 0, 5 gives "3,5"; 1, 2, 0 gives "1,2,"; all non-positive gives an empty
    // string.
    if (firstTagId > 0) {
      tagIds.append(firstTagId);
      tagIds.append(',');
    }
    if (secondTagId > 0) {
      tagIds.append(secondTagId);
      tagIds.append(',');
    }
    if (thirdTagId > 0) {
      tagIds.append(thirdTagId);
    }
    // Uses the same request and merge-then-report pipeline as the single-tag overload, with the
    // joined tag string in place of one id.
    return api.getApps(appType, tagIds.toString(), sortType, page, pageSize).subscribeOn(Schedulers.io())
        .observeOn(AppStoreModel.workerScheduler).doOnNext(new AppDataMergeConsumer(StoreManager.getConfigInfo()) {
          @Override
          public void accept(List<AppData> dataList) {
            super.accept(dataList);
            WanKaReporter.reportExposureBatch(StoreManager.getApplication(), dataList, RemoteDataSource.this);
          }
        });
  }

  @Override public Observable searchMixNoLimited(String keyword, int limit) {
    Observable<SearchMixResult> info;
    // A negative limit selects the overload without the limit argument; zero and above are passed
    // on.
    if(limit < 0) {
      info = api.searchMixNoLimited(keyword);
    }else{
      info = api.searchMixNoLimited(keyword, limit);
    }
    // The search mix entries are resolved against the model on the worker scheduler before they
    // are emitted.
    return info.subscribeOn(Schedulers.io()).observeOn(AppStoreModel.workerScheduler)
        .doOnNext(r -> resolveSearchMix(r));
  }

  /**
   * Swaps each entry's app for the instance returned by mergeAppData(temp, true), so the emitted
   * result refers to the model's objects. Entries without data or without an app are left as they
   * are, and a null result, model or list stops the method.
   */
  private static void resolveSearchMix(SearchMixResult result) {
    AppStoreModel model = StoreManager.getConfigInfo();
    if (result == null || model==null) {
      return;
    }

    List<SearchMixInfo> infos = result.getResults();
    if (infos == null) {
      return;
    }

    for (SearchMixInfo info : infos) {
      SearchMixData data = info.getData();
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

  @Override public Observable searchRecommend(int type, int lastId, int count) {
    // Only the hot list of the recommendation is merged into the model; the rest of the result
    // passes through unchanged.
    return api.searchRecommend(type, lastId, count).subscribeOn(Schedulers.io()).observeOn(AppStoreModel.workerScheduler)
        .doOnNext(recommend -> cacheSearchRecommend(recommend));
  }

  private static void cacheSearchRecommend(SearchRecommendResult recommendResult) {
    AppStoreModel model = StoreManager.getConfigInfo();
    List<AppData> datas = recommendResult.getHot();
    model.mergeAllAppData(datas);
  }

  @Override public Observable searchMoreEmptyRecommend(int lastId, int count) {
    // The merge and the exposure report happen in handleEmptyRecommend before the subscriber gets
    // the result.
    return api.searchMoreEmptyRecommend(lastId, count).subscribeOn(Schedulers.io())
        .observeOn(AppStoreModel.workerScheduler).doOnNext(res -> handleEmptyRecommend(res));
  }

  /**
   * A null result does nothing. The list is merged only when both the model and the list are
   * non-null. The exposure report is sent even if no app is downloadable, in which case an empty
   * list is passed.
   */
  private void handleEmptyRecommend(SearchEmptyRecommendResult result) {
    if(result == null){
      return;
    }
    List<AppData> dataList = result.getAppList();
    AppStoreModel model = StoreManager.getConfigInfo();
    if(model !=null && dataList != null){
      model.mergeAllAppData(dataList);
    }

    List<AppData> filtered = new ArrayList<>();
    if(dataList != null) {
      WanKaReporter.filterDownloadable(dataList, filtered);
    }

    WanKaReporter.reportExposureList(StoreManager.getApplication(), filtered, this);
  }

  @Override public Observable getFilters(String appType) {
    return api.getFilters(appType).subscribeOn(Schedulers.io());
  }


  @Override public Observable getTopBarLabels() {
    return api.getTopBarLabels().subscribeOn(Schedulers.io());
  }

  public Observable getFallbackData(int type, String extras) {
    return null;
  }

  @Override public Observable getActivityCenterResult() {
    // Both this call and the next one only move delivery to the worker scheduler; they merge
    // nothing.
    return api.getActivityCenterResult().subscribeOn(Schedulers.io())
      .observeOn(AppStoreModel.workerScheduler);
  }

  @Override public Observable getRealNameVerifySetting() {
    return api.getRealNameVerifySetting().subscribeOn(Schedulers.io())
      .observeOn(AppStoreModel.workerScheduler);
  }

  @Override
  public void clearPkg(PkgData data) {

  }

  @Override
  public Observable getWanKaDownloadInfo(String url, String reportData) {
    return api.getWanKaDownloadInfo(url, reportData).subscribeOn(Schedulers.io());
  }

  @Override
  public void removePkg(PkgData pkgData) {

  }

  @Override
  public Observable getRecommendAssistant(PkgData pkgData) {
    // Turns the task state into the value sent to the server: 3 gives 1, 9 gives 2, 13 gives 3,
    // and every other state gives 0. For example, a task in state 9 sends 2 with its package name
    // and the host application's package name.
    int taskState = pkgData.getStateValue();
    int state= 0;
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
    return api.askRecommendAssistant(pkgData.getPkgName(), state, StoreManager.getApplication().getPackageName()).subscribeOn(Schedulers.io());
  }

  @Override
  public Observable pickCoupon(int couponId, String ruid) {
    String stamp=String.valueOf(System.currentTimeMillis()/1000);
    String nonce= randomHexString(8);
    Map<String,String> map=new TreeMap<>();
    map.put("mumu-nonce", nonce);
    map.put("mumu-ts", stamp);
    map.put("coupon_id", String.valueOf(couponId));
    map.put("uuid", ruid);
    return api.pickCouponV2(couponId, ruid).subscribeOn(Schedulers.io());
  }

  @Override
  public Observable getRedeemCode(int giftId, String ruid) {
    String stamp=String.valueOf(System.currentTimeMillis()/1000);
    String nonce= randomHexString(8);
    Map<String,String> map=new TreeMap<>();
    map.put("mumu-nonce", nonce);
    map.put("mumu-ts", stamp);
    map.put("gift_id", String.valueOf(giftId));
    map.put("uuid", ruid);
    return api.getRedeemCodeV2(giftId, ruid).subscribeOn(Schedulers.io());
  }

  @Override
  public Observable getWelfareData() {
    return api.getWelfareData().subscribeOn(Schedulers.io());
  }


  /**
   * Builds length characters, each a lowercase hex digit 0 to f taken from a new Random, so length
   * 8 gives an eight-character string such as "3fa09c1e".
   */
  private String randomHexString(int length){
    StringBuilder sb = new StringBuilder();
    for(int i=0; i< length; i++){
      sb.append(Integer.toHexString(new Random().nextInt(16)));
    }
    return sb.toString();
  }

  @Override
  public Observable getMyCoupons(int lastId, int size) {
    String stamp=String.valueOf(System.currentTimeMillis()/1000);
    String nonce= randomHexString(8);
    Map<String,String> map=new TreeMap<>();
    map.put("mumu-nonce", nonce);
    map.put("mumu-ts", stamp);
    map.put("last_id", String.valueOf(lastId));
    map.put("limit", String.valueOf(size));
    return api.getMyCouponsV2(lastId, size).subscribeOn(Schedulers.io());
  }

  public Observable getWelfareHotGifts() {
    return api.getWelfareHotGiftData().subscribeOn(Schedulers.io());
  }

  @Override
  public Observable getFloatingLabels() {
    return api.getFloatingLabels().subscribeOn(Schedulers.io());
  }

  @Override
  public Observable getAppointments(int lastId, int count) {
    // The plain AppDataMergeConsumer merges the returned appointment apps into the model, with no
    // exposure report.
    return api.getAppointments(lastId, count).subscribeOn(Schedulers.io())
        .observeOn(AppStoreModel.workerScheduler).doOnNext(new AppDataMergeConsumer(StoreManager.getConfigInfo()));
  }

  public Observable getUnsupportedList(String extras) {
    return null;
  }

  @Override
  public Observable getBookedDownloads() {
    return api.getBookedDownloads().subscribeOn(Schedulers.io())
        .observeOn(AppStoreModel.workerScheduler).doOnNext(new Consumer<BookedRepsonse>() {
          @Override
          public void accept(BookedRepsonse bookedRepsonse) {
            // Each booked app is flagged as reserved by the user before the merge, so the model's
            // copies carry the flag; a null or empty list skips both steps.
            List<AppData> datas=bookedRepsonse.getPkgData();
            if(datas!=null&&!datas.isEmpty()) {
              for(AppData data:datas){
                data.setUserMakeReservation(true);
              }
              AppStoreModel appModel = StoreManager.getConfigInfo();
              appModel.mergeAllAppData(datas);
            }
              }
        });
  }

  @Override
  public Observable markBookedDownloaded(String packageName) {
    return api.markBookedDownloaded(packageName).subscribeOn(Schedulers.io());
  }

  @Override
  public Observable markAutoDownload(int appId) {
    return api.markAutoDownload(appId).subscribeOn(Schedulers.io());
  }

  @Override
  public void updateCounter(int state, int progress) {

  }

  public Observable getUnsupportedRecommend() {
    return null;
  }

  @Override
  public Observable getAppOpenTimelineData(int appId) {
    return api.getAppOpenTimelineData(appId).subscribeOn(Schedulers.io());
  }

  public Observable getAppGifts(final int appId) {
    return null;
  }

  @Override
  public Observable getWelfareGifts(int lastId, int limit) {
    return api.getWelfareGifts(lastId, limit).subscribeOn(Schedulers.io())
        .observeOn(AppStoreModel.workerScheduler);
  }

  @Override
  public Observable getWelfareActivities(int lastId, int limit) {
    return api.getWelfareActivities(lastId, limit).subscribeOn(Schedulers.io())
        .observeOn(AppStoreModel.workerScheduler);
  }

  /**
   * Sends the installed packages as a JSON array of objects, each with version_code and pkg_name.
   * Two packages give a two-element array. Each element must be a PackageInfo or the cast fails. A
   * JSONException ends the loop, so only the entries built before it are sent.
   */
  public Observable getUpgradeableApps(List installedApps) {
    JSONArray jsonArray = new JSONArray();
    try {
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

    return api.getUpgradeableApps(data).subscribeOn(Schedulers.io())
        .observeOn(AppStoreModel.workerScheduler).doOnNext(new AppDataMergeConsumer(StoreManager.getConfigInfo()){
          @Override
          public void accept(List<AppData> dataList){
            // Runs before the shared merge. Each returned app is written to the repository with
            // fromCache true, and its package records are passed to removePkg. dataList
            // must be non-null.
            StoreApi database = StoreManager.getAppComponent();
            for(AppData data : dataList){
              StoreManager.getAppComponent().saveAppData(data, true);
              List<PkgData> pkgDatas = data.getChannelsPackageInfo();
              if(pkgDatas != null){
                for(PkgData pkgData : pkgDatas){
                  database.removePkg(pkgData);
                }
              }
            }
            // The shared merge runs only after every app has been saved and its package records
            // removed.
            super.accept(dataList);
          }

        });
  }

  @Override
  public Observable getLauncherRecommends() {
    // This call and getStartupRecommends both merge the returned list with the plain
    // AppDataMergeConsumer before emitting it.
    return api.getLauncherRecommends().subscribeOn(Schedulers.io())
    .observeOn(AppStoreModel.workerScheduler)
    .doOnNext(new AppDataMergeConsumer(StoreManager.getConfigInfo()));
  }

  public Observable getStartupRecommends() {
    return api.getStartupRecommendList().subscribeOn(Schedulers.io())
        .observeOn(AppStoreModel.workerScheduler)
        .doOnNext(new AppDataMergeConsumer(StoreManager.getConfigInfo()));
  }

  @Override
  public Observable getMainPageRankList() {
    return api.getMainPageRankList().subscribeOn(Schedulers.io())
        .observeOn(AppStoreModel.workerScheduler)
        .doOnNext(new Consumer<List<AppList>>() {
          @Override
          public void accept(List<AppList> dataList) {
            AppStoreModel appStoreModel = StoreManager.getConfigInfo();
            // Each AppList group's apps are merged in turn; a null response skips the merge.
            if(dataList != null){
              for(AppList data : dataList){
                appStoreModel.mergeAllAppData(data.getAppList());
              }
            }
          }
        });
  }

  @Override
  public Observable getMainPageTopBannerData() {
    // Banner apps are swapped for the model's instances before the banner data is emitted.
    return api.getMainPageTopBannerData().subscribeOn(Schedulers.io())
        .observeOn(AppStoreModel.workerScheduler)
        .doOnNext(data -> resolveTopBanners(data));
  }

  /**
   * Replaces each banner's app with the instance from getOrRegisterAppData. Null banners and
   * banners without an app are skipped. A null response, model or banner list makes the method do
   * nothing.
   */
  private static void resolveTopBanners(MainPageTopBannerData data) {
    AppStoreModel model = StoreManager.getConfigInfo();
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
      AppData temp = info.getAppInfo();
      if (temp != null) {
        AppData realData = model.getOrRegisterAppData(temp);
        info.setAppInfo(realData);
      }
    }
  }

  @Override
  public Observable getMainPageSecondData() {
    return api.getMainPageSecondData().subscribeOn(Schedulers.io())
        .observeOn(AppStoreModel.workerScheduler)
        .doOnNext(r -> resolveMainPageSecond(r));
  }

  /**
   * The hot apps and hot games are merged before the video-banner check, so they reach the model
   * even when there are no video banners. Each video banner's app is then swapped for the
   * registered instance.
   */
  private static void resolveMainPageSecond(MainPageSecondData data) {
    AppStoreModel model = StoreManager.getConfigInfo();
    if (data == null || model==null) {
      return;
    }

    model.mergeAllAppData(data.getHotApps());
    model.mergeAllAppData(data.getHotGames());

    List<Banner> infos = data.getVideoBanners();
    if (infos == null) {
      return;
    }

    for (Banner info : infos) {
      if (info == null) {
        continue;
      }
      AppData temp = info.getAppInfo();
      if (temp != null) {
        AppData realData = model.getOrRegisterAppData(temp);
        info.setAppInfo(realData);
      }
    }
  }

  @Override
  public Observable getMainDiscoverData() {
    return api.getMainDiscoverData().subscribeOn(Schedulers.io())
        .observeOn(AppStoreModel.workerScheduler)
        .doOnNext(r -> resolveCardGroups(r));
  }

  /**
   * For every card in every group, the card's app is replaced with the model's registered
   * instance. Groups without cards and cards without an app are left unchanged.
   */
  private static void resolveCardGroups(List<CardGroupData> data) {
    AppStoreModel model = StoreManager.getConfigInfo();
    if (model==null || data == null) {
      return;
    }

    for(CardGroupData groupData : data){
      List<CardData> cardDatas = groupData.getCards();
      if(cardDatas != null) {
        for(CardData cardData : cardDatas){
          AppData newData = cardData.getAppInfo();
          if(newData != null) {
            cardData.setAppInfo(model.getOrRegisterAppData(newData));
          }
        }
      }
    }
  }

  @Override
  public Observable getMainPageFirstData(){
    return api.getMainPageFirstData().subscribeOn(Schedulers.io())
        .observeOn(AppStoreModel.workerScheduler)
        .doOnNext(r -> resolveMainPageFirst(r));
  }

  /**
   * Resolves four sections in turn: top banners, daily recommends, small cards and the timeline.
   * Each app found there is replaced with the instance from getOrRegisterAppData. Only top banners
   * and timeline groups are checked for null entries.
   */
  private static void resolveMainPageFirst(MainPageFirstData data) {
    AppStoreModel model = StoreManager.getConfigInfo();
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
        AppData orginData = banner.getAppInfo();
        if(orginData != null) {
          AppData target = model.getOrRegisterAppData(orginData);
          banner.setAppInfo(target);
        }
      }
    }

    List<Banner> bottomBanners = data.getDailyRecommend();
    if(bottomBanners != null){
      for(Banner banner : bottomBanners){
        AppData appInfo = banner.getAppInfo();
        if(appInfo != null) {
          banner.setAppInfo(model.getOrRegisterAppData(appInfo));
        }
      }
    }

    List<RecommendSmallCard> smallCards = data.getCards();
    if(smallCards != null){
      for(RecommendSmallCard smallCard : smallCards){
        AppData appInfo = smallCard.getAppInfo();
        if(appInfo != null){
          smallCard.setAppInfo(model.getOrRegisterAppData(appInfo));
        }
      }
    }

    List<MainTimeLineData> timeLineDataList = data.getTimeline();
    if(timeLineDataList != null) {
      // Uses an index loop because each timeline app is stamped with the position of its group.
      // Apps in the third group get index 2, and a null group still uses up its position.
      for (int index=0; index < timeLineDataList.size(); index++) {
        MainTimeLineData timeLineData = timeLineDataList.get(index);
        if(timeLineData == null){
          continue;
        }
        List<TimelineAppData> timelineAppDatas = timeLineData.getTimelineAppList();
        if(timelineAppDatas != null){
          for(TimelineAppData timelineAppData : timelineAppDatas){
            timelineAppData.setIndex(index);
            AppData appInfo = timelineAppData.getAppInfo();
            if(appInfo != null){
              timelineAppData.setAppInfo(model.getOrRegisterAppData(appInfo));
            }
          }
        }
      }
    }
  }

  @Override
  public Observable getMyGifts(int lastId, int size) {
    String stamp=String.valueOf(System.currentTimeMillis()/1000);
    String nonce= randomHexString(8);
    Map<String,String> map=new TreeMap<>();
    map.put("mumu-nonce", nonce);
    map.put("mumu-ts", stamp);
    map.put("last_id", String.valueOf(lastId));
    map.put("limit", String.valueOf(size));
    return api.getMyGiftsV2(lastId, size).subscribeOn(Schedulers.io());
  }

  @Override
  public Observable getMyAppointments(int lastId, int count) {
    return api.getMyAppointments(lastId, count).subscribeOn(Schedulers.io())
        .observeOn(AppStoreModel.workerScheduler)
        .doOnNext(new AppDataMergeConsumer(StoreManager.getConfigInfo()){

          @Override
          public void accept(List<AppData> dataList) {
            // Every appointment is flagged as reserved before the shared merge; the list must be
            // non-null.
            for(AppData data : dataList){
              data.setUserMakeReservation(true);
            }
            super.accept(dataList);
          }
        });
  }

  @Override
  public Observable getSubjectDetail(int subjectId) {
    return api.getSubjectDetail(subjectId).subscribeOn(Schedulers.io())
        .observeOn(AppStoreModel.workerScheduler)
        .doOnNext(new Consumer<Subject>() {
          @Override
          public void accept(Subject subject) {
            List<AppData> dataList = subject.getAppList();
            AppStoreModel appStoreModel = StoreManager.getConfigInfo();
            // Merging and the exposure batch happen only for a non-empty app list; a subject with
            // no apps passes through untouched.
            if(dataList != null && !dataList.isEmpty()){
              appStoreModel.mergeAllAppData(dataList);
              WanKaReporter.reportExposureBatch(StoreManager.getApplication(), subject.getAppList(), RemoteDataSource.this);
            }
          }
        });
  }

  @Override
  public Observable getRecommendCardGroupData(int groupId, int limit) {
    return api.getRecommendCardGroupData(groupId, limit).subscribeOn(Schedulers.io());
  }

  public Observable getArticleCards(int appId, int limit, int lastId) {
    return api.getArticleCardGroupData(appId, limit, lastId).subscribeOn(Schedulers.io());
  }

  @Override
  public Observable getCpaReportWhiteList(){
    // The only request sent through adminApi; if it returns null, this method returns null as
    // well.
    Observable<CpaReportWhiteListData> result = adminApi.getCpaReportWhiteList();
    if(result != null) {
      return result.subscribeOn(Schedulers.io())
        .observeOn(AppStoreModel.workerScheduler);
    }
    
    return null;
  }

  @Override
  public void insertPkgRecord(BriteDatabase databaseHelper, PkgData data, ContentValues values){}

  @Override
  public BriteDatabase getDatabase() {
    return null;
  }

  @Override
  public void saveAppData(AppData data, boolean fromCache) {

  }

  @Override
  public Observable reportWanKaExposure(final String url, final String reportData) {
    // Both exposure and download-complete reports are plain pass-throughs on the io scheduler.
    return api.reportWanKaExposure(url, reportData).subscribeOn(Schedulers.io());
  }

  @Override
  public Observable reportWanKaDownloadComplete(final String url, final String reportData) {
    return api.reportWanKaDownloadComplete(url, reportData).subscribeOn(Schedulers.io());
  }

  // The search history is kept on the device (LocalDataSource); the server holds none.
  @Override
  public Observable getCategories(int limit) {
    return Observable.empty();
  }

  @Override
  public void saveSearchKeyword(String keyword) {
  }

  @Override
  public Observable clearCategories() {
    return Observable.empty();
  }

  public Observable reportCpaEvent(
      final String reqId,
      final int eventType,
      final int appId,
      final String appName,
      final int channelId,
      final String packageName,
      final String channelName,
      final String resource,
      final String fromId
  ) {
    // Gathers the device identifiers, model and A/B test keys from the helpers at call time, so
    // each report reflects the current values.
    Application application = StoreManager.getApplication();

    String deviceId = DeviceInfo2.getImei(application);
    String androidId = PhoneInfoUtil.getAndroidId(application);
    String deviceModel = PhoneInfoUtil.getModel();
    int uuidAbTestKey = SensorTrackHelper.getUuidAbTestKey();
    int uuidAbBucketId = SensorTrackHelper.getUuidAbBucketId();
    int userIdAbBucketId = SensorTrackHelper.getUserIdAbBucketId();

    // Stays empty if WebSettings throws, so the report is still sent without a user agent.
    String userAgent = "";
    try {
      userAgent = WebSettings.getDefaultUserAgent(application);
    } catch (Exception e) {
      e.printStackTrace();
    }

    // The arguments follow this order: device values, request id, A/B values, a fixed string, then
    // the event fields as passed in. A null from the Api call makes this method return null.
    Observable<Object> info = api.reportCpaEvent(
        deviceId,
        androidId,
        deviceModel,
        reqId,
        uuidAbTestKey,
        uuidAbBucketId,
        userIdAbBucketId,
        "9.1.4",
        eventType,
        appId,
        appName,
        channelId,
        packageName,
        channelName,
        resource,
        fromId,
        userAgent);

    if(info != null) {
      return info.subscribeOn(Schedulers.io()).observeOn(AppStoreModel.workerScheduler);
    }

    return null;
  }

  /**
   * The remote half of a detail read: the detail of the app by id, or by package name when the id
   * is not positive.
   */
  @Override
  public Observable getAppsConcat(int appId, String packageName) {
    return getAppDetailWithSync(appId, packageName);
  }

  @Override
  public Observable getAppDetailMerged(int appId, String packageName) {
    // getAppDetailMerged is the same detail read as getAppsConcat, with the same id-or-package
    // choice.
    return getAppDetailWithSync(appId, packageName);
  }

  @Override
  public Observable queryAppByPkg(String pkg) {
    // Passes id 0, so the positive-id check fails and the lookup always goes by package name.
    return getAppDetailWithSync(0, pkg);
  }

  @Override
  public Observable queryByName(String pkg) {
    // Also passes id 0, so the given string is always sent to the package-name endpoint.
    return getAppDetailWithSync(0, pkg);
  }

  // Most calls below have no endpoint in Api (they belong to the local store or to the old
  // protocol): each completes without a value. getRecentApps, reportDownload and getDownloadUrl
  // are served by the methods above under their own names.

  @Override
  public Observable getLocalAppList() {
    return Observable.empty();
  }

  @Override
  public Observable getLocalAppById(int id) {
    return Observable.empty();
  }

  @Override
  public Observable saveAppList(List apps) {
    return Observable.empty();
  }

  @Override
  public Observable getAutoDownloadList() {
    return Observable.empty();
  }

  @Override
  public Observable getRecentApps() {
    // The apps offered at the first launch (game/startup_apps/).
    return getStartupRecommends();
  }

  @Override
  public Observable getUpdateApps() {
    return Observable.empty();
  }

  @Override
  public Observable reportDownload(String reqId, int eventType, int appId, String appName, int channelId,
      String packageName, String channelName, String resource, String fromId) {
    // The CPA report (CpaReportManager): req_id, event type, app id, app name, channel id,
    // package, channel name, resource and fromid, in reportCpaEvent's order.
    return reportCpaEvent(reqId, eventType, appId, appName, channelId, packageName, channelName, resource, fromId);
  }

  @Override
  public Observable getPkgInfo(PkgData item) {
    return Observable.empty();
  }

  @Override
  public Observable getDownloadUrl(String appType, int tagId, String sortType, int page, int pageSize) {
    // The app library pages: app type, tag id, sort, page and page size ({app_type}/load_more_apps).
    return searchApps(appType, tagId, sortType, page, pageSize);
  }

  @Override
  public Observable getCategoryApps(int x0, int hi, int lo) {
    return Observable.empty();
  }
}
