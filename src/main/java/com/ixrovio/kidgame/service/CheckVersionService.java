/*
 * Asks the server for the latest app version for a user and returns it as an UpdateAppBean inside
 * a ResultBean.
 */
package com.ixrovio.kidgame.service;

import com.ixrovio.kidgame.bean.ResultBean;
import com.ixrovio.kidgame.bean.UpdateAppBean;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface CheckVersionService {

    @GET("mUpdate_getLastVersion.do")
    Observable<ResultBean<UpdateAppBean>> getUpdateInfo(@Query("userId") String userId);
}
