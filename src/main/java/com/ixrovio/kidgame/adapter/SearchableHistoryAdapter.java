/*
 * Lists past search terms as plain strings. A tap on a row hands the tapped text to the Handler
 * given at construction, as a Message with what = 1 and the text in obj, so the owning screen
 * reacts on that Handler's thread.
 */
package com.ixrovio.kidgame.adapter;

import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrovio.kidgame.R;

import java.util.List;

public class SearchableHistoryAdapter extends RecyclerView.Adapter<SearchableHistoryAdapter.ViewHolder> {

    /**
     * The caller's list is used directly, so the caller must call a notify method after changing
     * it.
     */
    List<String> historyList;

    private Handler handler;

    public SearchableHistoryAdapter(List<String> list, Handler handler) {
        this.historyList = list;
        this.handler = handler;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View
                view
                = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_searchable_history, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // The text is captured as final so each row's click listener sends the term it was bound
        // with.
        final String text = historyList.get(position);
        holder.historyTV.setText(text);

        holder.historyLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Message msg = handler.obtainMessage();
                msg = new Message();
                // The receiving Handler tells this message apart by the what value 1, and obj
                // holds the tapped string.
                msg.what = 1;
                msg.obj = text;
                handler.sendMessage(msg);
            }
        });

    }

    @Override
    public int getItemCount() {
        return historyList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView historyTV;

        private LinearLayout historyLL;

        public ViewHolder(View itemView) {
            super(itemView);
            historyTV = (TextView) itemView.findViewById(R.id.item_history_content);
            historyLL = itemView.findViewById(R.id.item_history);
        }
    }
}
