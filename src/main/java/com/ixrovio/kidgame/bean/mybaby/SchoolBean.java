package com.ixrovio.kidgame.bean.mybaby;

/**
 * A school, picked when editing a child.
 */
public class SchoolBean {
    /**
     * Filled by Gson only; there are no setters.
     */
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
