package com.ixrovio.kidgame.bean.banner;

/**
 * One home banner. Type 1: content is a web URL; 2: a classify code; 3: a product id;
 * -1: local placeholder.
 */
public class BannerBean {
    private int type;
    /**
     * content is read according to type: URL, classify code or product id.
     */
    private String content;
    private String name;
    private String pictureUrl;

    public int getType() {
        return type;
    }

    /**
     * The only setter, so a local -1 placeholder can be marked after creation.
     */
    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public String getName() {
        return name;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }
}
