/*
 * Exposes category endpoints through a proxy built on BaseApi's shared Retrofit instance. One call
 * lists all categories and the other pages through the posts of one category. No returned Call
 * runs until it is executed or enqueued.
 */
package com.lanvotia.colavideo.api;

import android.content.Context;

import com.lanvotia.colavideo.model.Category;
import com.lanvotia.colavideo.model.PageResult;
import com.lanvotia.colavideo.model.Post;
import com.lanvotia.colavideo.model.Result;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public class CategoryApi extends BaseApi {

    private CategoryApi() {}

    public static CategoryService create(Context context) {
        return getmRetrofit(context).create(CategoryService.class);
    }

    public interface CategoryService {
        @GET("categoryInfo/all")
        Call<Result<List<Category>>> allCategory();

        /**
         * Paged by currentPage and pageNumber like the other list calls; a null Integer argument
         * leaves its query parameter out of the URL.
         */
        @GET("categoryInfo/allPostInfoByCategoryIdByPage")
        Call<Result<PageResult<Post>>> postsByCateByPage(@Query("userId") Integer userID,
                                                         @Query("id") Integer categoryId,
                                                         @Query("currentPage") Integer pageNo,
                                                         @Query("pageNumber") Integer pageNumber);
    }
}
