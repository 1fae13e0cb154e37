package com.lanvotia.colavideo.api;

import android.content.Context;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Installed on every request by BaseApi; nothing in the app asks for shared headers or
 * parameters, so requests pass through as built.
 */
public class CommonInterceptor implements Interceptor {
    private Context context;

    public CommonInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}
