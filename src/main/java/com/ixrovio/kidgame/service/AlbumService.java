/*
 * Declares the Retrofit calls for photo albums: creating an album from form fields, listing a
 * user's albums and one album's contents page by page, deleting photos, and uploading images as
 * multipart parts. Replies stay as raw Gson JsonObject, except the single-image upload, which Gson
 * maps to UploadResult.
 */
package com.ixrovio.kidgame.service;

import com.google.gson.JsonObject;
import com.ixrovio.kidgame.bean.UploadResult;

import io.reactivex.Observable;

import okhttp3.MultipartBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface AlbumService {

    @FormUrlEncoded
    @POST("mAlbum_add.do")
    Observable<JsonObject> addAlbum(@Field("userId") String userId, @Field("cover") String cover, @Field("descript") String descript,
                                    @Field("title") String title);

    /**
     * photoIds is a single String form field, so several ids have to be combined into that one
     * string before the call.
     */
    @FormUrlEncoded
    @POST("mAlbum_deletePhotos.do")
    Observable<JsonObject> deletePhotos(@Field("photoIds") String photoIds);

    @GET("mAlbum_getAlbums.do")
    Observable<JsonObject> getAlbums(@Query("userId") String userId,
                                     @Query("pageSize") int pageSize, @Query("page") int page);

    @GET("mAlbum_getAlbum.do")
    Observable<JsonObject> getAlbum(@Query("sid") String sid,
                                    @Query("pageSize") int pageSize, @Query("page") int page);

    @Multipart
    @POST("mUpload_uplaod1.do")
    Observable<UploadResult> uplaodAbumImage(@Part MultipartBody.Part body);

    /**
     * The image travels in the multipart body, but albumId is added to the URL as a query
     * parameter rather than sent as another part.
     */
    @Multipart
    @POST("mUpload_addAlbumDetail.do")
    Observable<JsonObject> addAlbumDetail(@Part MultipartBody.Part body,@Query("albumId") String albumId);

}
