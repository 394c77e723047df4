package com.ixrovio.kidgame.bean;

/**
 * Reply of an image upload: {"code":1000,"message":"成功","data":"<picture url>"}.
 */
public class UploadResult {
    private int code;
    private String data;

    /**
     * There is no isSuccessful here; success means code 1000, as in ResultBean.
     */
    public int getCode() {
        return code;
    }

    public String getData() {
        return data;
    }
}
