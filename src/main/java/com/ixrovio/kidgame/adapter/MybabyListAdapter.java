/*
 * Shows the user's babies followed by one extra row for adding a baby, so the item count is always
 * the list size plus one. The position equal to the list size is the add row, and getItemViewType,
 * onBindViewHolder and the casts all rely on that. Tapping a baby row opens MyBabyAddActivity in
 * edit mode with that baby, and tapping the add row opens it with no extras. The add row's view is
 * built in code, and the baby list is shared with the caller and changed in place.
 */
package com.ixrovio.kidgame.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixrovio.kidgame.R;
import com.ixrovio.kidgame.activity.mybaby.MyBabyAddActivity;
import com.ixrovio.kidgame.bean.mybaby.MyBabyBean;
import com.ixrovio.kidgame.util.DisplayUtils;
import com.ixrovio.kidgame.util.StringUtil;

import java.util.List;

public class MybabyListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type of the single trailing add row, returned only for the position equal to the list
     * size.
     */
    private static final int VIEW_TYPE_ADD = 0;
    /**
     * View type of every position before the add row.
     */
    private static final int VIEW_TYPE_MYBABY = 1;

    private Context           mContext;
    private List<MyBabyBean> mMybabyList;


    public MybabyListAdapter(Context context, List<MyBabyBean> mybabyList) {
        mContext = context;
        mMybabyList = mybabyList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type other than VIEW_TYPE_MYBABY gets the add row built below.
        if (viewType == VIEW_TYPE_MYBABY) {
            //宝宝列表
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_my_baby, parent, false);

            return new ViewHolder(v);
        } else {
            LinearLayout ll = new LinearLayout(mContext);
            LinearLayout.LayoutParams ll_param = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ll.setLayoutParams(ll_param);
            // 15dp of padding above and below gives the add row its height around the centred plus
            // icon.
            ll.setPadding(0, DisplayUtils.dp2px(mContext, 15), 0, DisplayUtils.dp2px(mContext, 15));
            ll.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
            ll.setGravity(Gravity.CENTER);
            // The id lets AddViewHolder find the row with findViewById, which returns the view
            // itself when its own id matches.
            ll.setId(R.id.my_baby_item_add);

            //加号
            ImageView imageView = new ImageView(mContext);
            ViewGroup.LayoutParams img_params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            imageView.setLayoutParams(img_params);
            // The plus icon is decoded to a bitmap each time an add row is created.
            imageView.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.add));
            ll.addView(imageView);

            return new AddViewHolder(ll);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only the last position, equal to the list size, is the add row; every other position is
        // a baby row, which makes both casts match the view types.
        if (position != mMybabyList.size()) {
            final ViewHolder viewHolder = (ViewHolder) holder;

            final MyBabyBean myBabyBean = mMybabyList.get(position);

            String url = myBabyBean.getHeadImage();
            // With no head image URL the default head is shown, so a reused row drops the
            // previous baby's picture.
            if (StringUtil.isNotBlank(url)) {
                RequestOptions options = new RequestOptions()
                        .placeholder(R.drawable.product_pic_default)
                        .error(R.drawable.product_pic_default);
                // Placeholder and error images come from the RequestOptions built on this bind.
                Glide.with(mContext).load(url).apply(options).into(viewHolder.headPicIV);
            } else {
                Glide.with(mContext).clear(viewHolder.headPicIV);
                viewHolder.headPicIV.setImageResource(R.drawable.head_default);
            }

            viewHolder.nameTV.setText(myBabyBean.getName());

            // Gender 0 shows 女, and any other value shows 男.
            if(myBabyBean.getGender() == 0){
                viewHolder.sexTV.setText("女");
            }else{
                viewHolder.sexTV.setText("男");
            }

            String birthdays = myBabyBean.getBirthDay();

            // Only the first 10 characters are kept, such as "2015-06-01" from a longer timestamp.
            // A shorter or blank string shows no birthday.
            if (StringUtil.isNotBlank(birthdays) && birthdays.length() >= 10) {
                viewHolder.birthdayTV.setText(birthdays.substring(0, 10));
            } else {
                viewHolder.birthdayTV.setText("");
            }
            // School and class names are shown as given, with no fallback for missing values.
            viewHolder.schoolTV.setText(myBabyBean.getSchoolName());
            viewHolder.gradeTV.setText(myBabyBean.getClassName());

            //点击进入编辑宝宝
            viewHolder.contentRL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, MyBabyAddActivity.class);
                    // Passing the bean itself as an extra needs MyBabyBean to be Serializable or
                    // Parcelable, and the edit screen receives a copy of it.
                    intent.putExtra("myBabyBean", myBabyBean);
                    // The "type" value "edit" is what separates editing from adding, because the
                    // add row starts the same activity without it.
                    intent.putExtra("type", "edit");
                    mContext.startActivity(intent);
                }
            });

        } else {
            final AddViewHolder viewHolder = (AddViewHolder) holder;
            //设置添加宝宝
            viewHolder.addLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // No extras are sent, so MyBabyAddActivity opens for a new baby.
                    Intent intent = new Intent(mContext, MyBabyAddActivity.class);
                    mContext.startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The extra one is the add row, so an empty list still shows one row.
        return mMybabyList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 babies, positions 0 to 2 are babies and position 3 is the add row.
        if (position == mMybabyList.size()) {
            return VIEW_TYPE_ADD;
        } else {
            return VIEW_TYPE_MYBABY;
        }
    }

    /**
     * The shared list is cleared and then refilled, so the argument must be a different list; the
     * add row is then redrawn after the new babies.
     */
    public void resetMybabyList(List<MyBabyBean>mybabyList) {
        mMybabyList.clear();
        mMybabyList.addAll(mybabyList);
        notifyDataSetChanged();
    }

    public void addMybabyList(List<MyBabyBean> mybabyList) {
        // The new babies go in before the add row, at the add row's old position.
        int startPosition = mMybabyList.size();
        mMybabyList.addAll(mybabyList);
        // With 3 babies and 2 added, positions 3 and 4 are inserted, and the add row moves from 3
        // to 5.
        notifyItemRangeInserted(startPosition, mybabyList.size());
    }

    /**
     * 添加宝宝ViewHolder
     */
    class AddViewHolder extends RecyclerView.ViewHolder {
        /**
         * The add row's root layout, which takes the click.
         */
        LinearLayout addLL;

        public AddViewHolder(View itemView) {
            super(itemView);

            addLL = itemView.findViewById(R.id.my_baby_item_add);
        }
    }

    /**
     * Views of one baby row, found once when the row is created.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout  contentRL;
        ImageView       headPicIV;
        TextView        nameTV;
        TextView        sexTV;
        TextView        birthdayTV;
        TextView        schoolTV;
        TextView gradeTV;

        public ViewHolder(View itemView) {
            super(itemView);
            contentRL = itemView.findViewById(R.id.my_baby_item_content);
            headPicIV = itemView.findViewById(R.id.my_baby_item_head_pic);
            nameTV = itemView.findViewById(R.id.my_baby_item_name);
            sexTV = itemView.findViewById(R.id.my_baby_item_sex);
            birthdayTV = itemView.findViewById(R.id.my_baby_item_birthday);
            schoolTV = itemView.findViewById(R.id.my_baby_item_school);
            gradeTV = itemView.findViewById(R.id.my_baby_item_grade);
        }
    }


}
