/*
 * Search support: hot words and the user's history come back as dedicated result beans, new search
 * words are posted as form fields, and keyword search reuses the product listing endpoint.
 */
package com.ixrovio.kidgame.service;

import com.google.gson.JsonObject;
import com.ixrovio.kidgame.bean.search.SearchHistoryResultBean;
import com.ixrovio.kidgame.bean.search.SearchHotResultBean;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface SearchService {

    @GET("mSearch_getHot.do")
    Observable<SearchHotResultBean> getHot(@Query("userId") String userId, @Query("pageSize") int pageSize);

    @GET("mSearch_getHistory.do")
    Observable<SearchHistoryResultBean> getHistory(@Query("userId") String userId);

    @FormUrlEncoded
    @POST("mSearch_addSearchHistory.do")
    Observable<JsonObject> addSearchHistory(@Field("userId") String userId, @Field("word") String word);

    /**
     * Unlike ProductService.getProducts, this call sends keywords and no paging parameters to the
     * same endpoint.
     */
    @GET("mProduct_getProducts.do")
    Observable<JsonObject> getSearchProducts(@Query("userId") String userId, @Query("keywords") String keywords);
}
