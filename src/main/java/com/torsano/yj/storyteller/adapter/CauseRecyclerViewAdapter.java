/*
 * Shows causes as a two-level expandable list. Each top-level CauseInfo in pDataSource is one row,
 * and when its bSelected flag is true its pChilds follow it as extra rows. getItemCount and
 * getItem walk the list in the same order to turn that tree into flat adapter positions.
 * getItemViewType then chooses HEADER or CHILD by whether the item found has children. Tapping a
 * header flips its bSelected and rebinds the whole list, while tapping a child row passes that
 * CauseInfo to the ItemClickListener.
 */
package com.torsano.yj.storyteller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torsano.yj.storyteller.R;
import com.torsano.yj.storyteller.model.CauseInfo;

import java.util.ArrayList;

public class CauseRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    ArrayList<CauseInfo> pDataSource;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    Context mContext;
    public CauseRecyclerViewAdapter(Context context, ArrayList<CauseInfo> data) {
        this.mInflater = LayoutInflater.from(context);
        this.pDataSource=data;
        mContext=context;
    }
    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder.
     */
    public static final int HEADER =0;
    public static final int CHILD =1;
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        View view;
        switch (viewType){
            case HEADER:
                view=mInflater.inflate(R.layout.recyclerview_cause_header, parent, false);
                return new HeaderViewHolder(view);
            case CHILD:
                view=mInflater.inflate(R.layout.recyclerview_cause_child, parent, false);
                return new ChildViewHolder(view);

        }
        return null;
    }
    @Override
    public int getItemViewType(int position) {
        CauseInfo item = getItem(position);
        // The type depends on the item's children, not on its depth. A top-level cause with an
        // empty pChilds gets the child layout, so tapping it goes to the click listener instead of
        // expanding.
        if (item.pChilds.size() == 0)
            return CHILD;
        return HEADER;
    }
    @Override
    public int getItemCount() {
        // Counts each top-level item once, plus its children when it is expanded. For example,
        // with causes having 2, 0 and 3 children and only the first expanded, the count is 1+2 + 1
        // + 1 = 5.
        int nCount = 0;
        for(int i=0;i< pDataSource.size();i++){
            nCount ++ ;
            if(pDataSource.get(i).bSelected){
                nCount += pDataSource.get(i).pChilds.size();
            }
        }
        return nCount;
    }

    /**
     * Walks the same order as getItemCount and stops when the running index matches. With the data
     * above, index 2 gives the first cause's second child and index 3 gives the second top-level
     * cause.
     */
    public CauseInfo getItem(int nIndex) {
        int nCount = 0;
        for(int i=0;i< pDataSource.size();i++){
            if(nCount == nIndex) {
                return pDataSource.get(i);
            }
            nCount ++ ;
            if(pDataSource.get(i).bSelected){
                for(int j=0;j< pDataSource.get(i).pChilds.size();j++){
                    if(nCount == nIndex) {
                        return pDataSource.get(i).pChilds.get(j);
                    }
                    nCount ++ ;
                }

            }
        }
        // An index past the end of the flattened list falls back to the first top-level item.
        return pDataSource.get(0);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final CauseInfo item = getItem(position);
        switch (getItemViewType(position)){
            case HEADER:
                final HeaderViewHolder headeritemHolder = (HeaderViewHolder) holder;
                headeritemHolder.item_info=item;
                headeritemHolder.txtTitle.setText(item.cause_name);
                headeritemHolder.txtIcon.setText(item.icon_character);
                if(item.bSelected){
                    headeritemHolder.imgStatus.setImageResource(R.drawable.icon_down);
                    headeritemHolder.txtTitle.setTextColor(mContext.getResources().getColor(R.color.item_selected_color));
                    headeritemHolder.txtIcon.setTextColor(mContext.getResources().getColor(R.color.item_selected_color));
                }else{
                    headeritemHolder.imgStatus.setImageResource(R.drawable.icon_next);
                    headeritemHolder.txtTitle.setTextColor(mContext.getResources().getColor(R.color.item_text_color));
                    headeritemHolder.txtIcon.setTextColor(mContext.getResources().getColor(R.color.item_text_color));
                }
                // The listener is set again on every bind because it closes over this bind's item.
                // A recycled holder therefore toggles the cause it currently shows.
                headeritemHolder.listItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Expanding or collapsing changes the item count and shifts every later
                        // position, so the whole list is notified instead of one row.
                        item.bSelected = !item.bSelected;
                        notifyDataSetChanged();
                    }
                });
                break;
            case CHILD:
                ChildViewHolder childitemHolder = (ChildViewHolder) holder;
                childitemHolder.item_info=item;
                childitemHolder.txtTitle.setText(item.cause_name);
                // Here a child's bSelected only picks its text color. This adapter never changes
                // it for children.
                if(item.bSelected) {
                    childitemHolder.txtTitle.setTextColor(mContext.getResources().getColor(R.color.item_selected_color));
                }else{
                    childitemHolder.txtTitle.setTextColor(mContext.getResources().getColor(R.color.item_text_color));

                }
                break;

        }
    }



    public class ChildViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        LinearLayout listItem;
        TextView txtTitle;
        CauseInfo item_info;
        ChildViewHolder(View itemView) {
            super(itemView);
            listItem = itemView.findViewById(R.id.listItem);
            txtTitle = itemView.findViewById(R.id.txtTitle);
            // Set once per holder. The click sends item_info, which onBindViewHolder replaces on
            // every bind, so a recycled row reports the cause it now shows.
            listItem.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if(mClickListener!=null){
                mClickListener.onItemClick(item_info);
            }
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        LinearLayout listItem;
        TextView txtTitle;
        TextView txtIcon;
        ImageView imgStatus;
        CauseInfo item_info;
        HeaderViewHolder(View itemView) {
            super(itemView);
            listItem = itemView.findViewById(R.id.listItem);
            txtIcon = itemView.findViewById(R.id.txtIcon);
            txtTitle = itemView.findViewById(R.id.txtTitle);
            imgStatus=itemView.findViewById(R.id.imgStatus);
        }

        @Override
        public void onClick(View view) {
        }
    }


    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;

    }

    public interface ItemClickListener {
        void onItemClick(CauseInfo item);
    }
}
