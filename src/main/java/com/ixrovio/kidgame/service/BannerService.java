/*
 * Fetches the valid banners from one GET endpoint, passing an int version as a query parameter,
 * with an ArrayList of BannerBean inside a ResultBean.
 */
package com.ixrovio.kidgame.service;

import com.ixrovio.kidgame.bean.ResultBean;
import com.ixrovio.kidgame.bean.banner.BannerBean;

import io.reactivex.Observable;

import java.util.ArrayList;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface BannerService {

    @GET("mBanner_getValidBanner.do")
    Observable<ResultBean<ArrayList<BannerBean>>> getBanner(@Query("version") int version);

}
