/*
 * Holds one Retrofit instance, created on the first getInstance with Config.HOST_BASE_URL and
 * rebuilt when the base URL changes. create makes service interfaces from whichever instance is
 * current at the time.
 */
package com.selvetix.group.corpfoundation.http;

import com.selvetix.group.corpfoundation.base.Config;
import com.selvetix.group.model.http.HttpApis;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The Retrofit client of the basic api (Config.HOST_BASE_URL), on the app's HTTP client.
 */
public class CtripHTTPClient {

    private static CtripHTTPClient instance;

    private Retrofit retrofit;

    private CtripHTTPClient(String baseUrl) {
        retrofit = build(baseUrl);
    }

    public static synchronized CtripHTTPClient getInstance() {
        if (instance == null) {
            instance = new CtripHTTPClient(Config.HOST_BASE_URL);
        }
        return instance;
    }

    public void updateRetrofitBaseUrl(String baseUrl) {
        // Services made by create before this call keep the old base URL; only later create calls
        // see the new one.
        retrofit = build(baseUrl);
    }

    public <T> T create(Class<T> service) {
        return retrofit.create(service);
    }

    /**
     * Each build makes a new HTTP client and Gson converter. Retrofit rejects a base URL that does
     * not end in '/'.
     */
    private static Retrofit build(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(HttpApis.createCustomHttpClient(60000))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
