/*
 * Uploads one comment image as a single multipart part to the shared upload endpoint and returns
 * the raw JSON reply.
 */
package com.ixrovio.kidgame.service;

import com.google.gson.JsonObject;

import io.reactivex.Observable;

import okhttp3.MultipartBody;

import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface CommentService {
    @Multipart
    @POST("mUpload_uplaod1.do")
    Observable<JsonObject> uplaodCommentImage(@Part MultipartBody.Part body);
}
