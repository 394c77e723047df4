/*
 * Shows a list of children as RecyclerView rows and turns a tap on a row into the selection result
 * of the hosting MyBabySelectActivity. onCreateViewHolder inflates item_my_baby, the ViewHolder
 * looks up its views once, and onBindViewHolder fills them from the MyBabyBean at that position
 * and attaches the tap listener. The adapter reads the list it was given in place, so later
 * changes to that list only show after the caller notifies the adapter.
 */
package com.ixrovio.kidgame.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixrovio.kidgame.R;
import com.ixrovio.kidgame.activity.mybaby.MyBabySelectActivity;
import com.ixrovio.kidgame.bean.constant.RequestCodeConstant;
import com.ixrovio.kidgame.bean.mybaby.MyBabyBean;
import com.ixrovio.kidgame.util.StringUtil;

import java.util.List;

public class MybabySelectAdapter extends RecyclerView.Adapter<MybabySelectAdapter.ViewHolder> {

    /**
     * Used both for Glide image loads and, on a row tap, as the activity that returns the
     * selection and finishes.
     */
    private Context mContext;
    /**
     * The same list object the caller passed in; getItemCount and onBindViewHolder both read it.
     */
    private List<MyBabyBean> mMybabyList;

    class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout contentRL;

        ImageView headPicIV;

        TextView nameTV;
        TextView sexTV;
        TextView birthdayTV;
        TextView schoolTV;
        TextView gradeTV;


        public ViewHolder(View view) {
            super(view);
            // The tap listener is set on this layout rather than on the whole item view.
            this.contentRL = (RelativeLayout) view.findViewById(R.id.my_baby_item_content);
            this.headPicIV = view.findViewById(R.id.my_baby_item_head_pic);
            this.nameTV = view.findViewById(R.id.my_baby_item_name);
            this.sexTV = view.findViewById(R.id.my_baby_item_sex);
            this.birthdayTV = view.findViewById(R.id.my_baby_item_birthday);
            this.schoolTV = view.findViewById(R.id.my_baby_item_school);
            this.gradeTV = view.findViewById(R.id.my_baby_item_grade);


        }
    }

    public MybabySelectAdapter(Context context, List<MyBabyBean> mybabyList) {
        this.mContext = context;
        this.mMybabyList = mybabyList;
    }

    @Override
    public MybabySelectAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false lets the RecyclerView add the row itself while the
        // parent's layout params still apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_baby, parent, false);

        return new MybabySelectAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MybabySelectAdapter.ViewHolder holder, final int position) {
        // The image load below runs only when a head image is set; a child with none gets the
        // default head, so a recycled row drops the previous child's picture.
        final MyBabyBean myBabyBean = mMybabyList.get(position);
        String headImage = myBabyBean.getHeadImage();
        if (StringUtil.isNotBlank(headImage)) {
            // Placeholder and error both use product_pic_default, so a slow or failed load shows
            // that picture rather than head_default.
            RequestOptions options = new RequestOptions().placeholder(R.drawable.product_pic_default)
                    .error(R.drawable.product_pic_default);
            Glide.with(this.mContext)
                    .load(headImage)
                    .apply(options)
                    .into(holder.headPicIV);
        } else {
            // Clearing cancels any Glide request still pending for this recycled view, which could
            // otherwise finish later and overwrite the default head.
            Glide.with(this.mContext).clear(holder.headPicIV);
            holder.headPicIV.setImageResource(R.drawable.head_default);
        }
        String name = myBabyBean.getName();
        holder.nameTV.setText(name);

        int gender = myBabyBean.getGender();
        // Only 0 shows 女; any other gender value shows 男.
        if (gender == 0) {
            holder.sexTV.setText("女");
        } else {
            holder.sexTV.setText("男");
        }

        String birthday = myBabyBean.getBirthDay();
        // Values of 10 characters or more are cut to their first 10, e.g. "2015-06-01 00:00:00"
        // shows "2015-06-01"; a shorter or blank value shows no birthday.
        if (StringUtil.isNotBlank(birthday) && birthday.length() >= 10) {
            holder.birthdayTV.setText(birthday.substring(0, 10));
        } else {
            holder.birthdayTV.setText("");
        }

        String schoolName = myBabyBean.getSchoolName();
        // School and class are set on every bind, even when empty, so a recycled row does not keep
        // the previous child's text.
        holder.schoolTV.setText(schoolName);

        String className = myBabyBean.getClassName();
        holder.gradeTV.setText(className);


        holder.contentRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The check makes a tap do nothing when the adapter was built with any other
                // Context, which could not return a result this way.
                if (MybabySelectAdapter.this.mContext instanceof MyBabySelectActivity) {
                    MyBabySelectActivity babySelectActivity = (MyBabySelectActivity) MybabySelectAdapter.this.mContext;
                    Intent intent = new Intent();
                    // The activity that started MyBabySelectActivity reads the chosen child from
                    // the "myBabyBean" extra; the bean is the final local captured when this row
                    // was last bound.
                    intent.putExtra("myBabyBean",myBabyBean);
                    babySelectActivity.setResult(RequestCodeConstant.RESULT_OK,intent);
                    // Finishing right after setResult hands the result back to the activity that
                    // started this screen.
                    babySelectActivity.finish();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.mMybabyList.size();
    }


}
