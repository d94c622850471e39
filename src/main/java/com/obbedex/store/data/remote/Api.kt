/*
 * Declares the Retrofit HTTP endpoints the store calls, covering game details and lists, search,
 * recommendation pages, account login and binding, coupons and gifts, welfare pages, ad and
 * install reporting, and mini-game tokens. Most paths are relative and resolve against the base
 * URL of the Retrofit instance that builds the interface. A few start with "/", and the @Url
 * methods take their full address from the caller. Older calls return RxJava Observables and newer
 * ones return coroutine Deferreds, mostly wrapping a JsonResponse envelope, plus one suspend
 * function. Paged lists use last_id and limit query parameters.
 */
package com.obbedex.store.data.remote

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url
import retrofit2.http.Body

import com.obbedex.store.data.AppData
import com.obbedex.store.data.AppDetail
import com.obbedex.store.data.AppList
import com.obbedex.store.data.AppListData
import com.obbedex.store.data.AppointResult
import com.obbedex.store.data.ArticleCard
import com.obbedex.store.data.BookedRepsonse
import com.obbedex.store.data.Cookies
import com.obbedex.store.data.Coupon
import com.obbedex.store.data.DesktopConfig
import com.obbedex.store.data.Filters
import com.obbedex.store.data.Gift
import com.obbedex.store.data.HomeData
import com.obbedex.store.data.HomeTabConfig
import com.obbedex.store.data.MiniAppAuthToken
import com.obbedex.store.data.PkgReplacement
import com.obbedex.store.data.RankGameData
import com.obbedex.store.data.RecommendResult
import com.obbedex.store.data.SearchEmptyRecommendResult
import com.obbedex.store.data.SearchRecommendResult
import com.obbedex.store.data.SearchResult
import com.obbedex.store.data.SmsResult
import com.obbedex.store.data.StoreConfig
import com.obbedex.store.data.Subject
import com.obbedex.store.data.SystemAppResponse
import com.obbedex.store.data.TopBarLabelData
import com.obbedex.store.data.UserProfile
import com.obbedex.store.data.WankaDownloadInfo
import com.obbedex.store.data.WechatAccessToken
import com.obbedex.store.data.WechatAuthQrCode
import com.obbedex.store.data.WechatLoginResult
import com.obbedex.store.data.WechatQrcodeResult
import com.obbedex.store.data.WelfareGiftData
import com.obbedex.store.data.WelfarePageData
import com.obbedex.store.data.appDetail.OpenTimelineData
import com.obbedex.store.data.feedback.FeedbackUrlResp
import com.obbedex.store.data.search.SearchMixResult
import com.obbedex.store.data.userinfo.UserBriefInfo
import com.obbedex.store.data.userinfo.Userinfo
import com.obbedex.store.data.welfare.WelfareActivity
import com.obbedex.store.data.welfare.WelfareGift
import com.obbedex.store.distribAd.DistribAdReq
import com.obbedex.store.distribAd.DistribAdResp
import com.obbedex.store.miniapp.DetectMiniPlayTime
import com.obbedex.store.recommend.data.CardGroupData
import com.obbedex.store.recommend.data.MainPageFirstData
import com.obbedex.store.recommend.data.MainPageSecondData
import com.obbedex.store.recommend.data.MainPageTopBannerData
import com.obbedex.store.recommend.data.RecommendFirstPageData
import com.obbedex.store.recommend.data.RecommendGroupData
import com.obbedex.store.user.realNameVerify.RealNameVerifySetting
import com.obbedex.store.web.activityCenter.ActivityCenterResult

import kotlinx.coroutines.Deferred

import io.reactivex.Observable

/**
 * Retrofit builds the implementation at runtime from these annotations, so each return type needs
 * a matching call adapter on that Retrofit instance: RxJava for Observable, a coroutine adapter
 * for Deferred.
 */
interface Api {
    /**
     * Three functions share "v2/game/detail": two look up by app_id and differ only in return
     * wrapper (Observable or Deferred of JsonResponse), and one looks up by pkg_name.
     */
    @GET("v2/game/detail")
    fun getAppDetail(@Query("app_id") appId: Int): Observable<AppData>

    @GET("v2/game/detail")
    fun getAppDetailKt(@Query("app_id") appId: Int): Deferred<JsonResponse<AppDetail>>

    /**
     * Overloading on the parameter type lets this share the name getAppDetail while switching the
     * query key to pkg_name.
     */
    @GET("v2/game/detail")
    fun getAppDetail(@Query("pkg_name") pkgName: String): Observable<AppData>

    /**
     * All three parameters are non-null Kotlin types, so pkg_name, action and scene are always
     * appended to the query string.
     */
    @GET("pkg/recommend/install")
    fun askRecommendAssistant(
        @Query("pkg_name") packageName: String,
        @Query("action") action: Int,
        @Query("scene") scene: String
    ): Observable<RecommendResult>

    /**
     * The {app_type} segment matches the "app_type" name on the @Path parameter; getAppList and
     * getFilters use the same pattern.
     */
    @GET("{app_type}/load_more_apps")
    fun getApps(
        @Path("app_type") appType: String,
        @Query("tag_ids") tags: String,
        @Query("sorted_type") sortType: String,
        @Query("page") page: Int,
        @Query("limit") count: Int
    ): Observable<List<AppData>>

    /**
     * Substitution example: appType "game" yields GET game/index relative to the base URL.
     */
    @GET("{app_type}/index")
    fun getAppList(@Path("app_type") appType: String): Observable<AppListData>

    @GET("{app_type}/tag_list")
    fun getFilters(@Path("app_type") type: String): Observable<Filters>

    /**
     * Unlike search below, this sends only keyword and leaves limit out of the query string.
     */
    @GET("game/search/")
    fun searchNoLimited(
        @Query("keyword") keyword: String
    ): Observable<SearchResult>

    //联想词
    @GET("game/search_tips")
    fun autoThink(
        @Query("keyword") keyword: String,
        @Query("limit") number: Int
    ): Observable<SearchResult>

    @GET("game/search/")
    fun search(
        @Query("keyword") keyword: String,
        @Query("limit") number: Int
    ): Observable<SearchResult>

    /**
     * The two overloads differ by arity: this form adds limit, and the one-argument form sends
     * only keyword.
     */
    @GET("game/search_mix")
    fun searchMixNoLimited(@Query("keyword") keyword: String, @Query("limit") limit: Int): Observable<SearchMixResult>

    @GET("game/search_mix")
    fun searchMixNoLimited(@Query("keyword") keyword: String): Observable<SearchMixResult>

    /**
     * Pages with last_id and limit; the result is a SearchEmptyRecommendResult, not a plain list.
     */
    @GET("game/search_more_apps")
    fun searchMoreEmptyRecommend(
        @Query("last_id") lastId: Int,
        @Query("limit") count: Int
    ): Observable<SearchEmptyRecommendResult>

    /**
     * This overload sends no query parameters at all; the next one adds type, last_id and limit
     * for paging.
     */
    @GET("game/search_recommend/")
    fun searchRecommend(
    ): Observable<SearchRecommendResult>

    @GET("game/search_recommend/")
    fun searchRecommend(
        @Query("type") type: Int,
        @Query("last_id") lastId: Int,
        @Query("limit") count: Int
    ): Observable<SearchRecommendResult>


    /**
     * The template carries a fixed segment and its own query string; Retrofit keeps that literal
     * part and substitutes only {app_type}.
     */
    @GET("index/{app_type}/categories/63?allsubject=1")
    fun getSubjectList(@Path("app_type") appType: String): Observable<List<Subject>>

    /**
     * The Kotlin name subjectId is sent under the query key topic_id.
     */
    @GET("topic/detail")
    fun getSubjectDetail(@Query("topic_id") subjectId: Int): Observable<Subject>

    /**
     * Takes no parameters and returns the list directly, with no envelope type.
     */
    @GET("game/startup_apps/")
    fun getStartupRecommendList(): Observable<List<AppData>>


    /**
     * Pages reservation apps with last_id and limit; getMyAppointments below has the same shape on
     * an account path.
     */
    @GET("game/load_more_reservation_apps/")
    fun getAppointments(
            @Query("last_id") lastId: Int,
            @Query("limit") count: Int
    ): Observable<List<AppData>>

    /**
     * Takes the same mobile/code pair as loginWithMobile, but on account/get_token and with @Query
     * rather than @Field parameters.
     */
    @GET("account/get_token/")
    fun login(
        @Query("mobile") account: String,
        @Query("code") smsCode: String
    ): Observable<UserProfile>

    @FormUrlEncoded
    @POST("account/mobile_bind")
    fun bindMobileWhenLogin(
        @Field("ticket") ticket: String,
        @Field("mobile") mobile: String,
        @Field("code") smsCode: String
    ): Observable<UserProfile>

    /**
     * Sends only the ticket, to a sub-path of the bind endpoint, and returns the same UserProfile
     * type as binding.
     */
    @FormUrlEncoded
    @POST("account/mobile_bind/skip")
    fun skipBindMobileWhenLogin(@Field("ticket") ticket: String): Observable<UserProfile>

    /**
     * Both values go in the form body as plain numbers; delete is an Int, not a Boolean.
     */
    @FormUrlEncoded
    @POST("account/make_reservation/")
    fun makeAppointment(
        @Field("app_id") appId: Int,
        @Field("delete") delete: Int
    ): Observable<AppointResult>

    /**
     * The response is typed Any, so callers get no specific model from it.
     */
    @FormUrlEncoded
    @POST("account/clear_reddot")
    fun clearRedDot(@Field("position") redDotPosition: Int): Observable<Any>

    @GET("account/my_reservations/")
    fun getMyAppointments(
            @Query("last_id") lastId: Int,
            @Query("limit") count: Int
    ): Observable<List<AppData>>

    /**
     * The v1 and v2 coupon lists take the same parameters and return the same type; only the path
     * prefix differs.
     */
    @GET("account/my_coupons/")
    fun getMyCoupons(
            @Query("last_id") lastId: Int,
            @Query("limit") count: Int
    ): Observable<List<Coupon>>

    @GET("v2/account/my_coupons/")
    fun getMyCouponsV2(
            @Query("last_id") lastId: Int,
            @Query("limit") count: Int
    ): Observable<List<Coupon>>

    @GET("account/my_gifts/")
    fun getMyGifts(
            @Query("last_id") lastId: Int,
            @Query("limit") count: Int
    ): Observable<List<Gift>>

    /**
     * As with coupons, the v2 gift list differs from v1 only by its path prefix.
     */
    @GET("v2/account/my_gifts/")
    fun getMyGiftsV2(
            @Query("last_id") lastId: Int,
            @Query("limit") count: Int
    ): Observable<List<Gift>>

    @FormUrlEncoded
    @POST("account/pick_gift/")
    fun getRedeemCode(
        @Field("gift_id") giftId: Int,
        @Field("uuid") uuid: String
    ): Observable<Gift>

    /**
     * The trailing comma after uuid is legal Kotlin parameter syntax and adds no field.
     */
    @FormUrlEncoded
    @POST("v2/account/pick_gift/")
    fun getRedeemCodeV2(@Field("gift_id") giftId: Int, @Field("uuid") uuid: String, ): Observable<Gift>

    @FormUrlEncoded
    @POST("account/pick_coupon/")
    fun pickCoupon(
            @Field("coupon_id") couponId: Int,
            @Field("uuid") uuid: String
    ): Observable<Coupon>

    /**
     * Same form fields and result type as pickCoupon; only the v2 prefix differs.
     */
    @FormUrlEncoded
    @POST("v2/account/pick_coupon/")
    fun pickCouponV2(
        @Field("coupon_id") couponId: Int,
        @Field("uuid") uuid: String
    ): Observable<Coupon>

    /**
     * Marked @POST without @FormUrlEncoded and without any @Field parameter, like logout and getWechatQrcodeToLogin.
     */
    @POST("account/get_web_token")
    fun getCookies(): Observable<Cookies>

    /**
     * Account and password go as form fields in the POST body, not in the query string as in
     * login.
     */
    @FormUrlEncoded
    @POST("account/login/by_psw")
    fun loginWithPws(
        @Field("account") account: String,
        @Field("password") password: String
    ): Observable<UserProfile>

    @FormUrlEncoded
    @POST("account/login/by_mobile")
    fun loginWithMobile(
        @Field("mobile") mobile: String,
        @Field("code") code: String
    ): Observable<UserProfile>

    /**
     * A single token field is the only credential; the result is the same UserProfile as the other
     * login calls.
     */
    @FormUrlEncoded
    @POST("account/login/by_token")
    fun loginWithPaToken(@Field("token") token: String): Observable<UserProfile>

    /**
     * Sends the mobile number as a form field and returns SmsResult, like getVerificationCode,
     * which sends it as a query parameter instead.
     */
    @FormUrlEncoded
    @POST("account/send_sms_code")
    fun getCaptcha(@Field("mobile") phone: String): Observable<SmsResult>

    @GET("account/user/info")
    fun getUserinfo(): Observable<Userinfo>

    @GET("account/user/brief_info")
    fun getUserBriefInfo(): Observable<UserBriefInfo>

    /**
     * A POST with no parameters, so the request carries no form body.
     */
    @POST("account/logout")
    fun logout(): Observable<SmsResult>

    @GET
    fun getVerificationCode(@Url url: String, @Query("mobile") phone: String): Observable<SmsResult>

    @GET("game/hot_keywords")
    fun getHotSearch(): Observable<List<String>>

    /**
     * The trailing comma after lastId is legal Kotlin syntax; the query keys are rank_type_id,
     * limit and last_id.
     */
    @GET("game/ranking_list")
    fun getRankGames(
            @Query("rank_type_id") rankTypeId: Int,
            @Query("limit") limit: Int,
            @Query("last_id") lastId: Int,
    ): Observable<RankGameData>

    /**
     * Takes no parameters; the whole store configuration comes back as one StoreConfig.
     */
    @GET("tool/config")
    fun getStoreConfig(): Observable<StoreConfig>

    /**
     * The v3 index returns MainPageFirstData, while the v2 index below returns
     * RecommendFirstPageData.
     */
    @GET("v3/recommend/index")
    fun getMainPageFirstData(): Observable<MainPageFirstData>

    /**
     * A leading slash makes Retrofit resolve from the host root, dropping any path in the base
     * URL, unlike the relative paths elsewhere.
     */
    @GET("/api/recommend/supplement")
    fun getMainPageSecondData(): Observable<MainPageSecondData>

    /**
     * Same root-relative resolution as getMainPageSecondData.
     */
    @GET("/api/recommend/top_banner")
    fun getMainPageTopBannerData(): Observable<MainPageTopBannerData>

    @GET("recommend/ranking_lists")
    fun getMainPageRankList(): Observable<List<AppList>>

    /**
     * 获取卡片组数据
     * last_id  上一个卡片组id
     * limit  请求的卡片组个数上限
     */
    @GET("recommend/load_more_card_groups")
    fun getMixCardGroupData(
        @Query("last_id") lastCardGroupId: Int,
        @Query("limit") limit: Int
    ): Observable<List<CardGroupData>>

    /**
     * v2 index; it shares no path with getHomeData, which calls recommend/index without a version.
     */
    @GET("v2/recommend/index")
    fun getRecommendFirstPageData(): Observable<RecommendFirstPageData>

    @GET("recommend/card_groups")
    fun getRecommendNewCardGroupData(): Observable<RecommendGroupData>

    /**
     *推荐页卡片列表数据
     */
    @GET("recommend/discover")
    fun getMainDiscoverData(): Observable<List<CardGroupData>>
    /**
     * 获取推荐卡片组数据
     * group_id  当前卡片组id
     * limit  请求的数据个数上限
     */
    @GET("recommend/load_more_cards")
    fun getRecommendCardGroupData(
        @Query("group_id") lastCardGroupId: Int,
        @Query("limit") limit: Int
    ): Observable<CardGroupData>

    /**
     * Despite the articles path, the result is a list of AppData, paged by last_id and limit.
     */
    @GET("recommend/load_more_articles")
    fun getRecommends(
        @Query("last_id") lastId: Int,
        @Query("limit") count: Int
    ): Observable<List<AppData>>

    /**
     * Both label calls return TopBarLabelData from different paths.
     */
    @GET("recommend/navigation_bar")
    fun getTopBarLabels(): Observable<TopBarLabelData>

    @GET("recommend/floating_label")
    fun getFloatingLabels(): Observable<TopBarLabelData>

    @GET("recommend/index")
    fun getHomeData(): Observable<HomeData>

    /**
     * The address comes entirely from the caller, and the result must be awaited from the Deferred
     * before JsonResponse can be unwrapped.
     */
    @GET
    fun getHomeTabConfig(@Url url: String): Deferred<JsonResponse<HomeTabConfig>>

    /**
     * The four WanKa calls share one shape: a caller-supplied address plus a single reportData
     * form field; only this one has a typed result.
     */
    @FormUrlEncoded
    @POST
    fun getWanKaDownloadInfo(
        @Url url: String,
        @Field("reportData") data: String
    ): Observable<WankaDownloadInfo>

    @FormUrlEncoded
    @POST
    fun reportWanKaDownloadComplete(
        @Url url: String,
        @Field("reportData") data: String
    ): Observable<Any>

    @FormUrlEncoded
    @POST
    fun reportWanKaInstallComplete(@Url url: String, @Field("reportData") data: String): Observable<Any>

    @FormUrlEncoded
    @POST
    fun reportWanKaExposure(@Url url: String, @Field("reportData") data: String): Observable<Any>

    /**
     * Each argument becomes a form field under its annotation name, such as cpa_imei or fromid,
     * not its Kotlin name; all seventeen are non-null and always sent.
     */
    @FormUrlEncoded
    @POST("distrib/report/event")
    fun reportCpaEvent(
        @Field("cpa_imei") imei: String,
        @Field("android_id") androidId: String,
        @Field("model") model: String,
        @Field("req_id") reqId: String,
        @Field("uuid_ab_test_key") abTestKey: Int,
        @Field("uuid_ab_bucket_id") abBucketDeviceId: Int,
        @Field("user_id_ab_bucket_id") abBucketUserId: Int,
        @Field("store_version_name") storeVersionName: String,
        @Field("event_type") eventType: Int,
        @Field("app_id") appId: Int,
        @Field("store_app_name") storeAppName: String,
        @Field("chn_id") channelId: Int,
        @Field("app_package") packageName: String,
        @Field("app_channel") channelName: String,
        @Field("resource") resources: String,
        @Field("fromid") fromId: String,
        @Field("ua") webViewUa: String
    ): Observable<Any>

    /**
     * id_region is sent as an Int alongside the name and ID number, and the result type is shared
     * with SMS calls.
     */
    @FormUrlEncoded
    @POST("account/real_name_verify/")
    fun requestRealNameVerify(
        @Field("real_name") realName: String,
        @Field("id_num") identifyId: String,
        @Field("id_region") countryCode: Int
    ): Observable<SmsResult>

    @GET("account/real_name_settings")
    fun getRealNameVerifySetting(): Observable<RealNameVerifySetting>

    /**
     * engine is the only query parameter.
     */
    @GET("meta/sys_app_info")
    fun getSystemAppInfo(@Query("engine") engine: String): Observable<SystemAppResponse>

    /**
     * versionCode is a Long, so version numbers beyond the Int range still fit.
     */
    @GET("game/package_replace/")
    fun getReplacement(
            @Query("pkg_name") pkg: String,
            @Query("version") versionCode: Long
    ): Observable<PkgReplacement>

    @GET("recommend/activity_center_tab")
    fun getActivityCenterResult(): Observable<ActivityCenterResult>

    /**
     * All package data goes in one pkg_data string that the caller builds; the response is a list
     * of AppData.
     */
    @FormUrlEncoded
    @POST("tool/packages_update")
    fun getUpgradeableApps(@Field("pkg_data") pkgData: String): Observable<List<AppData>>

    @GET("desktop/apps")
    fun getLauncherRecommends(): Observable<List<AppData>>

    /**
     * The trailing 1 is a literal path segment, not a parameter.
     */
    @GET("desktop/config/1")
    fun getLauncherSearchTips(): Observable<DesktopConfig>

    @GET("welfare/index")
    fun getWelfareData(): Observable<WelfarePageData>

    /**
     * Welfare activities and gifts page the same way with last_id and limit.
     */
    @GET("welfare/activities")
    fun getWelfareActivities(@Query("last_id") lastId: Int, @Query("limit") limit: Int): Observable<List<WelfareActivity>>

    @GET("welfare/popular_gifts_rank")
    fun getWelfareHotGiftData(): Observable<WelfareGiftData>

    @GET("welfare/gifts")
    fun getWelfareGifts(@Query("last_id") lastId: Int, @Query("limit") limit: Int): Observable<List<WelfareGift>>

    //微信扫码登录
    @POST("account/login/by_weixin/get_qr_code")
    fun getWechatQrcodeToLogin(): Observable<WechatQrcodeResult>

    /**
     * Returns a Deferred, so the request is awaited rather than subscribed to.
     */
    @GET("account/oauth/weixin/get_oauth_url")
    fun getWechatAuthQrCode(): Deferred<JsonResponse<WechatAuthQrCode>>

    /**
     * The state string is the only input; the result comes back in the Deferred wrapper like the other
     * WeChat OAuth call.
     */
    @GET("account/oauth/weixin/get_access_token")
    fun getWechatAccessToken(@Query("state") state: String): Deferred<JsonResponse<WechatAccessToken>>

    /**
     * Like the WeChat OAuth calls, the token arrives inside a JsonResponse on a Deferred.
     */
    @GET("account/mini_game/get_auth_token")
    fun getMiniAppAuthToken(): Deferred<JsonResponse<MiniAppAuthToken>>

    /**
     * Takes no parameters and is awaited like the other mini-game call.
     */
    @GET("account/mini_game/screen_time/query")
    fun detectMiniPlay(): Deferred<JsonResponse<DetectMiniPlayTime>>

    /**
     * The feedback link also comes back as a JsonResponse on a Deferred.
     */
    @GET("feedback/link")
    fun tryGetFeedbackUrl(): Deferred<JsonResponse<FeedbackUrlResp>>

    /**
     * Exchanges a WeChat ticket for a WechatLoginResult, not the UserProfile returned by the other
     * logins.
     */
    @FormUrlEncoded
    @POST("account/login/by_weixin")
    fun loginWithWechatTicket(@Field("ticket") wechatTicket: String): Observable<WechatLoginResult>

    /**
     * The timeline is looked up by app_id under the v2 game path.
     */
    @GET("v2/game/server_timeline")
    fun getAppOpenTimelineData(@Query("app_id") appId: Int): Observable<OpenTimelineData>

    /**
     * Pages one app's articles, with limit declared before last_id; query order does not change
     * the keys.
     */
    @GET("game/load_articles")
    fun getArticleCardGroupData(
        @Query("app_id") appId: Int,
        @Query("limit") limit: Int,
        @Query("last_id") lastCardId: Int
    ): Observable<List<ArticleCard>>

    /**
     * app_id is the only form field and the response is untyped.
     */
    @FormUrlEncoded
    @POST("account/make_download_reservation/")
    fun markAutoDownload(@Field("app_id") appId: Int): Observable<Any>

    @GET("account/reserve_download_pkgs/")
    fun getBookedDownloads(): Observable<BookedRepsonse>

    /**
     * Reports by package name, while markAutoDownload above uses the numeric app_id.
     */
    @FormUrlEncoded
    @POST("account/download_reservation_app/")
    fun markBookedDownloaded(@Field("pkg_name") packageName: String): Observable<Any>

    /**
     * Distribution ads for the packages in the request; called on moshiApi, the answer is the
     * DistribAdResp envelope itself.
     */
    @POST("distrib/ad/list")
    fun getDistribAdData(@Body req: DistribAdReq): Deferred<DistribAdResp>

    /**
     * A tracking URL from the ad data; the call suspends until it is answered, so URLs go one
     * after another.
     */
    @GET
    suspend fun trackDistribAdUrl(@Url url: String)

}
