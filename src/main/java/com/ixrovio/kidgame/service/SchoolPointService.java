/*
 * Reports a user's school points and introduce points for a checkDate. Each kind has a Double
 * total and a paged list of raw JSON entries.
 */
package com.ixrovio.kidgame.service;

import com.google.gson.JsonObject;
import com.ixrovio.kidgame.bean.ResultBean;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface SchoolPointService {

    @GET("mSchoolPoint_schoolPointTotal.do")
    Observable<ResultBean<Double>> schoolPointTotal(@Query("userId") String userId, @Query("checkDate") String checkDate);

    /**
     * The list calls take the same userId and checkDate as their matching totals, plus pageSize
     * and page. checkDate is passed through as a plain string.
     */
    @GET("mSchoolPoint_schoolPointList.do")
    Observable<ResultBean<List<JsonObject>>> schoolPointList(@Query("userId") String userId, @Query("checkDate") String checkDate, @Query("pageSize") int pageSize, @Query("page") int page);

    @GET("mSchoolPoint_introducePointTotal.do")
    Observable<ResultBean<Double>> introducePointTotal(@Query("userId") String userId, @Query("checkDate") String checkDate);

    @GET("mSchoolPoint_introducePointList.do")
    Observable<ResultBean<List<JsonObject>>> introducePointList(@Query("userId") String userId, @Query("checkDate") String checkDate, @Query("pageSize") int pageSize, @Query("page") int page);
}
