package com.ixrovio.kidgame.bean.mybaby;

/**
 * A class (grade) of a school, picked when editing a child.
 */
public class GradeBean {
    /**
     * Filled by Gson from one school's class list; there are no setters.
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
