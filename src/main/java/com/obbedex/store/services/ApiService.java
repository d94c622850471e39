/*
 * Declares the Retrofit endpoints of the store backend, each returning an RxJava Observable that
 * performs the HTTP call when it is subscribed. Every method sends the client version, client id
 * and client type as the cv, ci and ct query parameters, so callers must supply all three. Path
 * templates are resolved against the base URL of whichever Retrofit instance creates this
 * interface.
 */
package com.obbedex.store.services;

import com.obbedex.store.services.Envelope.AppDetailEnvelope;
import com.obbedex.store.services.Envelope.AppEnvelope;
import com.obbedex.store.services.Envelope.CategoryEnvelope;
import com.obbedex.store.services.Envelope.HotSearchEnvelope;
import com.obbedex.store.services.Envelope.RecommendEnvelope;
import com.obbedex.store.services.Envelope.UpdateInfoEnvelope;

import java.util.ArrayList;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface ApiService {
  /**
   * Fetches the recommendation feed and sends only the three shared client parameters.
   */
  @GET(value = "recommend/info")
  Observable<RecommendEnvelope> getRecommendInfo(
  @Query(value = "cv") String clientVersion,
  @Query(value = "ci") String clientId,
  @Query(value = "ct") int clientType);

  /**
   * Searches by keyword, sent as q, and returns results in the same AppEnvelope shape that the
   * category listings use.
   */
  @GET(value = "search/query")
  Observable<AppEnvelope> searchApps(
  @Query(value = "cv") String clientVersion,
  @Query(value = "ci") String clientId,
  @Query(value = "ct") int clientType,
  @Query(value = "q") String keyword);

  /**
   * Reports one download outcome entirely through query parameters on a GET, and delivers the
   * response body as a raw String rather than a parsed envelope.
   */
  @GET(value = "stats/download")
  Observable<String> reportDownloadStats(
  @Query(value = "cv") String clientVersion,
  @Query(value = "ci") String clientId,
  @Query(value = "ct") int clientType,
  @Query(value = "pkg_name") String packageName,
  @Query(value = "url") String url,
  @Query(value = "status") int status,
  @Query(value = "ip") String ip,
  @Query(value = "rs_time") long rs_time,
  @Query(value = "fs") long fs,
  @Query(value = "dw_time") long dw_time,
  @Query(value = "dw_fs") long dw_fs);

  /**
   * Sends the installed packages and their version codes as the JSON body;
   * CacheService.fetchUpdateApps builds that list from its installed-app map.
   */
  @POST(value = "update/myapps")
  Observable<AppEnvelope> updateMyApps(
  @Query(value = "cv") String clientVersion,
  @Query(value = "ci") String clientId,
  @Query(value = "ct") int clientType,
  @Body ArrayList<UpdateInfoEnvelope> pkg_info_list);

  //get top category apps
  @GET(value = "recommend/categories/{category_id}")
  Observable<AppEnvelope> getCategoryApps(@Path(value = "category_id") String category_id,
  @Query(value = "cv") String clientVersion,
  @Query(value = "ci") String clientId,
  @Query(value = "ct") int clientType);

  //get apps of an index category
  @GET(value = "index/{app_type}/categories/{category_id}")
  Observable<AppEnvelope> getIndexCategoryApps(@Path(value = "app_type") String app_type,
  @Path(value = "category_id") String category_id,
  @Query(value = "cv") String clientVersion,
  @Query(value = "ci") String clientId,
  @Query(value = "ct") int clientType);

  /**
   * Uses the same URL as getIndexCategoryApps plus a cursor parameter, which selects a following
   * page of the same category.
   */
  @GET(value = "index/{app_type}/categories/{category_id}")
  Observable<AppEnvelope> getIndexCategoryAppsPage(@Path(value = "app_type") String app_type,
  @Path(value = "category_id") String category_id,
  @Query(value = "cv") String clientVersion,
  @Query(value = "ci") String clientId,
  @Query(value = "ct") int clientType,
  @Query(value = "cursor") String cursor);

  @GET(value = "search/hot")
  Observable<HotSearchEnvelope> getHotSearch(@Query(value = "cv") String clientVersion,
  @Query(value = "ci") String clientId,
  @Query(value = "ct") int clientType);

  /**
   * Lists the categories for one app_type; the ids it returns are the values the category-app
   * calls take as category_id.
   */
  @GET(value = "index/{app_type}/categories")
  Observable<CategoryEnvelope> getCategories(
  @Path(value = "app_type") String app_type,
  @Query(value = "cv") String clientVersion,
  @Query(value = "ci") String clientId,
  @Query(value = "ct") int clientType);

  /**
   * Looks up one app's details, with the package name placed in the path rather than the query.
   */
  @GET(value = "detail/pkg_name/{pkg_name}")
  Observable<AppDetailEnvelope> getAppDetail(@Path(value = "pkg_name") String pkg_name,
  @Query(value = "cv") String clientVersion,
  @Query(value = "ci") String clientId,
  @Query(value = "ct") int clientType);

}
