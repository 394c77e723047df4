/*
 * Shows product comments as RecyclerView rows with the commenter's head image, name, time, text, a
 * five-star score and a grid of comment pictures. Each bind splits the comma-separated picture
 * paths and hands them to a new ProductCommentListPicsAdapter set on the row's nested
 * RecyclerView. resetCommentList replaces and addCommentList appends to the shared list in place,
 * each sending the notification that matches its change.
 */
package com.ixrovio.kidgame.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixrovio.kidgame.R;
import com.ixrovio.kidgame.bean.ProductCommentBean;
import com.ixrovio.kidgame.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ProductCommentListAdapter extends RecyclerView.Adapter<ProductCommentListAdapter.GoodsEvaluateViewHolder>{

    /**
     * Shared with the caller and changed in place by resetCommentList and addCommentList.
     */
    List<ProductCommentBean> commentList;
    private Context context;

    public ProductCommentListAdapter(){

    }

    public ProductCommentListAdapter(List<ProductCommentBean> list, Context context){
        this.commentList = list;
        this.context = context;
    }

    //内部子类 视图单元
    class GoodsEvaluateViewHolder extends RecyclerView.ViewHolder {
        ImageView headiconIV;
        TextView userNameTV;
        TextView evaluateTimeTV;
        TextView contentTV;
        ImageView star1IV;
        ImageView star2IV;
        ImageView star3IV;
        ImageView star4IV;
        ImageView star5IV;
        RecyclerView picsRV;

        public GoodsEvaluateViewHolder(View view){
            super(view);
            this.headiconIV = (ImageView) view.findViewById(R.id.product_comment_List_item_headicon);
            this.userNameTV = (TextView) view.findViewById(R.id.product_comment_List_item_userName);
            this.evaluateTimeTV = (TextView) view.findViewById(R.id.product_comment_List_item_time);
            this.contentTV = (TextView) view.findViewById(R.id.product_comment_List_item_content);
            this.star1IV = (ImageView) view.findViewById(R.id.product_comment_List_item_star1);
            this.star2IV = (ImageView) view.findViewById(R.id.product_comment_List_item_star2);
            this.star3IV = (ImageView) view.findViewById(R.id.product_comment_List_item_star3);
            this.star4IV = (ImageView) view.findViewById(R.id.product_comment_List_item_star4);
            this.star5IV = (ImageView) view.findViewById(R.id.product_comment_List_item_star5);
            this.picsRV = (RecyclerView) view.findViewById(R.id.product_comment_List_item_pics);
            // Uses the outer adapter's context; the three-column layout manager is set once per
            // holder, while the nested adapter is replaced on every bind.
            GridLayoutManager layoutManager = new GridLayoutManager(context,3);
            picsRV.setLayoutManager(layoutManager);
        }
    }

    @Override
    public GoodsEvaluateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.product_comment_list_item,parent,false);
        return new GoodsEvaluateViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GoodsEvaluateViewHolder holder, int position) {
        ProductCommentBean comment = commentList.get(position);
        String headImage = comment.getHeadImage();
        // The literal text "null" is also treated as no image.
        if (StringUtil.isNotBlank(headImage) && !headImage.equals("null")) {
            RequestOptions options = new RequestOptions().placeholder(R.drawable.head_default)
                    .error(R.drawable.head_default);
            Glide.with(this.context)
                    .load(headImage)
                    .apply(options)
                    .into(holder.headiconIV);
        } else {
            // Clearing stops a load still pending for this recycled view from replacing the
            // default head later.
            Glide.with(this.context).clear(holder.headiconIV);
            holder.headiconIV.setImageResource(R.drawable.head_default);
        }
        holder.userNameTV.setText(comment.getName());
        // The insert date is shown as received, without reformatting.
        holder.evaluateTimeTV.setText(comment.getInsertDate());
        holder.contentTV.setText(comment.getCommentContent());
        int score = comment.getScore();
        // Indexes 0 to 4 stand for stars one to five, which the loop below compares with the
        // score.
        ImageView[] stars = {holder.star1IV, holder.star2IV, holder.star3IV, holder.star4IV, holder.star5IV};
        // Hides the stars above the score and shows the others, e.g. score 3 hides stars 4 and 5.
        // A score above 5 hides nothing and a score below 0 hides all.
        for(int x = 4; x >= 0; x--){
            stars[x].setVisibility(x >= score ? View.GONE : View.VISIBLE) ;
        }
        //评论图片List
        String picturesPath = comment.getPicturesPath();
        ArrayList<String> picList = new ArrayList<>();
        if (StringUtil.isNotBlank(picturesPath)) {
            try{
                // For example "a.jpg,b.jpg" gives two pictures; split drops trailing empty pieces,
                // so "a.jpg," gives one, but an empty piece between two commas is kept.
                String[] pics = picturesPath.split(",");
                for(int x=0; x<pics.length; x++){
                    picList.add(pics[x]);
                }
            }catch(Exception e){

            }

        } else {
            picList = new ArrayList<>();
        }

        // A new pictures adapter on every bind, so a recycled row never keeps the previous
        // comment's pictures.
        ProductCommentListPicsAdapter picsAdapter = new ProductCommentListPicsAdapter(picList, this.context);
        holder.picsRV.setAdapter(picsAdapter);
    }

    @Override
    public int getItemCount() {
        return this.commentList.size();
    }

    /**
     * 重置数据
     * @param newCommentList 加载的新数据
     */
    public void resetCommentList(List<ProductCommentBean> newCommentList){
        // Clearing and refilling keeps the list object the caller passed; notifyDataSetChanged
        // then rebinds every row.
        this.commentList.clear();
        this.commentList.addAll(newCommentList);
        notifyDataSetChanged();
    }

    /**
     * 叠加数据
     * @param newCommentList 加载的新数据
     */
    public void addCommentList(List<ProductCommentBean> newCommentList){
        // Read before addAll so it is the first new position, e.g. 20 rows plus 10 new notify
        // positions 20 to 29.
        int size = getItemCount();//原叠加数据长度
        this.commentList.addAll(newCommentList);
        notifyItemRangeInserted(size, newCommentList.size());
    }

}
