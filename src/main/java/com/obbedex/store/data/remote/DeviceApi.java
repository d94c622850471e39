/*
 * Declares the Retrofit endpoints for device info, messages, assistant recommendation, channel
 * reporting and feedback.
 */
package com.obbedex.store.data.remote;

import annotation.RawResponse;

import com.obbedex.store.data.DeviceInfoResponse;
import com.obbedex.store.data.DeviceMsgNotification;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * Each call takes the full URL; responses arrive through an Observable.
 */
public interface DeviceApi {
    @GET
    Observable<DeviceInfoResponse> getDeviceInfo(@Url String url);

    @POST
    Observable<String> sendMessage(@Url String url, @Body DeviceMsgNotification mMsg);

    @POST
    Observable<Object> recommendAssistant(@Url String url, @Body RequestBody body);

    @POST
    @RawResponse
    Observable<String> postDeviceChannel(@Url String url, @Body RequestBody body);

    @POST
    Observable<String> feedback(@Url String url, @Body DeviceMsgNotification mMsgNoti);
}
