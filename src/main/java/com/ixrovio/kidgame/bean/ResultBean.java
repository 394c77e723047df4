package com.ixrovio.kidgame.bean;

import com.ixrovio.kidgame.util.ResultConstant;

/**
 * Common server reply {"code":1000,"message":"成功","data":...}, read by Gson.
 */
public class ResultBean<T> {
    /**
     * Gson leaves code at 0 when the reply lacks it, so such a reply is not successful.
     */
    private int code;
    private String message;
    /**
     * data may be null even on success; callers check both.
     */
    private T data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    /**
     * True when the server answered with the success code 1000.
     */
    public boolean isSuccessful() {
        return code == ResultConstant.CODE_SUSESS;
    }
}
