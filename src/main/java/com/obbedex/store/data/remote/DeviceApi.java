package com.obbedex.store.data.remote;

import annotation.RawResponse;

import com.obbedex.store.data.DeviceInfoResponse;
import com.obbedex.store.data.DeviceMsgNotification;

import http.BodyParam;
import http.HttpGet;
import http.HttpPost;
import http.UrlParam;

import observable.ApiObservable;

import okhttp3.C_2;

/**
 * Each call takes the full URL; responses arrive through ApiObservable.
 */
public interface DeviceApi {
    @HttpGet
    ApiObservable<DeviceInfoResponse> getDeviceInfo(@UrlParam String url);

    @HttpPost
    ApiObservable<String> sendMessage(@UrlParam String url, @BodyParam DeviceMsgNotification mMsg);

    @HttpPost
    ApiObservable<Object> recommendAssistant(@UrlParam String url, @BodyParam C_2 body);

    /**
     * RawResponse makes MResponseConverterFactory return no converter, so this reply is not
     * unwrapped into code, msg and data.
     */
    @HttpPost
    @RawResponse
    ApiObservable<String> postDeviceChannel(@UrlParam String url, @BodyParam C_2 body);

    @HttpPost
    ApiObservable<String> feedback(@UrlParam String url, @BodyParam DeviceMsgNotification mMsgNoti);
}
