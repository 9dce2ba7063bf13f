/*
 * Binds a list of TopicInfo rows into a parallax-capable RecyclerView, inflating one row layout
 * per holder. Each bind shows either a header section or a title section, chosen by whether
 * topic_id is empty, and gives selected titles a different colour. The holder remembers the
 * position it was last bound to, and a tap passes that position to the ItemClickListener, if one
 * was set.
 */
package com.torsano.yj.storyteller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.poliveira.parallaxrecyclerview.ParallaxRecyclerAdapter;
import com.torsano.yj.storyteller.R;
import com.torsano.yj.storyteller.model.TopicInfo;

import java.util.List;

public class TopicRecyclerViewAdapter extends ParallaxRecyclerAdapter<TopicInfo> {
    /**
     * Built once from the constructor's context and reused for every row inflation.
     */
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    Context mContext;

    // data is passed into the constructor
    public TopicRecyclerViewAdapter(Context context, List<TopicInfo> data) {
        // The list goes to the parent adapter, and every later read goes through getData(), so the
        // rows and the count both follow that list.
        super(data);
        this.mInflater = LayoutInflater.from(context);
        this.mContext = context;
    }

    // inflates the row layout from xml when needed
    @Override
    public RecyclerView.ViewHolder onCreateViewHolderImpl(ViewGroup parent, ParallaxRecyclerAdapter<TopicInfo> adapter, int viewtype) {
        // attachToRoot is false so that RecyclerView can add the row itself; header rows and title
        // rows share this one layout.
        View view = mInflater.inflate(R.layout.recyclerview_topic_item, parent, false);
        return new ItemViewHolder(view);
    }


    @Override
    public void onBindViewHolderImpl(RecyclerView.ViewHolder viewHolder, ParallaxRecyclerAdapter<TopicInfo> adapter, int position) {

        TopicInfo item = getData().get(position);
        ItemViewHolder holder = (ItemViewHolder) viewHolder;

        // Must be refreshed on every bind because holders are recycled; a stale value would report
        // a click for a different row.
        holder.nPosition = position;

        // An empty topic_id marks a header row. Because TopicInfo defaults topic_id to an empty
        // string, an entry decoded without that key also shows as a header.
        if(item.topic_id.isEmpty())
        {
            holder.linearTitle.setVisibility(View.GONE);
            holder.linearHeader.setVisibility(View.VISIBLE);
        }
        else{
            // Both visibilities are set in each branch because a recycled holder may still carry
            // the other row type's state.
            holder.linearTitle.setVisibility(View.VISIBLE);
            holder.linearHeader.setVisibility(View.GONE);

            // The colour is set in both cases for the same reason: otherwise a deselected row
            // could keep the selected colour.
            if(item.bSelected)
            {
                holder.txtTitle.setTextColor(mContext.getResources().getColor(R.color.item_selected_color));
            }
            else
            {
                holder.txtTitle.setTextColor(mContext.getResources().getColor(R.color.item_text_white_color));
            }
            holder.txtTitle.setText(item.topic_name);
        }

    }

    // total number of rows
    @Override
    public int getItemCountImpl(ParallaxRecyclerAdapter<TopicInfo> adapter) {
        return getData().size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        LinearLayout listItem;
        TextView txtTitle;
        int nPosition;
        LinearLayout linearHeader;
        LinearLayout linearTitle;

        ItemViewHolder(View itemView) {
            super(itemView);
            listItem = itemView.findViewById(R.id.listItem);
            txtTitle = itemView.findViewById(R.id.txtTitle);
            linearHeader = itemView.findViewById(R.id.linearHeader);
            linearTitle = itemView.findViewById(R.id.linearTitle);

            // Only listItem is clickable, so taps elsewhere in the row are not reported. The
            // layout must contain listItem, or this line fails.
            listItem.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Clicks that arrive before setClickListener is called, or after it is given null, are
            // dropped.
            if (mClickListener != null) mClickListener.onItemClick(nPosition);
        }
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // callback for item click events
    public interface ItemClickListener {
        void onItemClick(int position);
    }
}
