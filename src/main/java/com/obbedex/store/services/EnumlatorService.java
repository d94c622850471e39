/*
 * Talks to the emulator host over HTTP through a Retrofit EmulatorApi held by a lazily created
 * singleton. The base URL is chosen once: from a system property if that is set, otherwise from a
 * default host and port, where a getprop lookup can replace the port. The Retrofit client is then
 * built on that URL. Both network methods run their call on the io scheduler and deliver results
 * on the Android main thread.
 */
package com.obbedex.store.services;

import com.obbedex.store.data.remote.ApiUrls;
import android.content.Context;
import android.text.TextUtils;

import com.obbedex.store.R;
import com.obbedex.store.data.DeviceInfoResponse;
import com.obbedex.store.data.DeviceMsgNotification;
import com.obbedex.store.services.emulator.EmulatorApi;
import com.obbedex.store.utils.Logging;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class EnumlatorService {
    /**
     * The default host is the Android emulator's alias for the host machine's loopback; when the
     * system property is set, it overrides both host and port.
     */
    private static String baseUrl = System.getProperty(ApiUrls.PLAYER_HOST_PROPERTY, String.format("http://%s:%s", "10.0.2.2", "22471")) + "/";
    private EmulatorApi emulatorApi;
    private Retrofit retrofit;

    public static EnumlatorService getInstance() {
        return SingletonHolder.instance;
    }

    private EnumlatorService() {
        // Must run before the Retrofit builder, which reads baseUrl only once; a non-empty port
        // from getprop replaces the default port unless the system property is set.
        readFrontendPort();
        Logging.logDebug("base_url:" + baseUrl);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        builder.addInterceptor(logging);
        // The two-second connect timeout makes calls fail quickly when nothing is listening on the
        // host port; request and response bodies are logged in full.
        builder.connectTimeout(2, TimeUnit.SECONDS);
        retrofit = new Retrofit.Builder().client(builder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(baseUrl).build();
        this.emulatorApi = this.retrofit.create(EmulatorApi.class);
    }

    private void readFrontendPort() {
        Process process = null;
        try {
            // Reads one line of getprop output. An empty result or an IOException leaves the URL
            // unchanged, and the process is destroyed in both cases.
            process = Runtime.getRuntime().exec(new String[]{"/system/bin/getprop", "nemud.frontend.port"});
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            try {
                String port = reader.readLine();
                if (!TextUtils.isEmpty(port)) {
                    baseUrl = System.getProperty(ApiUrls.PLAYER_HOST_PROPERTY, String.format("http://%s:%s", "10.0.2.2", port)) + "/";
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }

    /**
     * Builds a message from the package name, a title and an installed-app text taken from
     * resources, then sends it; the response is discarded and errors are dropped silently.
     */
    public void notifyInstalled(Context context, final String packageName, String appName) {
        String content = context.getResources().getString(R.string.device_msg_app_installed,  appName);
        String title = context.getResources().getString(R.string.device_msg_title);
        Thread.getAllStackTraces();
        DeviceMsgNotification.Message params = new DeviceMsgNotification.Message();
        params.setPackageName(packageName);
        params.setTitle(title);
        params.setContent(content);
        DeviceMsgNotification msg = new DeviceMsgNotification();
        msg.setParams(params);
        this.emulatorApi.sendNotification(msg)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<DeviceInfoResponse>() {
            public void onCompleted() {
                Thread.getAllStackTraces();
            }

            public void onError(Throwable throwable) {

            }

            public void onNext(DeviceInfoResponse emulatorMsgResponse) {
                onResponse(emulatorMsgResponse);
            }

            public void onResponse(DeviceInfoResponse emulatorMsgResponse) {

            }
        });
    }

    /**
     * The caller's subscriber receives the device info on the main thread and has to handle errors
     * itself.
     */
    public void fetchDevices(Subscriber<DeviceInfoResponse> subscriber){
        this.emulatorApi.getPlayer()
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Holder class that the JVM initializes on the first getInstance call, so the instance is
     * created lazily and only once.
     */
    private static class SingletonHolder {
        private static final EnumlatorService instance = new EnumlatorService();
    }
}
