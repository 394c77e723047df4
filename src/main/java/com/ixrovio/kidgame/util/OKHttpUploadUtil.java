/*
 * Posts one file as a multipart form to a path appended to OKHttpUtil.baseURLString, and parses
 * the reply body as a JSON object.
 */
package com.ixrovio.kidgame.util;

import android.util.Log;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class OKHttpUploadUtil {

    private static final String TAG = "log_OKHttpUploadUtil";

    /**
     * 以 multipart 字段 "file" 上传文件, 失败时返回 errorResult
     */
    public JSONObject upload(String url, String filePath, JSONObject errorResult) {
        try {
            File file = new File(filePath);
            RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("image/*"), file))
                    .build();
            Request request = new Request.Builder().url(OKHttpUtil.baseURLString + url).post(requestBody).build();
            // execute blocks the calling thread until the reply arrives. Any exception, from
            // sending or from parsing a body that isn't a JSON object, is logged and turned into
            // errorResult. The HTTP status is not checked, so a JSON error body is returned as it
            // is.
            Response response = new OkHttpClient().newCall(request).execute();
            return new JSONObject(response.body().string());
        } catch (Exception e) {
            Log.e(TAG, "upload: ", e);
            return errorResult;
        }
    }
}
