/*
 * Shows an album's photos in a grid with an add tile and lets the user upload or delete photos.
 * Outside edit mode, picBeanList ends with a placeholder bean that has a bitmap but no URL.
 * Tapping it runs selectPhoto, which leads to uploadPhoto, and a successful upload is inserted
 * just before the placeholder. managePhotos switches edit mode by removing or re-adding that
 * placeholder and by showing or hiding each bound delete button. A delete button sends the photo
 * through deletePhoto, which removes the row once the server confirms. resetAlbumList must run
 * before addAlbumList or an upload, since both insert in front of the last entry.
 */
package com.ixrovio.kidgame.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.ixrovio.kidgame.R;
import com.ixrovio.kidgame.activity.album.AlbumPhotosActivity;
import com.ixrovio.kidgame.activity.album.AlbumPhotosPicShowActivity;
import com.ixrovio.kidgame.bean.AlbumPhotosBean;
import com.ixrovio.kidgame.model.dialog.DialogFourthStyle;
import com.ixrovio.kidgame.model.dialog.DialogSelectPictureMode;
import com.ixrovio.kidgame.model.getpicture.SelectPicture;
import com.ixrovio.kidgame.model.loading.IosCircleLoading;
import com.ixrovio.kidgame.service.AlbumService;
import com.ixrovio.kidgame.util.ServiceFactory;
import com.ixrovio.kidgame.util.StringUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Tapping a photo opens AlbumPhotosPicShowActivity at that photo. Both network calls show a
 * loading dialog while running and a DialogFourthStyle message on failure.
 */
public class AlbumPhotosPicsAdapter extends RecyclerView.Adapter<AlbumPhotosPicsAdapter.ViewHolder> {
    private static final String TAG = "log_AlbumPhotosPicsAdapter";
    /**
     * picIV shows the photo or the add tile. picDelIV is the delete button: onBindViewHolder sets
     * its visibility on every bind, and managePhotos changes it directly on holders that are
     * already bound.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView picIV;
        ImageView picDelIV;

        public ViewHolder(View view) {
            super(view);
            picIV = view.findViewById(R.id.item_album_photo_pic);
            picDelIV = view.findViewById(R.id.item_album_photo_pic_del);
        }
    }

    private Context context;
    /**
     * Public and changed in place by this adapter. Outside edit mode its last entry is the add
     * placeholder; in edit mode every entry is a real photo.
     */
    public ArrayList<AlbumPhotosBean> picBeanList = new ArrayList<>();
    /**
     * Read on every bind and click. Within this adapter, only managePhotos changes it, always
     * together with adding or removing the placeholder.
     */
    public boolean isEditing = false;
    private String albumId;

    public AlbumPhotosPicsAdapter(Context context,String albumId) {
        this.context = context;
        this.albumId = albumId;
    }

    /**
     * Decodes a new bitmap on each call. Leaving the URL unset is what makes onBindViewHolder
     * treat the bean as the add tile.
     */
    private AlbumPhotosBean getPhotosAddPictureBean() {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.add_picture);
        AlbumPhotosBean addPictureBean = new AlbumPhotosBean();
        addPictureBean.setBitmap(bitmap);
        return addPictureBean;
    }

    @Override
    public AlbumPhotosPicsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album_phots, parent, false);
        return new AlbumPhotosPicsAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final AlbumPhotosBean albumPhotosBean = picBeanList.get(position);
        // Each bean keeps the last holder bound to it; managePhotos reaches the delete buttons
        // through it. A bean never bound has no holder there and gets its delete button here.
        albumPhotosBean.setViewHolder(holder);
        //1、图片赋值s
        if (StringUtil.isBlank(albumPhotosBean.getUrl())) {
            // A blank URL marks the add placeholder: it shows its bitmap, never shows a delete
            // button, and a tap opens the picture source dialog.
            Bitmap bitmap = albumPhotosBean.getBitmap();
            holder.picIV.setImageBitmap(bitmap);
            holder.picDelIV.setVisibility(View.GONE);
            holder.picIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectPhoto();
                }
            });
        } else {
            RequestOptions options= new RequestOptions()
                    .placeholder(R.drawable.product_pic_default)
                    .error(R.drawable.product_pic_default);
            Glide.with(context).load(albumPhotosBean.getUrl()).apply(options).into(holder.picIV);
            // New binds follow isEditing, which covers rows that had no holder when managePhotos
            // last ran.
            holder.picDelIV.setVisibility(isEditing ? View.VISIBLE : View.GONE);
            holder.picIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, AlbumPhotosPicShowActivity.class);
                    // The current position, since the bound one goes stale after earlier deletions.
                    intent.putExtra("position", holder.getLayoutPosition());
                    // Drops the trailing placeholder so only real photos are shown; one entry or
                    // fewer means only the placeholder, giving an empty list. In edit mode there
                    // is no placeholder, so every entry is shown.
                    intent.putParcelableArrayListExtra("picBeanList", isEditing ? new ArrayList<>(picBeanList) : (picBeanList==null||picBeanList.size()<=1)?new ArrayList<AlbumPhotosBean>():new ArrayList<>(picBeanList.subList(0, picBeanList.size()-1)));
                    context.startActivity(intent);
                }
            });
            holder.picDelIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This index goes to deletePhoto, which uses it both to pick the bean and, on
                    // success, to remove the row.
                    int curPosition = holder.getLayoutPosition();
                    deletePhoto(curPosition);
                }
            });
        }
        //设置一下边距 上边距
        RelativeLayout.LayoutParams curPicImageViewHolderLayoutParams = new RelativeLayout.LayoutParams(holder.picIV.getLayoutParams());
        int curPicNumber = position + 1;
        int curPicLineNum = curPicNumber / 3;
        if (curPicLineNum > 0 && curPicNumber != 3) {//如果不是第一行，加上顶部边距
            curPicImageViewHolderLayoutParams.setMargins(0, 5, 0, 0);
        }
        holder.picIV.setLayoutParams(curPicImageViewHolderLayoutParams);
    }

    @Override
    public int getItemCount() {
        return picBeanList.size();
    }

    /**
     * Replaces everything with the given photos plus a fresh placeholder, so 4 photos become 5
     * entries; this is what first puts the placeholder in place.
     */
    public void resetAlbumList(List<AlbumPhotosBean> albumPhotosBeans) {
        picBeanList.clear();
        picBeanList.addAll(albumPhotosBeans);
        picBeanList.add(getPhotosAddPictureBean());
        this.notifyDataSetChanged();
    }

    /**
     * Inserts before the last entry, the placeholder: with 5 entries the new photos go in at index
     * 4. On an empty list the index is -1 and addAll throws, so resetAlbumList must have run
     * first.
     */
    public void addAlbumList(List<AlbumPhotosBean> albumPhotosBeans) {
        int oldPos = this.getItemCount();
        picBeanList.addAll(oldPos - 1, albumPhotosBeans);
        this.notifyDataSetChanged();
    }

    /**
     * The context is cast to AlbumPhotosActivity, so the adapter must be built with that activity
     * for the add tile to work. The chosen mode starts SelectPicture, and the file path it returns
     * goes to uploadPhoto.
     */
    private void selectPhoto() {
        DialogSelectPictureMode dialogSelectPictureMode = new DialogSelectPictureMode(context,
                new DialogSelectPictureMode.SelectPictureModeListener() {
                    @Override
                    public void selectPictureMode(String pictureMode) {
                        SelectPicture selectPicture = new SelectPicture((AlbumPhotosActivity) context);
                        selectPicture.startForResult(pictureMode, new SelectPicture.Callback() {
                            @Override
                            public void onActivityResult(String filePath) {
                                uploadPhoto(filePath);
                            }
                        });
                    }
                });
        dialogSelectPictureMode.show();
    }

    private void uploadPhoto(String filePath) {
        // Shown before the request and dismissed in both the success and the error callback.
        final IosCircleLoading isoCircleLoading = new IosCircleLoading(context, "照片上传中....");
        isoCircleLoading.show();

        AlbumService albumService = ServiceFactory.createServiceFrom(AlbumService.class);
        File file = new File(filePath);
        // The file is sent as a generic binary part under the form field file, keeping its own
        // file name.
        RequestBody reqFile = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), reqFile);
        // The request runs on the io scheduler and the callbacks run on the main thread, so they
        // can change the list and views directly.
        albumService.addAlbumDetail(part, albumId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonObject>() {
                    @Override
                    public void accept(JsonObject result) throws Exception {
                        Log.i(TAG, "accept: result=" + result.toString());
                        isoCircleLoading.dismiss();
                        // Only code 1000 counts as success; any other code shows the failure
                        // dialog and leaves the list unchanged.
                        if (result.get("code").getAsString().equals("1000")) {
                            // This Gson reads only the AlbumPhotosBean fields marked with the
                            // Expose annotation.
                            Gson gson = new GsonBuilder()
                                    .excludeFieldsWithoutExposeAnnotation()
                                    .create();
                            AlbumPhotosBean photosBean = gson.fromJson(result.get("data").getAsJsonObject(), AlbumPhotosBean.class);
                            // size - 1 is the placeholder's index, so the new photo lands just
                            // before the add tile: with 5 entries it goes to index 4 and the
                            // placeholder moves to 5.
                            picBeanList.add(picBeanList.size() - 1, photosBean);
                            notifyDataSetChanged();
                        } else {
                            DialogFourthStyle dialog = new DialogFourthStyle(context, "照片上传失败！");
                            dialog.show();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.e(TAG, "accept: ", throwable);
                        isoCircleLoading.dismiss();
                        DialogFourthStyle dialog = new DialogFourthStyle(context, "照片上传失败！");
                        dialog.show();
                    }
                });
    }

    /**
     * Toggles edit mode. Leaving edit mode hides each delete button reachable through a bean's
     * stored holder and re-appends the placeholder. Entering it removes the last entry, the
     * placeholder, and shows those buttons. isEditing is flipped first, so any row rebound after
     * the notify call picks up the new mode.
     */
    public void managePhotos() {
        if (isEditing) {
            isEditing = false;
            for (int i = 0; i < picBeanList.size(); i++) {
                AlbumPhotosBean albumPhotosBean = picBeanList.get(i);
                if (albumPhotosBean.getViewHolder() == null) {
                    continue;
                }
                Log.i(TAG, "managePhotos: picDelTV=" + albumPhotosBean.getViewHolder().picDelIV);
                Log.i(TAG, "managePhotos: holder=" + albumPhotosBean.getViewHolder());

                albumPhotosBean.getViewHolder().picDelIV.setVisibility(View.GONE);
            }
            picBeanList.add(getPhotosAddPictureBean());
            notifyItemInserted(picBeanList.size() - 1);
        } else {
            isEditing = true;
            // Outside edit mode the last index holds the placeholder: with 6 entries, index 5 is
            // removed and 5 photos remain. On an empty list this index is -1 and remove throws.
            int oldPos = picBeanList.size() - 1;
            picBeanList.remove(oldPos);
            for (int i = 0; i < picBeanList.size(); i++) {
                AlbumPhotosBean albumPhotosBean = picBeanList.get(i);
                if (albumPhotosBean.getViewHolder() == null) {
                    continue;
                }
                albumPhotosBean.getViewHolder().picDelIV.setVisibility(View.VISIBLE);
                Log.i(TAG, "managePhotos: picDelTV=" + albumPhotosBean.getViewHolder().picDelIV);
                Log.i(TAG, "managePhotos: holder=" + albumPhotosBean.getViewHolder());
            }
            notifyItemRemoved(oldPos);
        }
    }

    /**
     * position is fixed when the button is tapped and reused when the reply arrives. The photo is
     * removed only when code is 1000 and data is true; any other reply, or an error, leaves the
     * list as it is and shows the failure dialog.
     */
    private void deletePhoto(final int position) {
        final IosCircleLoading isoCircleLoading = new IosCircleLoading(context, "正在删除照片....");
        isoCircleLoading.show();
        AlbumPhotosBean albumPhotosBean = picBeanList.get(position);
        AlbumService albumService = ServiceFactory.createServiceFrom(AlbumService.class);
        albumService.deletePhotos(albumPhotosBean.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonObject>() {
                    @Override
                    public void accept(JsonObject result) throws Exception {
                        Log.i(TAG, "accept: result=" + result.toString());
                        isoCircleLoading.dismiss();
                        if (result.get("code").getAsString().equals("1000") && result.get("data").getAsBoolean()) {
                            picBeanList.remove(position);
                            notifyItemRemoved(position);
                        } else {
                            DialogFourthStyle dialog = new DialogFourthStyle(context, "照片删除失败！");
                            dialog.show();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.e(TAG, "accept: ", throwable);
                        isoCircleLoading.dismiss();
                        DialogFourthStyle dialog = new DialogFourthStyle(context, "照片删除失败！");
                        dialog.show();
                    }
                });
    }
}
