/*
 * Declares Retrofit GET endpoints that fetch three configuration objects: download options,
 * network settings and a CPA report white list. The paths are relative, so they resolve against
 * the Retrofit base URL.
 */
package com.obbedex.store.data.remote

import retrofit2.http.GET
import com.obbedex.store.data.DownloadOptions
import com.obbedex.store.data.StoreNetworkCustomOptions
import com.obbedex.store.data.cpaReport.CpaReportWhiteListData
import kotlinx.coroutines.Deferred
import io.reactivex.Observable

interface AdminApi {

    @GET("toolbox/item/config/store_pkg_download_extra_setting")
    fun getDownloadOptions(): Deferred<DownloadOptions>

    @GET("toolbox/item/config/store_network_custom_config")
    fun getStoreNetworkCustomConfig(): Deferred<StoreNetworkCustomOptions>

    /**
     * Unlike the other two calls, this one returns an RxJava Observable, so the Retrofit instance
     * that builds this interface needs an RxJava call adapter as well as one for Deferred.
     */
    @GET("toolbox/item/config/cpa_event_report_white_list")
    fun getCpaReportWhiteList(): Observable<CpaReportWhiteListData>

}
