/*
 * Keeps the pictures a user attaches to a product comment, with an "add picture" button always
 * shown as the last tile. The constructor seeds the list with the button's bean, and
 * getItemViewType treats the last position as that button. addPic uploads a local file and, when
 * the server accepts it, inserts the returned URL just before the button. Tiles with an uploaded
 * URL load through Glide, and the button tile shows its stored bitmap. Each delete icon removes
 * its own tile.
 */
package com.ixrovio.kidgame.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.JsonObject;
import com.ixrovio.kidgame.R;
import com.ixrovio.kidgame.activity.comment.ProductCommentActivity;
import com.ixrovio.kidgame.bean.CommentPicBean;
import com.ixrovio.kidgame.model.dialog.DialogFourthStyle;
import com.ixrovio.kidgame.model.loading.IosCircleLoading;
import com.ixrovio.kidgame.service.CommentService;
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

public class ProductCommentPicsAdapter extends RecyclerView.Adapter<ProductCommentPicsAdapter.ViewHolder> {

    private static final String TAG = "log_ProductCommentPicsAdapt";

    private static final int ITEM_TYPE_ADD_PIC = 1;                     // 添加图片的类型
    private static final int ITEM_TYPE_PRODUCT_PIC = 2;                 // 评价图片的类型
    private Context context;

    /**
     * Its last element is the add-button bean, which has a bitmap and no upload URL; every
     * uploaded picture sits before it.
     */
    public List<CommentPicBean> picBeanList = new ArrayList<>();

    public static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView picIV;
        ImageView picDelIV;

        public ViewHolder(View view) {
            super(view);
            picIV = (ImageView) view.findViewById(R.id.product_comment_pics_item_pic);
            picDelIV = (ImageView) view.findViewById(R.id.product_comment_pics_item_pic_del);
        }
    }

    public ProductCommentPicsAdapter(Context context) {
        this.context = context;
        CommentPicBean commentPicBean = new CommentPicBean();
        // The button is kept as a decoded bitmap on a bean, so onBindViewHolder can draw it
        // through the same bitmap path it uses for beans without an URL.
        Bitmap addPicBtnBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.add_picture);
        commentPicBean.setBitmap(addPicBtnBitmap);
        picBeanList.add(commentPicBean);

    }

    @Override
    public ProductCommentPicsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_comment_pics_item,parent,false);
        ProductCommentPicsAdapter.ViewHolder holder = new ProductCommentPicsAdapter.ViewHolder(view);
        // Holders are created per view type, so this setup runs once for each button holder: its
        // delete icon is hidden and its click goes to the activity.
        if (viewType == ITEM_TYPE_ADD_PIC) {
            holder.picDelIV.setVisibility(View.GONE);
            // The context must be a ProductCommentActivity, because that activity is the click
            // listener that starts picking a picture.
            ProductCommentActivity productCommentActivity = (ProductCommentActivity) context;
            holder.picIV.setOnClickListener(productCommentActivity);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        CommentPicBean commentPicBean = picBeanList.get(position);
        // The bean keeps the holder it was last bound to.
        commentPicBean.setViewHolder(holder);
        // A blank upload URL marks the add-button bean, whose bitmap is drawn directly; any other
        // bean is loaded from its uploaded URL.
        if (StringUtil.isBlank(commentPicBean.getImageUploadUrl())) {
            Bitmap bitmap = commentPicBean.getBitmap();
            holder.picIV.setImageBitmap(bitmap);
        } else {
            RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.product_pic_default).error(R.drawable.product_pic_default);
            Glide.with(context).load(commentPicBean.getImageUploadUrl()).apply(requestOptions).into(holder.picIV);
        }
        holder.picDelIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The holder's current adapter position is read at click time, not the bound
                // position, because earlier removals shift items; a picture already removed has
                // none.
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                picBeanList.remove(position);
                notifyItemRemoved(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return picBeanList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the final position is the button, for example position 2 in a list of three (two
        // pictures and the button).
        if (position == picBeanList.size()-1) {
            return ITEM_TYPE_ADD_PIC;
        } else {
            return ITEM_TYPE_PRODUCT_PIC;
        }
    }

    /**
     * 增加评论图片
     * @param imagePath 图片的本地地址
     */
    public void addPic(String imagePath) {

        // 数据正在加载中
        final IosCircleLoading isoCircleLoading = new IosCircleLoading(context,"图片上传中....");
        // The loading dialog stays up until either callback dismisses it, on success, on a server
        // error code or on a failed request.
        isoCircleLoading.show();

        CommentService commentService = ServiceFactory.createServiceFrom(CommentService.class);
        File file = new File(imagePath);
        RequestBody requestFile =
                RequestBody.create(MediaType.parse("application/octet-stream"), file);
        // The file goes up as a multipart form part named "file", with its own file name and a
        // generic binary content type.
        MultipartBody.Part body =
                MultipartBody.Part.createFormData("file", file.getName(), requestFile);
        // The upload runs on an IO thread and the result is handled on the main thread, because
        // the callbacks change the list and the views.
        commentService.uplaodCommentImage(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonObject>() {
                    @Override
                    public void accept(JsonObject result) throws Exception {
                        Log.i(TAG, "accept: result=" + result .toString());
                        isoCircleLoading.dismiss();
                        // Only code "1000" counts as success, and then "data" holds the stored
                        // picture's URL; any other code shows the failure dialog and leaves the
                        // list unchanged.
                        if (result.get("code").getAsString().equals("1000")) {
                            String imageUrl = result.get("data").getAsString();
                            CommentPicBean commentPicBean = new CommentPicBean();
                            commentPicBean.setImageUploadUrl(imageUrl);
                            // 在最后一个（添加图片按钮）之前插入
                            picBeanList.add(picBeanList.size()-1, commentPicBean);
                            // A full refresh recomputes every view type, so the button keeps its
                            // place at the new last index. For example, [button] becomes [picture,
                            // button] with the button at index 1.
                            notifyDataSetChanged();
                        } else {
                            new DialogFourthStyle(context, "图片上传失败！").show();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.e(TAG, "accept: ", throwable);
                        isoCircleLoading.dismiss();
                        new DialogFourthStyle(context, "图片上传失败！").show();
                    }
                });
    }

}
