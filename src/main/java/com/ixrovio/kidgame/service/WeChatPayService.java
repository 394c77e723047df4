/*
 * Posts an order's id, price, points used and product name as form fields and gets WeChat prepay
 * parameters back inside a ResultBean.
 */
package com.ixrovio.kidgame.service;

import com.ixrovio.kidgame.bean.ResultBean;
import com.ixrovio.kidgame.bean.wechat.WeChatPayParameters;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface WeChatPayService {

    @FormUrlEncoded
    @POST("mWeChat_prepay.do")
    Observable<ResultBean<WeChatPayParameters>> prepay(@Field("orderId") String orderId, @Field("orderPrice") Double orderPrice, @Field("usePoint") int usePoint, @Field("productName")String productName);


}
