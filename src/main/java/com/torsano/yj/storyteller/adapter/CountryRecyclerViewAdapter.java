/*
 * Shows zones and their countries as an expandable list. A top-level CountryInfo is shown by
 * zone_name and, when its bSelected is true, its pChilds are shown below it by country_name.
 * getItemCount and getItem flatten the tree in the same order, so adapter positions map onto
 * header and child items. Header taps toggle expansion and refresh the list, and child taps pass
 * the CountryInfo to the ItemClickListener.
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
import com.torsano.yj.storyteller.model.CountryInfo;

import java.util.ArrayList;

public class CountryRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    ArrayList<CountryInfo> pDataSource;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    Context mContext;
    public CountryRecyclerViewAdapter(Context context, ArrayList<CountryInfo> data) {
        this.mInflater = LayoutInflater.from(context);
        this.pDataSource=data;
        mContext=context;
    }
    /**
     * View-type codes shared by getItemViewType, onCreateViewHolder and onBindViewHolder.
     */
    public static final int HEADER =0;
    public static final int CHILD =1;
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        View view;
        switch (viewType){
            case HEADER:
                view=mInflater.inflate(R.layout.recyclerview_country_header, parent, false);
                return new HeaderViewHolder(view);
            case CHILD:
                view=mInflater.inflate(R.layout.recyclerview_country_child, parent, false);
                return new ChildViewHolder(view);

        }
        return null;
    }
    @Override
    public int getItemViewType(int position) {
        CountryInfo item = getItem(position);
        // Any item with no children, even a top-level zone, is bound as a country row using
        // country_name.
        if (item.pChilds.size() == 0)
            return CHILD;
        return HEADER;
    }
    @Override
    public int getItemCount() {
        // For example, zones with 4 and 2 countries where only the second is expanded give 1 + 1+2
        // = 4 rows.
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
     * Counts positions in the same order as getItemCount. With the data above, index 1 is the
     * second zone, index 3 is its second country and index 0 is the first zone.
     */
    public CountryInfo getItem(int nIndex) {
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
        // An index beyond the flattened length returns the first zone.
        return pDataSource.get(0);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final CountryInfo item = getItem(position);
        switch (getItemViewType(position)){
            case HEADER:
                final HeaderViewHolder headeritemHolder = (HeaderViewHolder) holder;
                headeritemHolder.item_info=item;
                headeritemHolder.txtTitle.setText(item.zone_name);

                if(item.bSelected){
                    headeritemHolder.imgStatus.setImageResource(R.drawable.icon_down);
                    headeritemHolder.txtTitle.setTextColor(mContext.getResources().getColor(R.color.item_selected_color));
                }else{
                    headeritemHolder.imgStatus.setImageResource(R.drawable.icon_next);
                    headeritemHolder.txtTitle.setTextColor(mContext.getResources().getColor(R.color.item_text_color));
                }
                // Set again on each bind so that the closure toggles the zone this holder
                // currently shows.
                headeritemHolder.listItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        item.bSelected = !item.bSelected;
                        // A full refresh is needed because expanding or collapsing moves the
                        // positions of every row after this one.
                        notifyDataSetChanged();
                    }
                });
                break;
            case CHILD:
                ChildViewHolder childitemHolder = (ChildViewHolder) holder;
                childitemHolder.item_info=item;
                childitemHolder.txtTitle.setText(item.country_name);
                // On a country row, bSelected only sets the highlight color. Nothing in this
                // adapter changes it for children.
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
        CountryInfo item_info;
        ChildViewHolder(View itemView) {
            super(itemView);
            listItem = itemView.findViewById(R.id.listItem);
            txtTitle = itemView.findViewById(R.id.txtTitle);
            // Registered once per holder. item_info is refreshed on each bind, so the callback
            // gets the country that is currently shown.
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
        ImageView imgStatus;
        CountryInfo item_info;
        HeaderViewHolder(View itemView) {
            super(itemView);
            listItem = itemView.findViewById(R.id.listItem);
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
        void onItemClick(CountryInfo item);
    }
}
