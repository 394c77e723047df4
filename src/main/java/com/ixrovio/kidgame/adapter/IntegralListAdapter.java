/*
 * Shows a list of IntegralBean records, one row each with an amount, a date and the type's
 * description. The amount's colour and sign are chosen from the record's type code. The caller's
 * list is kept by reference and changed in place by the reset and add methods.
 */
package com.ixrovio.kidgame.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrovio.kidgame.R;
import com.ixrovio.kidgame.bean.IntegralBean;

import java.util.List;

public class IntegralListAdapter extends RecyclerView.Adapter<IntegralListAdapter.ViewHolder> {

    /**
     * Used only to resolve colour resources while binding.
     */
    private Context             context;
    private List<IntegralBean> integralList;


    public IntegralListAdapter(Context context, List<IntegralBean> integralList) {
        this.context = context;
        this.integralList = integralList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_integray, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Type 3 shows red with a "-" prefix, so num 20 shows as "-20". Type 6 shows red with the
        // number as it is. Any other type shows black with a "+" prefix, so 20 shows as "+20".
        IntegralBean integralBean = integralList.get(position);

        // Gains go back to the layout's black, since a reused view may have shown a red row.
        if (integralBean.getType() == 3){
            holder.contentTxt.setTextColor(ContextCompat.getColor(context,R.color.red));
            holder.contentTxt.setText("-" + integralBean.getNum());
        } else if (integralBean.getType() == 6) {
            holder.contentTxt.setTextColor(ContextCompat.getColor(context,R.color.red));
            // No sign is added for type 6, so any minus sign has to come from the number itself.
            holder.contentTxt.setText(String.valueOf(integralBean.getNum()));
        } else {
            holder.contentTxt.setTextColor(ContextCompat.getColor(context,R.color.black));
            holder.contentTxt.setText("+" + integralBean.getNum());
        }
        holder.timeTxt.setText(integralBean.getInsertDate());
        holder.sourceTxt.setText(integralBean.getTypeDesc());
    }


    @Override
    public int getItemCount() {
        return integralList.size();
    }

    /**
     * Replaces the contents of the shared list and redraws everything; the argument must not be
     * the adapter's own list, since it is cleared first.
     */
    public void resetIntegralList(List<IntegralBean> list) {
        integralList.clear();
        integralList.addAll(list);
        notifyDataSetChanged();
    }

    public void addIntegralList(List<IntegralBean> list) {
        // The size before adding marks where the new rows begin. For example, 20 rows plus 10
        // notifies positions 20 to 29.
        int startPosition = getItemCount();
        integralList.addAll(list);
        notifyItemRangeInserted(startPosition, list.size());
    }

    /**
     * Caches the three text views of a row so that binding needs no view lookups.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView sourceTxt;
        TextView timeTxt;
        TextView contentTxt;


        public ViewHolder(View itemView) {
            super(itemView);

            sourceTxt = itemView.findViewById(R.id.integral_list_item_source);
            timeTxt = itemView.findViewById(R.id.integral_list_item_time);
            contentTxt = itemView.findViewById(R.id.integral_list_item_content);

        }
    }
}
