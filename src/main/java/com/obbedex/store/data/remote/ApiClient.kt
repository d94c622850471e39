/*
 * Builds the app's Retrofit service interfaces over OkHttp and keeps each one in a lazily created
 * singleton. `setup` must store the server URLs and the request interceptor before any of the four
 * service properties is first read, since every loader reads the interceptor. Each loader builds
 * its own OkHttp client with that interceptor and 15-second connect and write timeouts. The
 * loaders differ only in base URL, call adapters and JSON converters. `api` and `moshiApi` both
 * target the store URL and the same `Api` interface but parse bodies differently (Gson versus
 * Moshi).
 */
package com.obbedex.store.data.remote

import adapters.StoreResponseAdapterFactory
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import com.obbedex.store.util.DeviceInfoManager
import com.squareup.moshi.Moshi
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.moshi.MoshiConverterFactory

object ApiClient {
    /**
     * Holds the admin and store base URLs; reading it before `setup` throws
     * `UninitializedPropertyAccessException`.
     */
    private lateinit var requestServer: ApiUrls
    private lateinit var requestInterceptor: okhttp3.Interceptor

    /**
     * Only affects services not yet built: each lazy property keeps the instance from its first
     * read, so a later `setup` call does not change it.
     */
    fun setup(server: ApiUrls, interceptor: okhttp3.Interceptor) {
        this.requestServer = server
        this.requestInterceptor = interceptor
    }

    @JvmStatic
    val api by lazy { loadApi() }

    @JvmStatic
    val moshiApi by lazy { loadMoshiApi() }

    @JvmStatic
    val deviceApi by lazy { loadDeviceApi() }

    @JvmStatic
    val adminApi by lazy { loadAdminApi() }


    private fun loadAdminApi(): AdminApi {
        val client =
            OkHttpClient.Builder()
                .addInterceptor(requestInterceptor)
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .build()
        // Registers `StoreResponseAdapterFactory` before `MoshiJsonAdapter`, so Moshi asks it
        // first for each type.
        val moshi =
            Moshi.Builder().add(StoreResponseAdapterFactory()).add(MoshiJsonAdapter).build()
        val retrofit =
            Retrofit.Builder()
                .client(client)
                .addCallAdapterFactory(CoroutineCallAdapterFactory())
                .addCallAdapterFactory(AccountConverter.factory)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(MoshiConverterFactory.create(moshi))
                .baseUrl(requestServer.adminUrl)
                .build()
        return retrofit.create(AdminApi::class.java)
    }

    private fun loadApi(): Api {
        val client =
            OkHttpClient.Builder()
                .addInterceptor(requestInterceptor)
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .build()
        val retrofit =
            Retrofit.Builder()
                .client(client)
                .addCallAdapterFactory(CoroutineCallAdapterFactory())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(MResponseConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(requestServer.storeUrl)
                .build()
        return retrofit.create(Api::class.java)
    }


    private fun loadMoshiApi(): Api {
        val client = OkHttpClient.Builder()
            .addInterceptor(requestInterceptor).connectTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS).build()
        val moshi =
            Moshi.Builder().add(StoreResponseAdapterFactory()).add(MoshiJsonAdapter).build()
        val retrofit =
            Retrofit.Builder().client(client)
                .addCallAdapterFactory(AccountConverter.factory)
                .addConverterFactory(MoshiConverterFactory.create(moshi))
                .baseUrl(requestServer.storeUrl).build()
        return retrofit.create(Api::class.java)
    }


    private fun loadDeviceApi(): DeviceApi {
        val client =
            OkHttpClient.Builder()
                .addInterceptor(requestInterceptor)
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .build()
        val retrofit =
            Retrofit.Builder()
                .client(client)
                .addCallAdapterFactory(CoroutineCallAdapterFactory())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(DeviceInfoManager.getBaseUrl())
                .build()
        return retrofit.create(DeviceApi::class.java)
    }


    @JvmStatic
    fun requireRequestServer() = requestServer

}
