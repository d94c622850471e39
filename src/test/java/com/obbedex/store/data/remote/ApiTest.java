/*
 * Checks the URL path Retrofit builds for Api.getSubjectList. An OkHttp interceptor sits in front
 * of the network, records the request's encoded path and answers at once with an empty JSON array,
 * so no server is contacted.
 */
package com.obbedex.store.data.remote;

import static org.junit.Assert.assertEquals;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;
import org.junit.Test;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/** The paths Api's calls ask for. */
public class ApiTest {

    @Test
    public void theSubjectListAsksForItsAppType() {
        // A one-element array lets the interceptor lambda store the path, since a lambda may
        // capture only effectively final locals.
        String[] asked = new String[1];
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
            asked[0] = chain.request().url().encodedPath();
            return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body(ResponseBody.create(MediaType.parse("application/json"), "[]")).build();
        }).build();
        Api api = new Retrofit.Builder().client(client).baseUrl("http://store.test/api/")
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create()).build().create(Api.class);
        api.getSubjectList("game").blockingFirst();
        // The relative path from Api is resolved against the base URL's /api/ and carries the app
        // type passed in, here game.
        assertEquals("/api/index/game/categories/63", asked[0]);
    }
}
