/*
 * Groups miscellaneous endpoints on the shared Retrofit instance: a file upload, update info, a
 * strings fetch and device registration. Each method only declares a request, and the caller
 * executes the returned Call.
 */
package com.lanvotia.colavideo.api;

import android.content.Context;

import com.lanvotia.colavideo.model.Result;
import com.lanvotia.colavideo.model.UpdateInfo;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public class CommonApi extends BaseApi {

    private CommonApi() {
    }

    public static CommonService create(Context context) {
        return getmRetrofit(context).create(CommonService.class);
    }

    public interface CommonService {
        /**
         * Multipart request whose single part the caller builds, including its form name and file
         * name; the result holds a String array.
         */
        @Multipart
        @POST("assets/uploadFile")
        Call<Result<String[]>> uploadFile(@Part MultipartBody.Part file);

        /**
         * The query string is fixed inside the path, so the call takes no arguments.
         */
        @GET("updateInfo/getUpdateInfo?id=1")
        Call<Result<UpdateInfo>> getUpdateInfo();

        @GET("strings/get")
        Call<Result<String>> getStrings();

        @FormUrlEncoded
        @POST("deviceInfo/registerDevice")
        Call<Result<String>> registerDevice(@Field("userId") Integer userId,
                                            @Field("platform") Integer platform,
                                            @Field("phoneName") String phoneName);
    }
}
