/*
 * Lists schools to choose from. Tapping one returns its id and name as a result Intent to
 * MyBabySchoolActivity, which is then finished. A tap has effect only when the adapter was built
 * with that activity as its context. The list given to the constructor is shared and changed in
 * place by resetSchoolList and addSchoolList.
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
import com.ixrovio.kidgame.activity.mybaby.MyBabySchoolActivity;
import com.ixrovio.kidgame.bean.constant.RequestCodeConstant;
import com.ixrovio.kidgame.bean.mybaby.SchoolBean;

import java.util.List;

/**
 * 选择宝宝学校Adapter
 */

public class MyBabySchoolListAdapter extends RecyclerView.Adapter<MyBabySchoolListAdapter.ViewHolder> {
    /**
     * Taps check that this is a MyBabySchoolActivity, because only that activity is given the
     * result and finished.
     */
    private Context mContext;
    private List<SchoolBean> mSchoolList;

    public MyBabySchoolListAdapter(Context context, List<SchoolBean> schoolList) {
        mContext = context;
        mSchoolList = schoolList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_baby_school, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // A fresh listener replaces the old one on every bind, so a recycled row always answers
        // for its current position.
        final SchoolBean schoolBean = mSchoolList.get(position);
        holder.nameTV.setText(schoolBean.getName());
        holder.schoolLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mContext instanceof MyBabySchoolActivity) {
                    MyBabySchoolActivity context = (MyBabySchoolActivity) mContext;
                    Intent intent = new Intent();
                    // The keys "school_id" and "school_name" carry the choice, read from the list
                    // at the position captured when the row was bound.
                    intent.putExtra("school_id", mSchoolList.get(position).getId());
                    intent.putExtra("school_name", mSchoolList.get(position).getName());
                    // setResult comes before finish() so that the launching activity receives
                    // RESULT_OK with these extras.
                    context.setResult(RequestCodeConstant.RESULT_OK, intent);
                    context.finish();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mSchoolList.size();
    }


    /**
     * The shared list is emptied and refilled, and then every row is redrawn; the argument has to
     * be a separate list.
     */
    public void resetSchoolList(List<SchoolBean> list) {
        mSchoolList.clear();
        mSchoolList.addAll(list);
        notifyDataSetChanged();
    }

    public void addSchoolList(List<SchoolBean> list) {
        // The new schools are announced from the old end. For example, 15 existing schools plus 5
        // new ones notifies positions 15 to 19.
        int startPosition = getItemCount();
        mSchoolList.addAll(list);
        notifyItemRangeInserted(startPosition, list.size());
    }

    /**
     * Keeps the row layout that takes clicks and the school name view.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout schoolLL;
        TextView     nameTV;

        public ViewHolder(View itemView) {
            super(itemView);

            schoolLL = itemView.findViewById(R.id.item_my_baby_school_ll);
            nameTV = itemView.findViewById(R.id.item_my_baby_school_name);
        }
    }

}
