package com.obbedex.store.services.emulator;

import com.obbedex.store.data.DeviceInfoResponse;
import com.obbedex.store.data.DeviceMsgNotification;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

import rx.Observable;

/**
 * The emulator host's player API (EnumlatorService's base URL), as RxJava 1 Observables.
 */
public interface EmulatorApi {
    @GET("player/info")
    Observable<DeviceInfoResponse> getPlayer();

    @POST("player/message")
    Observable<DeviceInfoResponse> sendNotification(@Body DeviceMsgNotification msg);
}
