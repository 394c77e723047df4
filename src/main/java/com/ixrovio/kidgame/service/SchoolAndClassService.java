/*
 * Searches schools by name page by page, and lists the classes of one school by its schoolId. Each
 * result is a list wrapped in ResultBean.
 */
package com.ixrovio.kidgame.service;

import com.ixrovio.kidgame.bean.ResultBean;
import com.ixrovio.kidgame.bean.mybaby.GradeBean;
import com.ixrovio.kidgame.bean.mybaby.SchoolBean;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface SchoolAndClassService {

    @GET("mSchoolAndClass_getSchools.do")
    Observable<ResultBean<List<SchoolBean>>> getSchools(@Query("schoolName") String schoolName, @Query("pageSize") int pageSize, @Query("page") int page);

    @GET("mSchoolAndClass_getClasss.do")
    Observable<ResultBean<List<GradeBean>>> getClasss(@Query("schoolId") String schoolId);
}
