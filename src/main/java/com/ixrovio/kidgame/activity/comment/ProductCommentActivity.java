/*
 * Lets the user review an order passed as the "order" extra with a star score, text and pictures.
 * Picked pictures go to ProductCommentPicsAdapter. addComment joins the pictures' upload URLs with
 * commas and sends everything with AddCommentTask. On a "1000" reply the activity sets RESULT_OK
 * and finishes; otherwise it shows a failure dialog.
 */
package com.ixrovio.kidgame.activity.comment;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ixrovio.kidgame.R;
import com.ixrovio.kidgame.activity.task.AddCommentTask;
import com.ixrovio.kidgame.adapter.ProductCommentPicsAdapter;
import com.ixrovio.kidgame.base.BaseActivity;
import com.ixrovio.kidgame.bean.CommentPicBean;
import com.ixrovio.kidgame.bean.OrderBean;
import com.ixrovio.kidgame.bean.constant.RequestCodeConstant;
import com.ixrovio.kidgame.model.dialog.DialogFirstStyle;
import com.ixrovio.kidgame.model.dialog.DialogSelectPictureMode;
import com.ixrovio.kidgame.model.getpicture.SelectPicture;
import com.ixrovio.kidgame.util.StringUtil;
import com.ixrovio.kidgame.util.UserUtil;
import com.ixrovio.kidgame.util.statusbar.Eyes;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评价订单：评分、内容和图片（图片由 ProductCommentPicsAdapter 上传）
 */
public class ProductCommentActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "log_ProductCommentActivity";

    private OrderBean order;
    private ProductCommentPicsAdapter picsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_comment);

        // The extra is required: its title is read on the next line.
        order = getIntent().getParcelableExtra("order");
        ((TextView) findViewById(R.id.product_comment_product_title)).setText(order.getProductTitle());

        RecyclerView picsRV = findViewById(R.id.product_comment_pics);
        picsRV.setLayoutManager(new GridLayoutManager(this, 4));
        picsAdapter = new ProductCommentPicsAdapter(this);
        picsRV.setAdapter(picsAdapter);

        findViewById(R.id.product_comment_submit).setOnClickListener(this);

        Eyes.setStatusBarLightMode(this, Color.WHITE);
    }

    @Override
    public void onClick(View v) {
        // The picture item id opens the picker; the submit id sends the review.
        if (v.getId() == R.id.product_comment_pics_item_pic) {
            selectPicture();
        } else if (v.getId() == R.id.product_comment_submit) {
            addComment();
        }
    }

    /**
     * 选择评论图片，选中后交给适配器上传
     */
    private void selectPicture() {
        new DialogSelectPictureMode(this, new DialogSelectPictureMode.SelectPictureModeListener() {
            @Override
            public void selectPictureMode(String pictureMode) {
                new SelectPicture(ProductCommentActivity.this).startForResult(pictureMode, new SelectPicture.Callback() {
                    @Override
                    public void onActivityResult(String path) {
                        // A blank path is ignored, so nothing is added to the adapter.
                        if (StringUtil.isNotBlank(path)) {
                            picsAdapter.addPic(path);
                        }
                    }
                });
            }
        }).show();
    }

    private void addComment() {
        String content = ((EditText) findViewById(R.id.product_comment_content)).getText().toString();
        // Blank text blocks submission; the score and pictures are optional.
        if (StringUtil.isBlank(content)) {
            new DialogFirstStyle(this, R.style.dialog, "提示", "评价内容不能为空！").show();
            return;
        }
        // The rating is truncated to an int, so 3.5 stars sends 3.
        int score = (int) ((RatingBar) findViewById(R.id.product_comment_score)).getRating();

        // 最后一项是添加图片按钮，不计入
        StringBuilder picturesPath = new StringBuilder();
        // size() - 1 leaves out the trailing add-picture entry. Three pictures give "u1,u2,u3",
        // and with no pictures the list holds only the button, so an empty string is sent.
        for (int i = 0; i < picsAdapter.picBeanList.size() - 1; i++) {
            CommentPicBean picBean = picsAdapter.picBeanList.get(i);
            // The comma goes only between entries, never before the first one.
            if (picturesPath.length() > 0) {
                picturesPath.append(",");
            }
            picturesPath.append(picBean.getImageUploadUrl());
        }

        JSONObject param = new JSONObject();
        try {
            param.put("userId", UserUtil.getInstance(this).getUserId());
            param.put("orderId", order.getOrderId());
            param.put("productId", order.getProductId());
            param.put("score", score);
            param.put("commentContent", content);
            param.put("picturesPath", picturesPath.toString());
        } catch (JSONException e) {
            Log.e(TAG, "addComment: ", e);
        }
        new AddCommentTask(this, new AddCommentHandler()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, param);
    }

    class AddCommentHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            JSONObject result = (JSONObject) msg.obj;
            if (result.optString("code", "").equals("1000")) {
                // Tells the caller that the review was saved before closing.
                setResult(RequestCodeConstant.RESULT_OK);
                finish();
            } else {
                new DialogFirstStyle(ProductCommentActivity.this, R.style.dialog, "提示", "评价失败").show();
            }
        }
    }
}
