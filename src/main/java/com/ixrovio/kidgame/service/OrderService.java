/*
 * Checks an order's status as an integer and fetches the order's QR code information as a string,
 * both keyed by user id and order id.
 */
package com.ixrovio.kidgame.service;

import com.ixrovio.kidgame.bean.ResultBean;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface OrderService {

    @GET("mOrder_checkOrderStatus.do")
    Observable<ResultBean<Integer>> checkOrderStatus(@Query("userId") String userId, @Query("orderId") String orderId);

    @GET(" mOrder_getQRCodeInfo.do")
    Observable<ResultBean<String>> getQRCodeInfo(@Query("userId") String userId, @Query("orderId") String orderId);
}
