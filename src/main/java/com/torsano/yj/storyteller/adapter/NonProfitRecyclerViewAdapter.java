/*
 * Shows a flat list of OrganizationInfo names, one row per entry in pDataSource. Entries with
 * bSelected set are drawn in the selected color. A row tap passes its adapter position, not the
 * item, to the ItemClickListener.
 */
package com.torsano.yj.storyteller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torsano.yj.storyteller.R;
import com.torsano.yj.storyteller.model.OrganizationInfo;

import java.util.ArrayList;

public class NonProfitRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    ArrayList<OrganizationInfo> pDataSource;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    Context mContext;
    public NonProfitRecyclerViewAdapter(Context context, ArrayList<OrganizationInfo> data) {
        this.mInflater = LayoutInflater.from(context);
        this.pDataSource=data;
        mContext=context;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        View view;
        view=mInflater.inflate(R.layout.recyclerview_nonprofit_item, parent, false);
        return new ItemViewHolder(view);
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final OrganizationInfo item = pDataSource.get(position);
        final ItemViewHolder itemHolder = (ItemViewHolder) holder;
        // The position is stored at bind time, and onClick reports that stored value, so the
        // callback sees the position as of this row's last bind.
        itemHolder.nPosition=position;
        // Only the text color reflects bSelected. This adapter never changes the flag, so a new
        // highlight shows only once the row is bound again.
        if(item.bSelected){
            itemHolder.txtTitle.setTextColor(mContext.getResources().getColor(R.color.item_selected_color));
        } else {
            itemHolder.txtTitle.setTextColor(mContext.getResources().getColor(R.color.item_text_color));
        }
        itemHolder.txtTitle.setText(item.org_name);

    }

    @Override
    public int getItemCount() {
        return pDataSource.size();
    }
    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        LinearLayout listItem;
        TextView txtTitle;
        int nPosition;
        ItemViewHolder(View itemView) {
            super(itemView);
            listItem = itemView.findViewById(R.id.listItem);
            txtTitle = itemView.findViewById(R.id.txtTitle);
            // One listener per holder, registered at creation. Each tap reads nPosition at that
            // moment.
            listItem.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if(mClickListener!=null){
                mClickListener.onItemClick(nPosition);
            }
        }
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;

    }

    public interface ItemClickListener {
        void onItemClick(int nPosition);
    }
}
