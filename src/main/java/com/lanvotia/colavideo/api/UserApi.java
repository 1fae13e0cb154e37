/*
 * Declares user endpoints on the shared Retrofit instance: play history, follows, collections,
 * fans, registration and several login routes, profile reads and updates, phone and password
 * changes, and single sign-on. Reads mostly use query parameters, and writes use form-encoded
 * POSTs. The four map-taking methods pass their entries through exactly as the caller supplies
 * them. Each returned Call wraps its payload in Result for the Gson converter from BaseApi.
 */
package com.lanvotia.colavideo.api;

import android.content.Context;

import com.lanvotia.colavideo.model.PageResult;
import com.lanvotia.colavideo.model.PersonalInfo;
import com.lanvotia.colavideo.model.PlayHistory;
import com.lanvotia.colavideo.model.Post;
import com.lanvotia.colavideo.model.Result;
import com.lanvotia.colavideo.model.UserInfo;
import com.lanvotia.colavideo.model.UserProfile;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public class UserApi extends BaseApi {

    private UserApi() {}

    public static UserService create(Context context) {
        return getmRetrofit(context).create(UserService.class);
    }

    public interface UserService {
        /**
         * Pages the user's history as PlayHistory entries rather than Post; addHistory below
         * records one post against the user.
         */
        @GET("playHistory/postInfo")
        Call<Result<PageResult<PlayHistory>>> getPlayHistory(@Query("userId") Integer userId,
                                                             @Query("currentPage") Integer pageNo,
                                                             @Query("pageNumber") Integer pageNumber);

        @FormUrlEncoded
        @POST("playHistory/save")
        Call<Result<String>> addHistory(@Field("userId") Integer userId, @Field("postId") Integer postId);

        /**
         * follow returns an Integer in the Result, while cancelFollow takes a single id field
         * rather than the userId and followId pair.
         */
        @FormUrlEncoded
        @POST("followInfo/save")
        Call<Result<Integer>> follow(@Field("userId") Integer userId,
                                     @Field("followId") Integer followId);

        @FormUrlEncoded
        @POST("followInfo/del")
        Call<Result<String>> cancelFollow(@Field("id") Integer id);

        /**
         * Result<Object> leaves the payload untyped, so Gson yields a LinkedTreeMap for a JSON
         * object, a Double for a number, or null, and callers must check the type themselves.
         */
        @GET("followInfo/getOne")
        Call<Result<Object>> getFollowInfo(@QueryMap Map<String, Object> data);

        @GET("collectionInfo/userCollection")
        Call<Result<PageResult<Post>>> getUserCollection(@Query("userId") Integer userId,
                                                         @Query("currentPage") Integer pageNo,
                                                         @Query("pageNumber") Integer pageNumber);

        /**
         * myFans and myFollow share one signature and both return UserInfo pages, differing only
         * in path.
         */
        @GET("followInfo/userFans")
        Call<Result<PageResult<UserInfo>>> myFans(@Query("userId") Integer userId,
                                                  @Query("currentPage") Integer pageNo,
                                                  @Query("pageNumber") Integer pageNumber);

        @GET("followInfo/userFollow")
        Call<Result<PageResult<UserInfo>>> myFollow(@Query("userId") Integer userId,
                                                    @Query("currentPage") Integer pageNo,
                                                    @Query("pageNumber") Integer pageNumber);

        /**
         * Registration sends the phone, the password, the sessionId and code pair, a platform
         * Integer and the phone name; fastLogin, changePhone and changePassword below reuse the
         * same sessionId and code fields.
         */
        @FormUrlEncoded
        @POST("userInfo/register")
        Call<Result<UserInfo>> register(@Field("telephone") String telephone,
                                        @Field("password") String password,
                                        @Field("sessionId") String sessionId,
                                        @Field("code") String code,
                                        @Field("registPlatform") Integer registPlatform,
                                        @Field("phoneName") String phoneName);

        @GET("userInfo/checkNickname")
        Call<Result<String>> checkNickname(@Query("nickname") String nickname);

        @FormUrlEncoded
        @POST("userInfo/getOpenId")
        Call<Result<String>> getOpenId(@Field("code") String code);

        /**
         * sendCode is a GET with the phone as a query parameter, unlike the form-encoded calls
         * that take the code.
         */
        @GET("userInfo/sendCode")
        Call<Result<String>> sendCode(@Query("phone") String phone);

        /**
         * Three routes return a UserInfo Result: login with phone and password, loginWX with a
         * code, and fastLogin with the sessionId and code pair.
         */
        @FormUrlEncoded
        @POST("userInfo/login")
        Call<Result<UserInfo>> login(@Field("telephone") String telephone,
                                     @Field("password") String password);

        @FormUrlEncoded
        @POST("userInfo/wxLogin")
        Call<Result<UserInfo>> loginWX(@Field("code") String code,
                                       @Field("registPlatform") Integer registPlatform,
                                       @Field("phoneName") String phoneName);

        /**
         * getUserInfo, getUserProfile and getUserDetailInfo return different models; only
         * getUserProfile takes both a userId and a targetUserId.
         */
        @GET("userInfo/getUserInfo")
        Call<Result<UserInfo>> getUserInfo(@Query("id") Integer id);

        @GET("userInfo/getUserProfile")
        Call<Result<UserProfile>> getUserProfile(@Query("userId") Integer userId,
                                                 @Query("targetUserId") Integer targetUserId);

        @GET("userInfo/allUserInfo")
        Call<Result<PersonalInfo>> getUserDetailInfo(@Query("id") Integer id);

        /**
         * Each map entry becomes a form field built from its key and string value. Retrofit throws
         * on a null key or value, so absent fields must be left out of the map.
         */
        @FormUrlEncoded
        @POST("userInfo/update")
        Call<Result<String>> updateUserInfo(@FieldMap Map<String, Object> data);

        @FormUrlEncoded
        @POST("userInfo/fastLogin")
        Call<Result<UserInfo>> fastLogin(@Field("phone") String phone,
                                         @Field("sessionId") String sessionId,
                                         @Field("code") String code,
                                         @Field("registPlatform") Integer registPlatform,
                                         @Field("phoneName") String phoneName);

        @FormUrlEncoded
        @POST("userInfo/changePhone")
        Call<Result<String>> changePhone(@Field("userId") Integer userId,
                                         @Field("phone") String phone,
                                         @Field("sessionId") String sessionId,
                                         @Field("code") String code);

        /**
         * Identifies the account by phone rather than by userId, sending it alongside the password
         * and the sessionId and code pair.
         */
        @FormUrlEncoded
        @POST("userInfo/change")
        Call<Result<String>> changePassword(@Field("phone") String phone,
                                            @Field("password") String password,
                                            @Field("sessionId") String sessionId,
                                            @Field("code") String code);

        /**
         * ssoLogin and ssoBind take free-form maps, so the callers, not this interface, decide
         * their field names.
         */
        @FormUrlEncoded
        @POST("userInfo/ssoLogin")
        Call<Result<UserInfo>> ssoLogin(@FieldMap Map<String, Object> data);

        @FormUrlEncoded
        @POST("userInfo/ssoBind")
        Call<Result<String>> ssoBind(@FieldMap Map<String, Object> data);
    }
}
