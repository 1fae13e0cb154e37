/*
 * Builds one Retrofit instance, shared by every service factory in this package, on the first
 * request. It pairs an OkHttp client that carries a CommonInterceptor with a Gson converter.
 */
package com.lanvotia.colavideo.api;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class BaseApi {
    public static final String BASE_URL = "http://www.video-service.example/";
    static Retrofit mRetrofit;


    static Retrofit getmRetrofit(Context context) {
        // Only the first caller's Context reaches CommonInterceptor; once mRetrofit is set, later
        // contexts are ignored.
        if (mRetrofit == null) {
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new CommonInterceptor(context)).build();
            Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, UnixEpochDateTypeAdapter.getUnixEpochDateTypeAdapter())
                    .create();
            // Relative paths in the service annotations resolve against BASE_URL, which ends in a
            // slash as Retrofit requires.
            mRetrofit = new Retrofit.Builder().baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .client(client)
                    .build();
        }
        return mRetrofit;
    }
}
