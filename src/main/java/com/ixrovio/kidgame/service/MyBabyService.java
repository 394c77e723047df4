/*
 * Manages a user's baby records by listing them, reading one, deleting one and saving one from a
 * caller-built field map, with each reply wrapped in ResultBean.
 */
package com.ixrovio.kidgame.service;

import com.ixrovio.kidgame.bean.ResultBean;
import com.ixrovio.kidgame.bean.mybaby.MyBabyBean;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface MyBabyService {

    @GET("mBabyInfo_getBabyInfoList.do")
    Observable<ResultBean<List<MyBabyBean>>> getBabyInfoList(@Query("userId") String userId);

    /**
     * The id is an int here but a String in deleteBabyInfo, so a caller holding one type must
     * convert it before using the other call.
     */
    @GET("mBabyInfo_getBabyInfo.do")
    Observable<ResultBean<MyBabyBean>> getBabyInfo(@Query("userId") String userId, @Query("id") int id);

    @GET("mBabyInfo_deleteBabyInfo.do")
    Observable<ResultBean<Boolean>> deleteBabyInfo(@Query("userId") String userId, @Query("id") String id);

    @FormUrlEncoded
    @POST("mBabyInfo_saveBabyInfo.do")
    Observable<ResultBean<Boolean>> saveBabyInfo(@FieldMap Map<String, Object> params);
}
