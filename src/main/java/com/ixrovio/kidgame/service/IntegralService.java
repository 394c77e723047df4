/*
 * Looks up a user's integral balance, which comes back as an Integer inside a ResultBean.
 */
package com.ixrovio.kidgame.service;

import com.ixrovio.kidgame.bean.ResultBean;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface IntegralService {

    @GET("mIntegral_getUserIntegral.do")
    Observable<ResultBean<Integer>> getUserIntegral(@Query("userId") String userId);
}
