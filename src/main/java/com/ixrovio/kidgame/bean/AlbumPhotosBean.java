/*
 * Carries one album photo between screens as a Parcelable and also holds per-row state for the
 * photo grid adapter. The two Parcel methods must stay in step. Fields they do not write come back
 * null on the receiving side.
 */
package com.ixrovio.kidgame.bean;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.ixrovio.kidgame.adapter.AlbumPhotosPicsAdapter;

/**
 * One photo of an album. Only id and url come from the server and are parceled; the bitmap (the
 * add-picture placeholder) and the bound row are local state.
 */
public class AlbumPhotosBean implements Parcelable {
    @Expose
    private String id;
    @Expose
    private String url;
    private transient Bitmap bitmap;
    private transient AlbumPhotosPicsAdapter.ViewHolder viewHolder;

    public AlbumPhotosBean() {
    }

    /**
     * Reads id and then url, the same order writeToParcel uses. Swapping the order on either side
     * would put the url into id.
     */
    protected AlbumPhotosBean(Parcel in) {
        id = in.readString();
        url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no content flags.
        return 0;
    }

    public static final Creator<AlbumPhotosBean> CREATOR = new Creator<AlbumPhotosBean>() {
        @Override
        public AlbumPhotosBean createFromParcel(Parcel in) {
            return new AlbumPhotosBean(in);
        }

        @Override
        public AlbumPhotosBean[] newArray(int size) {
            return new AlbumPhotosBean[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public AlbumPhotosPicsAdapter.ViewHolder getViewHolder() {
        return viewHolder;
    }

    public void setViewHolder(AlbumPhotosPicsAdapter.ViewHolder viewHolder) {
        this.viewHolder = viewHolder;
    }
}
