/*
 * Builds Retrofit service proxies for the main backend. They use RxJava2 call adapters and Gson
 * conversion over one shared OkHttpClient with a 10 s connect timeout and 60 s read and write
 * timeouts.
 */
package com.ixrovio.kidgame.util;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ServiceFactory {
    /**
     * Can be overridden by the system property; Retrofit rejects a base URL that does not end in a
     * slash.
     */
    private static final String BASEURL = System.getProperty("kidgame.service.url", "http://www.app-service.example/service/");
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).writeTimeout(60,TimeUnit.SECONDS).build();

    /**
     * A new Retrofit instance is built on each call, but every proxy shares the single static
     * client.
     */
    public static <T> T createServiceFrom(final Class<T> serviceClass) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASEURL)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();
        return retrofit.create(serviceClass);
    }
}
