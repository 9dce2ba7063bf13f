/*
 * Shows QuestionInfo entries in a ParallaxRecyclerAdapter list, using one row layout with two
 * parts. An entry whose question_id is empty shows only the bottom section with the finish button.
 * Any other entry shows its number and text plus either the in-progress or the completed tools,
 * depending on whether its response has a question_id. Taps on share, finished, tell another and
 * tell my story are sent to the ItemClickListener, each with the row's bound position except
 * finished.
 */
package com.torsano.yj.storyteller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.poliveira.parallaxrecyclerview.ParallaxRecyclerAdapter;
import com.torsano.yj.storyteller.R;
import com.torsano.yj.storyteller.model.QuestionInfo;

import java.util.List;

public class QuestionRecyclerViewAdapter extends ParallaxRecyclerAdapter<QuestionInfo> {
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    Context mContext;
    public QuestionRecyclerViewAdapter(Context context, List<QuestionInfo> data) {
        super(data);
        this.mInflater = LayoutInflater.from(context);
        mContext=context;
    }

    @Override
    public void onBindViewHolderImpl(RecyclerView.ViewHolder viewHolder, ParallaxRecyclerAdapter<QuestionInfo> parallaxRecyclerAdapter, int position) {
        // Reads from the list the parallax base adapter got in the constructor. The same list
        // backs getItemCountImpl.
        QuestionInfo item=this.getData().get(position);
        final ItemViewHolder itemHolder = (ItemViewHolder) viewHolder;
        // Saved so that onClick can report the index of the question this holder last showed.
        itemHolder.nPosition=position;
        // An empty question_id marks the bottom row. It hides the question part and shows
        // linearBottomHeader in its place.
        if(item.question_id.isEmpty()){
            itemHolder.linearItem.setVisibility(View.GONE);
            itemHolder.linearBottomHeader.setVisibility(View.VISIBLE);
        } else {
            itemHolder.linearItem.setVisibility(View.VISIBLE);
            itemHolder.linearBottomHeader.setVisibility(View.GONE);
            // Builds a label such as "QUESTION 3" when question_number is 3.
            itemHolder.txtQuestionNumber.setText("QUESTION "+ item.question_number);
            itemHolder.txtQuestion.setText(item.question_text);
            // An empty question_id on the response counts as unanswered and shows the progress
            // tools. Any other value shows the completed badge and its tools.
            if(item.response.question_id.isEmpty()) {
                itemHolder.linearCompleted.setVisibility(View.GONE);
                itemHolder.linearCompletedTool.setVisibility(View.GONE);
                itemHolder.linearProgressTool.setVisibility(View.VISIBLE);
            }
            else {
                itemHolder.linearCompleted.setVisibility(View.VISIBLE);
                itemHolder.linearCompletedTool.setVisibility(View.VISIBLE);
                itemHolder.linearProgressTool.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolderImpl(ViewGroup viewGroup, ParallaxRecyclerAdapter<QuestionInfo> parallaxRecyclerAdapter, int viewType) {
        View view;
        view=mInflater.inflate(R.layout.recyclerview_question_item, viewGroup, false);
        return new ItemViewHolder(view);
    }

    @Override
    public int getItemCountImpl(ParallaxRecyclerAdapter<QuestionInfo> parallaxRecyclerAdapter) {
        // Counts every entry, including rows that act as the bottom section.
        return this.getData().size();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        LinearLayout linearCompleted;
        LinearLayout linearCompletedTool;
        LinearLayout linearProgressTool;
        LinearLayout linearItem;
        LinearLayout linearBottomHeader;
        TextView txtQuestionNumber;
        TextView txtQuestion;
        Button btnFinished;
        LinearLayout linearShare;
        Button btnTellAnother;
        Button btnTellMyStory;
        int nPosition;
        ItemViewHolder(View itemView) {
            super(itemView);
            linearBottomHeader =  itemView.findViewById(R.id.linearBottomHeader);
            btnFinished =  itemView.findViewById(R.id.btnFinished);
            linearItem =  itemView.findViewById(R.id.linearItem);
            txtQuestionNumber = itemView.findViewById(R.id.txtQuestionNumber);
            txtQuestion = itemView.findViewById(R.id.txtQuestion);
            linearCompleted= itemView.findViewById(R.id.linearCompleted);
            linearCompletedTool=itemView.findViewById(R.id.linearCompletedTool);
            linearProgressTool=itemView.findViewById(R.id.linearProgressTool);
            linearShare= itemView.findViewById(R.id.linearShare);
            btnTellAnother =  itemView.findViewById(R.id.btnTellAnother);
            btnTellMyStory = itemView.findViewById(R.id.btnTellMyStory);
            // One listener serves all four views, and onClick tells them apart by comparing the
            // clicked view with each field.
            linearShare.setOnClickListener(this);
            btnFinished.setOnClickListener(this);
            btnTellAnother.setOnClickListener(this);
            btnTellMyStory.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Without a listener, taps are ignored.
            if(mClickListener!=null){
                if(view == linearShare){
                    mClickListener.onClickShare(nPosition);
                }
                else if (view==btnFinished){
                    // Finished is the only action sent without a position.
                    mClickListener.onClickFinished();
                }
                else if(view == btnTellAnother){
                    mClickListener.onClickTellAnotherStory(nPosition);
                }
                else if(view == btnTellMyStory ){
                    mClickListener.onClickTellMyStory(nPosition);
                }

            }
        }
    }


    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onClickFinished();
        void onClickTellAnotherStory(int position);
        void onClickTellMyStory(int position);
        void onClickShare(int position);
    }
}
