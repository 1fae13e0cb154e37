/*
 * Declares the post endpoints on the shared Retrofit instance: paged feeds, detail, upload and
 * parse helpers, creating, editing and deleting posts, likes, collections, labels, review
 * moderation and rankings. Paged calls take currentPage and pageNumber as query parameters and
 * return a Result wrapping a PageResult of Post. Writes are form-encoded POSTs, and a null
 * argument to a Field or Query parameter is left out of the request rather than sent empty.
 */
package com.lanvotia.colavideo.api;

import android.content.Context;

import com.lanvotia.colavideo.model.LabelInfo;
import com.lanvotia.colavideo.model.PageResult;
import com.lanvotia.colavideo.model.Post;
import com.lanvotia.colavideo.model.Result;
import com.lanvotia.colavideo.model.UploadParams;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public class PostApi extends BaseApi {

    private PostApi() {}

    public static PostService create(Context context) {
        return getmRetrofit(context).create(PostService.class);
    }

    public interface PostService {
        /**
         * newest, hotest, postPraised and userPost share the user-plus-paging signature and differ
         * only in path.
         */
        @GET("postInfo/allPostInfoByPage")
        Call<Result<PageResult<Post>>> newest(@Query("userId") Integer userId,
                                              @Query("currentPage") Integer currentPage,
                                              @Query("pageNumber") Integer pageNumber);

        @GET("postInfo/userPostByPage")
        Call<Result<PageResult<Post>>> userPost(@Query("userId") Integer userId,
                                                @Query("currentPage") Integer currentPage,
                                                @Query("pageNumber") Integer pageNumber);

        @GET("postInfo/hotPostInfoByPage")
        Call<Result<PageResult<Post>>> hotest(@Query("userId") Integer userId,
                                              @Query("currentPage") Integer currentPage,
                                              @Query("pageNumber") Integer pageNumber);

        @GET("postInfo/postsPraisedPage")
        Call<Result<PageResult<Post>>> postPraised(@Query("userId") Integer userId,
                                                   @Query("currentPage") Integer currentPage,
                                                   @Query("pageNumber") Integer pageNumber);

        /**
         * Adds a state query parameter to the usual user and paging set; the value is passed
         * through unchecked.
         */
        @GET("reviewInfo/allPostInfoByState")
        Call<Result<PageResult<Post>>> myUpload(@Query("userId") Integer userId,
                                                @Query("state") Integer state,
                                                @Query("currentPage") Integer currentPage,
                                                @Query("pageNumber") Integer pageNumber);

        /**
         * The GET has no path, so the url argument supplies it at call time; a relative value
         * resolves against BASE_URL, and the query parameters are appended to it.
         */
        @GET
        Call<Result<PageResult<Post>>> recommend(@Url String url,
                                                 @Query("userId") Integer userId,
                                                 @Query("currentPage") Integer currentPage,
                                                 @Query("pageNumber") Integer pageNumber);

        @GET("postInfo/allPostByLabelByPage")
        Call<Result<PageResult<Post>>> allPostByLabelByPage(@Query("userId") Integer userId,
                                                            @Query("labelId") Integer labelId,
                                                            @Query("currentPage") Integer currentPage,
                                                            @Query("pageNumber") Integer pageNumber);

        @GET("postInfo/detail")
        Call<Result<Post>> detail(@Query("id") Integer id, @Query("userId") Integer userId);

        /**
         * Only fetches UploadParams for a file name and title; this call uploads nothing itself.
         */
        @GET("postInfo/createUpload")
        Call<Result<UploadParams>> createUpload(@Query("fileName") String fileName,
                                                @Query("title") String title);

        /**
         * The Result holds a String-to-String map that Gson decodes from the response JSON.
         */
        @FormUrlEncoded
        @POST("postInfo/parse")
        Call<Result<Map<String, String>>> parse(@Field("url") String url);

        /**
         * The Java parameter tag is sent under the form name labelId. All twelve arguments are
         * boxed, so any of them may be null, and a null one is omitted from the body.
         */
        @FormUrlEncoded
        @POST("postInfo/save")
        Call<Result<String>> newPost(@Field("userId") Integer userId,
                                     @Field("title") String title,
                                     @Field("img") String img,
                                     @Field("url") String url,
                                     @Field("postType") Integer postType,
                                     @Field("duration") Integer duration,
                                     @Field("originUrl") String originUrl,
                                     @Field("phoneName") String phoneName,
                                     @Field("labelId") String tag,
                                     @Field("categoryId") Integer categoryId,
                                     @Field("state") Integer state,
                                     @Field("recommend") Boolean recommend);

        @FormUrlEncoded
        @POST("postInfo/del")
        Call<Result<String>> del(@Field("id") Integer postId);

        /**
         * Sends each map entry as a form field built from its key and the value's string form.
         * Retrofit rejects a null key or value with an exception, so callers must remove nulls
         * first. review below posts to the same path with fixed fields.
         */
        @FormUrlEncoded
        @POST("postInfo/update")
        Call<Result<String>> update(@FieldMap Map<String, Object> data);

        /**
         * Same map convention as update, but the entries become URL query parameters on a GET.
         */
        @GET("postInfo/updateNum")
        Call<Result<String>> updateNum(@QueryMap Map<String, Object> data);

        /**
         * For like and collect, saving returns an Integer in the Result, and the matching delete
         * takes a single id field instead of the user and post pair.
         */
        @FormUrlEncoded
        @POST("praiseInfo/save")
        Call<Result<Integer>> like(@Field("userId") Integer userId, @Field("postId") Integer postId);

        @FormUrlEncoded
        @POST("praiseInfo/del")
        Call<Result<String>> delLike(@Field("id") Integer id);

        @FormUrlEncoded
        @POST("collectionInfo/save")
        Call<Result<Integer>> collect(@Field("userId") Integer userId,
                                      @Field("postId") Integer postId);

        @FormUrlEncoded
        @POST("collectionInfo/del")
        Call<Result<String>> delCollect(@Field("id") Integer id);

        /**
         * Clears play history for one user, although the path sits under playHistory like
         * UserApi's history calls.
         */
        @FormUrlEncoded
        @POST("playHistory/clearUserHistory")
        Call<Result<String>> clearUserHistory(@Field("userId") Integer userId);

        @GET("labelInfo/all")
        Call<Result<List<LabelInfo>>> allLabels();

        @GET("postInfo/page")
        Call<Result<PageResult<Post>>> reviewList(@Query("state") Integer state,
                                                  @Query("title") String title,
                                                  @Query("currentPage") Integer currentPage,
                                                  @Query("pageNumber") Integer pageNumber);

        @GET("reviewInfo/reviewNum")
        Call<Result<Integer>> reviewNum();

        /**
         * Same path as update, but with fixed id, state and recommend fields, for callers that
         * need no map.
         */
        @FormUrlEncoded
        @POST("postInfo/update")
        Call<Result<String>> review(@Field("id") Integer id,
                                    @Field("state") Integer state, @Field("recommend") Boolean recommend);

        /**
         * ids is a single String field, so the caller joins the ids itself; no separator is
         * imposed here.
         */
        @FormUrlEncoded
        @POST("reviewInfo/batchDelete")
        Call<Result<String>> batchDelete(@Field("ids") String ids);

        @FormUrlEncoded
        @POST("reviewInfo/batchReview")
        Call<Result<String>> batchReview(@Field("ids") String ids,
                                         @Field("state") Integer state);

        /**
         * Ranking takes two free-form strings, rankType and rankStyle, plus paging, and no user
         * id.
         */
        @GET("postInfo/rank")
        Call<Result<PageResult<Post>>> rank(@Query("rankType") String rankType,
                                            @Query("rankStyle") String rankStyle,
                                            @Query("currentPage") Integer currentPage,
                                            @Query("pageNumber") Integer pageNumber);
    }
}
