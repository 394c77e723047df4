/*
 * Reads distribution orders through path-style URLs rather than query parameters: one order's
 * details as DistributionOrderInfo, and an exchange for a user and order as raw JSON. Both replies
 * are wrapped in DistributionResultBean rather than ResultBean.
 */
package com.ixrovio.kidgame.service;

import com.google.gson.JsonObject;
import com.ixrovio.kidgame.bean.DistributionResultBean;
import com.ixrovio.kidgame.bean.distribution.DistributionOrderInfo;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Path;

public interface DistributionOrderService {

    @GET("order/info/{orderId}")
    Observable<DistributionResultBean<DistributionOrderInfo>> getOrderInfo(@Path("orderId") String orderId);

    @GET("order/exchange/{userId}/{orderId}")
    Observable<DistributionResultBean<JsonObject>> getOrderExchange(@Path("userId") String userId, @Path("orderId") String orderId);
}
