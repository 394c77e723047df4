/*
 * Lists grades for the user to pick from. Tapping a row puts the chosen grade's id and name into a
 * result Intent, sets it on MyBabyGradeActivity with RequestCodeConstant.RESULT_OK and finishes
 * that activity. Taps have effect only when the adapter's context is that activity. The caller's
 * list is kept by reference and is changed in place by resetGradeList and addGradeList.
 */
package com.ixrovio.kidgame.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrovio.kidgame.R;
import com.ixrovio.kidgame.activity.mybaby.MyBabyGradeActivity;
import com.ixrovio.kidgame.bean.constant.RequestCodeConstant;
import com.ixrovio.kidgame.bean.mybaby.GradeBean;

import java.util.List;

/**
 * 选择宝宝班级Adapter
 */

public class MyBabyGradeListAdapter extends RecyclerView.Adapter<MyBabyGradeListAdapter.ViewHolder> {
    /**
     * Must be a MyBabyGradeActivity for a tap to return a result; with any other context the click
     * listener does nothing.
     */
    private Context           mContext;
    private List<GradeBean> mGradeList;

    public MyBabyGradeListAdapter(Context context, List<GradeBean> gradeList) {
        mContext = context;
        mGradeList = gradeList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_baby_grade, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Each bind sets a new click listener, replacing the one set for the row's previous
        // position.
        final GradeBean gradeBean = mGradeList.get(position);
        holder.nameTV.setText(gradeBean.getName());
        holder.gradeLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mContext instanceof MyBabyGradeActivity) {
                    MyBabyGradeActivity context = (MyBabyGradeActivity) mContext;
                    Intent intent = new Intent();
                    // The extras are read from the list at the position captured when the row was
                    // bound, under the keys "grade_id" and "grade_name".
                    intent.putExtra("grade_id", mGradeList.get(position).getId());
                    intent.putExtra("grade_name", mGradeList.get(position).getName());
                    // The result is set before finish() so that it reaches the activity that
                    // launched the picker.
                    context.setResult(RequestCodeConstant.RESULT_OK, intent);
                    context.finish();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mGradeList.size();
    }


    /**
     * Clears the shared list and then copies the new grades in, so passing the adapter's own list
     * would empty it.
     */
    public void resetGradeList(List<GradeBean> list) {
        mGradeList.clear();
        mGradeList.addAll(list);
        notifyDataSetChanged();
    }

    public void addGradeList(List<GradeBean> list) {
        // Taking the count before adding makes the insertion range start at the old end, such as
        // positions 8 to 11 when 4 grades follow 8.
        int startPosition = getItemCount();
        mGradeList.addAll(list);
        notifyItemRangeInserted(startPosition, list.size());
    }

    /**
     * Holds the tappable row layout and the grade name view.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout gradeLL;
        TextView     nameTV;

        public ViewHolder(View itemView) {
            super(itemView);

            gradeLL = itemView.findViewById(R.id.item_my_baby_grade_ll);
            nameTV = itemView.findViewById(R.id.item_my_baby_grade_name);
        }
    }

}
