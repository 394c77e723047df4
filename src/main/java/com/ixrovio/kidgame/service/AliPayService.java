/*
 * Alipay calls: pay posts a caller-built map as form fields and returns a string result, and
 * checkResult returns an integer status for a user's Alipay result string.
 */
package com.ixrovio.kidgame.service;

import com.ixrovio.kidgame.bean.ResultBean;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface AliPayService {

    @FormUrlEncoded
    @POST("mAli_pay.do")
    Observable<ResultBean<String>> pay(@FieldMap Map<String, Object> params);

    @GET("mAli_checkResult.do")
    Observable<ResultBean<Integer>> checkResult(@Query("userId") String userId, @Query("aliResult") String aliResult);
}
