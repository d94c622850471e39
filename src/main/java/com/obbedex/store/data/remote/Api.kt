package com.obbedex.store.data.remote

import retrofit2.http.Field as c_2
import retrofit2.http.FormUrlEncoded as e_2
import retrofit2.http.GET as f_2
import retrofit2.http.POST as o_2
import retrofit2.http.Path as s_2
import retrofit2.http.Query as t_2
import retrofit2.http.Url as y_2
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

import kotlinx.coroutines.Deferred as P_2

import io.reactivex.Observable as h_2

interface Api {
    /**
     * Three functions share "v2/game/detail": two look up by app_id and differ only in return
     * wrapper (h_2 or P_2 of JsonResponse), and one looks up by pkg_name.
     */
    @f_2("v2/game/detail")
    fun getAppDetail(@t_2("app_id") appId: Int): h_2<AppData>

    @f_2("v2/game/detail")
    fun getAppDetailKt(@t_2("app_id") appId: Int): P_2<JsonResponse<AppDetail>>

    @f_2("v2/game/detail")
    fun getAppDetail(@t_2("pkg_name") pkgName: String): h_2<AppData>

    @f_2("pkg/recommend/install")
    fun askRecommendAssistant(
        @t_2("pkg_name") packageName: String,
        @t_2("action") action: Int,
        @t_2("scene") scene: String
    ): h_2<RecommendResult>

    /**
     * The {app_type} segment matches the "app_type" name on the s_2 parameter; getAppList and
     * getFilters use the same pattern.
     */
    @f_2("{app_type}/load_more_apps")
    fun getApps(
        @s_2("app_type") appType: String,
        @t_2("tag_ids") tags: String,
        @t_2("sorted_type") sortType: String,
        @t_2("page") page: Int,
        @t_2("limit") count: Int
    ): h_2<List<AppData>>

    @f_2("{app_type}/index")
    fun getAppList(@s_2("app_type") appType: String): h_2<AppListData>

    @f_2("{app_type}/tag_list")
    fun getFilters(@s_2("app_type") type: String): h_2<Filters>

    /**
     * Same path as search; the only difference is that no limit parameter is sent.
     */
    @f_2("game/search/")
    fun searchNoLimited(
        @t_2("keyword") keyword: String
    ): h_2<SearchResult>

    //联想词
    @f_2("game/search_tips")
    fun autoThink(
        @t_2("keyword") keyword: String,
        @t_2("limit") number: Int
    ): h_2<SearchResult>

    @f_2("game/search/")
    fun search(
        @t_2("keyword") keyword: String,
        @t_2("limit") number: Int
    ): h_2<SearchResult>

    /**
     * The two searchMixNoLimited overloads share a path and differ only in whether limit is sent.
     */
    @f_2("game/search_mix")
    fun searchMixNoLimited(@t_2("keyword") keyword: String, @t_2("limit") limit: Int): h_2<SearchMixResult>

    @f_2("game/search_mix")
    fun searchMixNoLimited(@t_2("keyword") keyword: String): h_2<SearchMixResult>

    @f_2("game/search_more_apps")
    fun searchMoreEmptyRecommend(
        @t_2("last_id") lastId: Int,
        @t_2("limit") count: Int
    ): h_2<SearchEmptyRecommendResult>

    /**
     * No-argument form of the same path as the typed, paged searchRecommend below.
     */
    @f_2("game/search_recommend/")
    fun searchRecommend(
    ): h_2<SearchRecommendResult>

    @f_2("game/search_recommend/")
    fun searchRecommend(
        @t_2("type") type: Int,
        @t_2("last_id") lastId: Int,
        @t_2("limit") count: Int
    ): h_2<SearchRecommendResult>


    @f_2("index/{app_type}/categories/63?allsubject=1")
    fun getSubjectList(): h_2<List<Subject>>

    @f_2("topic/detail")
    fun getSubjectDetail(@t_2("topic_id") subjectId: Int): h_2<Subject>

    @f_2("game/startup_apps/")
    fun getStartupRecommendList(): h_2<List<AppData>>


    @f_2("game/load_more_reservation_apps/")
    fun getAppointments(
            @t_2("last_id") lastId: Int,
            @t_2("limit") count: Int
    ): h_2<List<AppData>>

    /**
     * Takes the same mobile/code pair as loginWithMobile, but on account/get_token and with t_2
     * rather than c_2 parameters.
     */
    @f_2("account/get_token/")
    fun login(
        @t_2("mobile") account: String,
        @t_2("code") smsCode: String
    ): h_2<UserProfile>

    /**
     * The ticket is passed in both the bind and the skip call; either one returns a UserProfile.
     */
    @e_2
    @o_2("account/mobile_bind")
    fun bindMobileWhenLogin(
        @c_2("ticket") ticket: String,
        @c_2("mobile") mobile: String,
        @c_2("code") smsCode: String
    ): h_2<UserProfile>

    @e_2
    @o_2("account/mobile_bind/skip")
    fun skipBindMobileWhenLogin(@c_2("ticket") ticket: String): h_2<UserProfile>

    /**
     * One endpoint both makes and removes a reservation; the Int delete field picks which.
     */
    @e_2
    @o_2("account/make_reservation/")
    fun makeAppointment(
        @c_2("app_id") appId: Int,
        @c_2("delete") delete: Int
    ): h_2<AppointResult>

    @e_2
    @o_2("account/clear_reddot")
    fun clearRedDot(@c_2("position") redDotPosition: Int): h_2<Any>

    @f_2("account/my_reservations/")
    fun getMyAppointments(
            @t_2("last_id") lastId: Int,
            @t_2("limit") count: Int
    ): h_2<List<AppData>>

    @f_2("account/my_coupons/")
    fun getMyCoupons(
            @t_2("last_id") lastId: Int,
            @t_2("limit") count: Int
    ): h_2<List<Coupon>>

    /**
     * Same parameters as getMyCoupons; only the path gains the "v2/" prefix. The gift and pick
     * pairs below follow the same pattern.
     */
    @f_2("v2/account/my_coupons/")
    fun getMyCouponsV2(
            @t_2("last_id") lastId: Int,
            @t_2("limit") count: Int
    ): h_2<List<Coupon>>

    @f_2("account/my_gifts/")
    fun getMyGifts(
            @t_2("last_id") lastId: Int,
            @t_2("limit") count: Int
    ): h_2<List<Gift>>

    @f_2("v2/account/my_gifts/")
    fun getMyGiftsV2(
            @t_2("last_id") lastId: Int,
            @t_2("limit") count: Int
    ): h_2<List<Gift>>

    /**
     * Each pick request sends a uuid along with the gift or coupon id.
     */
    @e_2
    @o_2("account/pick_gift/")
    fun getRedeemCode(
        @c_2("gift_id") giftId: Int,
        @c_2("uuid") uuid: String
    ): h_2<Gift>

    @e_2
    @o_2("v2/account/pick_gift/")
    fun getRedeemCodeV2(@c_2("gift_id") giftId: Int, @c_2("uuid") uuid: String, ): h_2<Gift>

    @e_2
    @o_2("account/pick_coupon/")
    fun pickCoupon(
            @c_2("coupon_id") couponId: Int,
            @c_2("uuid") uuid: String
    ): h_2<Coupon>

    @e_2
    @o_2("v2/account/pick_coupon/")
    fun pickCouponV2(
        @c_2("coupon_id") couponId: Int,
        @c_2("uuid") uuid: String
    ): h_2<Coupon>

    /**
     * Marked o_2 without e_2 and without any c_2 field, like logout and getWechatQrcodeToLogin.
     */
    @o_2("account/get_web_token")
    fun getCookies(): h_2<Cookies>

    @e_2
    @o_2("account/login/by_psw")
    fun loginWithPws(
        @c_2("account") account: String,
        @c_2("password") password: String
    ): h_2<UserProfile>

    @e_2
    @o_2("account/login/by_mobile")
    fun loginWithMobile(
        @c_2("mobile") mobile: String,
        @c_2("code") code: String
    ): h_2<UserProfile>

    @e_2
    @o_2("account/login/by_token")
    fun loginWithPaToken(@c_2("token") token: String): h_2<UserProfile>

    @e_2
    @o_2("account/send_sms_code")
    fun getCaptcha(@c_2("mobile") phone: String): h_2<SmsResult>

    @f_2("account/user/info")
    fun getUserinfo(): h_2<Userinfo>

    @f_2("account/user/brief_info")
    fun getUserBriefInfo(): h_2<UserBriefInfo>

    @o_2("account/logout")
    fun logout(): h_2<SmsResult>

    /**
     * The annotation carries no path, so the url argument is the only place the endpoint is named.
     * The same holds for getHomeTabConfig and the WanKa calls.
     */
    @f_2
    fun getVerificationCode(@y_2 url: String, @t_2("mobile") phone: String): h_2<SmsResult>

    @f_2("game/hot_keywords")
    fun getHotSearch(): h_2<List<String>>

    @f_2("game/ranking_list")
    fun getRankGames(
            @t_2("rank_type_id") rankTypeId: Int,
            @t_2("limit") limit: Int,
            @t_2("last_id") lastId: Int,
    ): h_2<RankGameData>

    @f_2("tool/config")
    fun getStoreConfig(): h_2<StoreConfig>

    @f_2("v3/recommend/index")
    fun getMainPageFirstData(): h_2<MainPageFirstData>

    @f_2("/api/recommend/supplement")
    fun getMainPageSecondData(): h_2<MainPageSecondData>

    @f_2("/api/recommend/top_banner")
    fun getMainPageTopBannerData(): h_2<MainPageTopBannerData>

    @f_2("recommend/ranking_lists")
    fun getMainPageRankList(): h_2<List<AppList>>

    /**
     * 获取卡片组数据
     * last_id  上一个卡片组id
     * limit  请求的卡片组个数上限
     */
    @f_2("recommend/load_more_card_groups")
    fun getMixCardGroupData(
        @t_2("last_id") lastCardGroupId: Int,
        @t_2("limit") limit: Int
    ): h_2<List<CardGroupData>>

    @f_2("v2/recommend/index")
    fun getRecommendFirstPageData(): h_2<RecommendFirstPageData>

    @f_2("recommend/card_groups")
    fun getRecommendNewCardGroupData(): h_2<RecommendGroupData>

    /**
     *推荐页卡片列表数据
     */
    @f_2("recommend/discover")
    fun getMainDiscoverData(): h_2<List<CardGroupData>>
    /**
     * 获取推荐卡片组数据
     * group_id  当前卡片组id
     * limit  请求的数据个数上限
     */
    @f_2("recommend/load_more_cards")
    fun getRecommendCardGroupData(
        @t_2("group_id") lastCardGroupId: Int,
        @t_2("limit") limit: Int
    ): h_2<CardGroupData>

    @f_2("recommend/load_more_articles")
    fun getRecommends(
        @t_2("last_id") lastId: Int,
        @t_2("limit") count: Int
    ): h_2<List<AppData>>

    @f_2("recommend/navigation_bar")
    fun getTopBarLabels(): h_2<TopBarLabelData>

    @f_2("recommend/floating_label")
    fun getFloatingLabels(): h_2<TopBarLabelData>

    @f_2("recommend/index")
    fun getHomeData(): h_2<HomeData>

    @f_2
    fun getHomeTabConfig(@y_2 url: String): P_2<JsonResponse<HomeTabConfig>>

    /**
     * The WanKa calls each take a caller-supplied url and one "reportData" string; whatever that
     * string holds is built by the caller.
     */
    @e_2
    @o_2
    fun getWanKaDownloadInfo(
        @y_2 url: String,
        @c_2("reportData") data: String
    ): h_2<WankaDownloadInfo>

    @e_2
    @o_2
    fun reportWanKaDownloadComplete(
        @y_2 url: String,
        @c_2("reportData") data: String
    ): h_2<Any>

    @e_2
    @o_2
    fun reportWanKaInstallComplete(@y_2 url: String, @c_2("reportData") data: String): h_2<Any>

    @e_2
    @o_2
    fun reportWanKaExposure(@y_2 url: String, @c_2("reportData") data: String): h_2<Any>

    /**
     * Every field is non-null in Kotlin, so unknown device values must still be passed as some
     * String or Int. Argument order follows this declaration, not the field names.
     */
    @e_2
    @o_2("distrib/report/event")
    fun reportCpaEvent(
        @c_2("cpa_imei") imei: String,
        @c_2("android_id") androidId: String,
        @c_2("model") model: String,
        @c_2("req_id") reqId: String,
        @c_2("uuid_ab_test_key") abTestKey: Int,
        @c_2("uuid_ab_bucket_id") abBucketDeviceId: Int,
        @c_2("user_id_ab_bucket_id") abBucketUserId: Int,
        @c_2("store_version_name") storeVersionName: String,
        @c_2("event_type") eventType: Int,
        @c_2("app_id") appId: Int,
        @c_2("store_app_name") storeAppName: String,
        @c_2("chn_id") channelId: Int,
        @c_2("app_package") packageName: String,
        @c_2("app_channel") channelName: String,
        @c_2("resource") resources: String,
        @c_2("fromid") fromId: String,
        @c_2("ua") webViewUa: String
    ): h_2<Any>

    /**
     * The region is sent as an Int code next to the two string fields.
     */
    @e_2
    @o_2("account/real_name_verify/")
    fun requestRealNameVerify(
        @c_2("real_name") realName: String,
        @c_2("id_num") identifyId: String,
        @c_2("id_region") countryCode: Int
    ): h_2<SmsResult>

    @f_2("account/real_name_settings")
    fun getRealNameVerifySetting(): h_2<RealNameVerifySetting>

    @f_2("meta/sys_app_info")
    fun getSystemAppInfo(@t_2("engine") engine: String): h_2<SystemAppResponse>

    /**
     * The version is a Long, so callers can pass a package version code as it is.
     */
    @f_2("game/package_replace/")
    fun getReplacement(
            @t_2("pkg_name") pkg: String,
            @t_2("version") versionCode: Long
    ): h_2<PkgReplacement>

    @f_2("recommend/activity_center_tab")
    fun getActivityCenterResult(): h_2<ActivityCenterResult>

    /**
     * The whole package list goes in the single pkg_data string.
     */
    @e_2
    @o_2("tool/packages_update")
    fun getUpgradeableApps(@c_2("pkg_data") pkgData: String): h_2<List<AppData>>

    @f_2("desktop/apps")
    fun getLauncherRecommends(): h_2<List<AppData>>

    @f_2("desktop/config/1")
    fun getLauncherSearchTips(): h_2<DesktopConfig>

    @f_2("welfare/index")
    fun getWelfareData(): h_2<WelfarePageData>

    @f_2("welfare/activities")
    fun getWelfareActivities(@t_2("last_id") lastId: Int, @t_2("limit") limit: Int): h_2<List<WelfareActivity>>

    @f_2("welfare/popular_gifts_rank")
    fun getWelfareHotGiftData(): h_2<WelfareGiftData>

    @f_2("welfare/gifts")
    fun getWelfareGifts(@t_2("last_id") lastId: Int, @t_2("limit") limit: Int): h_2<List<WelfareGift>>

    //微信扫码登录
    @o_2("account/login/by_weixin/get_qr_code")
    fun getWechatQrcodeToLogin(): h_2<WechatQrcodeResult>

    @f_2("account/oauth/weixin/get_oauth_url")
    fun getWechatAuthQrCode(): P_2<JsonResponse<WechatAuthQrCode>>

    /**
     * The state string is the only input; the result comes back in the P_2 wrapper like the other
     * WeChat OAuth call.
     */
    @f_2("account/oauth/weixin/get_access_token")
    fun getWechatAccessToken(@t_2("state") state: String): P_2<JsonResponse<WechatAccessToken>>

    @f_2("account/mini_game/get_auth_token")
    fun getMiniAppAuthToken(): P_2<JsonResponse<MiniAppAuthToken>>

    @f_2("account/mini_game/screen_time/query")
    fun detectMiniPlay(): P_2<JsonResponse<DetectMiniPlayTime>>

    @f_2("feedback/link")
    fun tryGetFeedbackUrl(): P_2<JsonResponse<FeedbackUrlResp>>

    @e_2
    @o_2("account/login/by_weixin")
    fun loginWithWechatTicket(@c_2("ticket") wechatTicket: String): h_2<WechatLoginResult>

    @f_2("v2/game/server_timeline")
    fun getAppOpenTimelineData(@t_2("app_id") appId: Int): h_2<OpenTimelineData>

    @f_2("game/load_articles")
    fun getArticleCardGroupData(
        @t_2("app_id") appId: Int,
        @t_2("limit") limit: Int,
        @t_2("last_id") lastCardId: Int
    ): h_2<List<ArticleCard>>

    /**
     * The reservation is marked by app_id here, while markBookedDownloaded below clears it by
     * package name.
     */
    @e_2
    @o_2("account/make_download_reservation/")
    fun markAutoDownload(@c_2("app_id") appId: Int): h_2<Any>

    @f_2("account/reserve_download_pkgs/")
    fun getBookedDownloads(): h_2<BookedRepsonse>

    @e_2
    @o_2("account/download_reservation_app/")
    fun markBookedDownloaded(@c_2("pkg_name") packageName: String): h_2<Any>

    /**
     * Distribution ads for the packages in the request; called on moshiApi, the answer is the
     * DistribAdResp envelope itself.
     */
    @o_2("distrib/ad/list")
    fun getDistribAdData(@Body req: DistribAdReq): P_2<DistribAdResp>

    /**
     * A tracking URL from the ad data; the call suspends until it is answered, so URLs go one
     * after another.
     */
    @f_2
    suspend fun trackDistribAdUrl(@y_2 url: String)

}
