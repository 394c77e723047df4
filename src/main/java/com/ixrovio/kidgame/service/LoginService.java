/*
 * Fetches a user's role data as an untyped JSON object wrapped in a ResultBean.
 */
package com.ixrovio.kidgame.service;

import com.google.gson.JsonObject;
import com.ixrovio.kidgame.bean.ResultBean;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface LoginService {

    @GET("mLogin_userRole.do")
    Observable<ResultBean<JsonObject>> userRole(@Query("userId") String userId);
}
