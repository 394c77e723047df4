package com.ixrovio.kidgame.bean;

/**
 * Latest app version as sent by the update check.
 */
public class UpdateAppBean {
    /**
     * version is a display string; only code takes part in the comparison.
     */
    private String version;
    private String versionSize;
    /**
     * Public, unlike the other fields, and read directly.
     */
    public String description;
    private int code;
    private String versionUrl;

    public String getVersion() {
        return version;
    }

    public String getVersionSize() {
        return versionSize;
    }

    /**
     * The version code, compared with the installed versionCode.
     */
    public int getCode() {
        return code;
    }

    public String getVersionUrl() {
        return versionUrl;
    }
}
