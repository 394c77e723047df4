/*
 * Gson target for distribution-server replies. Success is read straight from the "success" field
 * rather than from a code, as ResultBean does. message is parsed but has no getter.
 */
package com.ixrovio.kidgame.bean;

/**
 * Reply of the distribution server: {"success":true,"message":"...","model":...}.
 */
public class DistributionResultBean<T> {
    private boolean success;
    private String message;
    private T model;

    public boolean isSuccessful() {
        return success;
    }

    public T getModel() {
        return model;
    }
}
