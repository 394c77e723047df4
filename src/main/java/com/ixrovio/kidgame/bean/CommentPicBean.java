/*
 * Mutable holder for one comment picture: its bitmap, two URL strings, an upload task id and
 * status, and a reference to the adapter view holder that shows it. It has no logic of its own;
 * every accessor reads or replaces one field as is.
 */
package com.ixrovio.kidgame.bean;

import android.graphics.Bitmap;

import com.ixrovio.kidgame.adapter.ProductCommentPicsAdapter;

public class CommentPicBean {
    private String imageUploadUrl;
    private String imageUrl;
    private Bitmap bitmap;
    private String taskId;//图片上传任务id
    /**
     * An int, so it reads 0 until setTaskStatus is called.
     */
    private int taskStatus;//图片上传任务状态

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUploadUrl() {
        return imageUploadUrl;
    }

    public void setImageUploadUrl(String imageUploadUrl) {
        this.imageUploadUrl = imageUploadUrl;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public ProductCommentPicsAdapter.ViewHolder getViewHolder() {
        return viewHolder;
    }

    public void setViewHolder(ProductCommentPicsAdapter.ViewHolder viewHolder) {
        this.viewHolder = viewHolder;
    }

    /**
     * Declared after its accessors; it stays null until setViewHolder stores a
     * ProductCommentPicsAdapter.ViewHolder, which getViewHolder then returns unchanged.
     */
    private ProductCommentPicsAdapter.ViewHolder viewHolder;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public int getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(int taskStatus) {
        this.taskStatus = taskStatus;
    }
}
