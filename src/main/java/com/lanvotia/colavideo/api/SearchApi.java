/*
 * Declares search endpoints on the shared Retrofit instance: a paged keyword search of posts, plus
 * two argument-free lists for hot searches and recommendations. Results arrive wrapped in Result,
 * with the posts inside a SearchResult.
 */
package com.lanvotia.colavideo.api;

import android.content.Context;

import com.lanvotia.colavideo.model.HotSearch;
import com.lanvotia.colavideo.model.Post;
import com.lanvotia.colavideo.model.Result;
import com.lanvotia.colavideo.model.SearchRecommend;
import com.lanvotia.colavideo.model.SearchResult;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

public class SearchApi extends BaseApi {

    private SearchApi() {}

    public static SearchService create(Context context) {
        return getmRetrofit(context).create(SearchService.class);
    }

    public interface SearchService {
        /**
         * Unlike the other paged calls, the keyword, user and paging values travel as form fields
         * in a POST body instead of as URL query parameters.
         */
        @FormUrlEncoded
        @POST("searchInfo/searchPost")
        Call<Result<SearchResult<Post>>> searchPost(@Field("keyword") String keyword,
                                                    @Field("userId") Integer userId,
                                                    @Field("currentPage") Integer pageNo,
                                                    @Field("pageNumber") Integer pageNumber);

        @GET("hotSearch/all")
        Call<Result<List<HotSearch>>> hotSearch();

        @GET("wonderfulRecommend/all")
        Call<Result<List<SearchRecommend>>> searchRecommend();
    }
}
