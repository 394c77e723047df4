package com.ixrovio.kidgame.bean;

/**
 * One album of the album list, read by Gson.
 */
public class AlbumBean {
    /**
     * Filled by Gson only; there are no setters.
     */
    private String sid;
    private String cover;

    public String getSid() {
        return sid;
    }

    public String getCover() {
        return cover;
    }
}
