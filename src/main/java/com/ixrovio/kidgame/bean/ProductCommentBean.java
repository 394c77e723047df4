/*
 * Gson target for a product comment. The server's JSON fields map by name onto these private
 * fields, which plain getters and setters read and write. picturesPath is one string, so code that
 * shows the pictures must split it itself.
 */
package com.ixrovio.kidgame.bean;

/**
 * One user comment on a product. picturesPath holds picture URLs joined with ",".
 */
public class ProductCommentBean {
    private String name;
    private String headImage;
    private String commentContent;
    private String picturesPath;
    private int score;
    private String insertDate;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHeadImage() {
        return headImage;
    }

    public void setHeadImage(String headImage) {
        this.headImage = headImage;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    public String getPicturesPath() {
        return picturesPath;
    }

    public void setPicturesPath(String picturesPath) {
        this.picturesPath = picturesPath;
    }

    /**
     * score is not checked: whatever int the server sends, including 0 or a negative number, is
     * returned as is.
     */
    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getInsertDate() {
        return insertDate;
    }

    public void setInsertDate(String insertDate) {
        this.insertDate = insertDate;
    }
}
