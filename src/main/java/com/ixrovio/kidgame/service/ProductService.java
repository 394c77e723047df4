/*
 * Product catalogue calls. The paged lists (all products, products for a tag, main-page products,
 * and the user's collected items) come back as raw JsonObject, while single-product reads and
 * collect actions return typed ResultBean replies.
 */
package com.ixrovio.kidgame.service;

import com.google.gson.JsonObject;
import com.ixrovio.kidgame.bean.ProductBean;
import com.ixrovio.kidgame.bean.ResultBean;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ProductService {

    /**
     * Every paged call in this interface takes pageSize and page as primitive ints, so both are
     * always present in the query string.
     */
    @GET("mProduct_getProducts.do")
    Observable<JsonObject> getProducts(@Query("userId") String userId,
                                       @Query("pageSize") int pageSize, @Query("page") int page);

    @GET("mProduct_getProductsForTag.do")
    Observable<JsonObject> getProductsForTag(@Query("userId") String userId, @Query("tagId") int tagId,
                                      @Query("pageSize") int pageSize, @Query("page") int page);

    @GET("mProduct_getProductsForMainpage.do")
    Observable<JsonObject> getProductsForMainpage(@Query("userId") String userId,
                                                  @Query("pageSize") int pageSize, @Query("page") int page);

    @GET("mProduct_getProduct.do")
    Observable<ResultBean<ProductBean>> getProduct(@Query("userId") String userId, @Query("productId") String productId);

    /**
     * addCollect and cancleCollect are sent as GET requests with userId and productId in the query
     * string, and each reply carries a Boolean.
     */
    @GET("mProduct_addCollect.do")
    Observable<ResultBean<Boolean>> addCollect(@Query("userId") String userId, @Query("productId") String productId);

    @GET("mProduct_cancleCollect.do")
    Observable<ResultBean<Boolean>> cancleCollect(@Query("userId") String userId, @Query("productId") String productId);

    @GET("mProduct_getCollects.do")
    Observable<JsonObject> getCollects(@Query("userId") String userId,
                                       @Query("pageSize") int pageSize, @Query("page") int page);

    @GET("mProduct_isCollected.do")
    Observable<ResultBean<Boolean>> isCollected(@Query("userId") String userId,@Query("productId") String productId);
}
