/*
 * Declares comment endpoints on the shared Retrofit instance: four paged reads, posting a comment,
 * and liking or unliking one. Reads send their arguments as URL query parameters, while the three
 * writes send form-encoded POST bodies. Every response arrives wrapped in Result, and the paged
 * reads nest a PageResult of Comment decoded by the Gson converter set up in BaseApi.
 */
package com.lanvotia.colavideo.api;

import android.content.Context;

import com.lanvotia.colavideo.model.Comment;
import com.lanvotia.colavideo.model.PageResult;
import com.lanvotia.colavideo.model.Result;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public class CommentApi extends BaseApi {

    private CommentApi() {}

    public static CommentService create(Context context) {
        return getmRetrofit(context).create(CommentService.class);
    }

    public interface CommentService {
        /**
         * Lists the comments under one comment, while postComments below lists those under a post;
         * both take the same paging pair.
         */
        @GET("commentInfo/allByCommentId")
        Call<Result<PageResult<Comment>>> commentComments(@Query("userId") Integer userId,
                                                          @Query("commentId") Integer commentId,
                                                          @Query("currentPage") Integer pageNo,
                                                          @Query("pageNumber") Integer pageNumber);

        @GET("commentInfo/allByPostId")
        Call<Result<PageResult<Comment>>> postComments(@Query("userId") Integer userId,
                                                       @Query("postId") Integer postId,
                                                       @Query("currentPage") Integer pageNo,
                                                       @Query("pageNumber") Integer pageNumber);

        /**
         * myComment and myReply are keyed only by the user, with no post or comment id.
         */
        @GET("commentInfo/allMyComment")
        Call<Result<PageResult<Comment>>> myComment(@Query("userId") Integer userId,
                                                    @Query("currentPage") Integer pageNo,
                                                    @Query("pageNumber") Integer pageNumber);

        @GET("commentInfo/allReply")
        Call<Result<PageResult<Comment>>> myReply(@Query("userId") Integer userId,
                                                  @Query("currentPage") Integer pageNo,
                                                  @Query("pageNumber") Integer pageNumber);

        /**
         * Retrofit leaves out any form field whose argument is null, so callers can omit postId,
         * commentId or toUserId by passing null.
         */
        @FormUrlEncoded
        @POST("commentInfo/save")
        Call<Result<Comment>> comment(@Field("postId") Integer postId,
                                      @Field("commentId") Integer commentId,
                                      @Field("userId") Integer userId,
                                      @Field("toUserId") Integer toUserId,
                                      @Field("content") String content);

        /**
         * Liking returns an Integer in the Result, while the matching delete takes a single id
         * field instead of the user and comment pair.
         */
        @FormUrlEncoded
        @POST("commentLikeInfo/save")
        Call<Result<Integer>> likeComment(@Field("userId") Integer userId,
                                          @Field("commentId") Integer commentId);

        @FormUrlEncoded
        @POST("commentLikeInfo/del")
        Call<Result<String>> delLikeComment(@Field("id") Integer Id);
    }
}
