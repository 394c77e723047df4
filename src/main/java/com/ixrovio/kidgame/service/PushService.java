/*
 * Binds a push channel id and device type to a user by posting the three values as form fields,
 * and returns a Boolean result.
 */
package com.ixrovio.kidgame.service;

import com.ixrovio.kidgame.bean.ResultBean;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface PushService {

    @FormUrlEncoded
    @POST("mPush_bundleChannelId.do")
    Observable<ResultBean<Boolean>> bundleChannelId(@Field("userId") String userId, @Field("channelId") String channelId, @Field("deviceType") String deviceType);

}
