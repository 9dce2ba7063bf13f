/*
 * Builds the pages of a three-step camera tutorial for a ViewPager, one inflated page per
 * SliderInfo in pData. Each page shows the title and text from its SliderInfo and one of the left,
 * center or right highlight views, picked by the page's position. Taps on the close icon and the
 * next button go to the listener set through setEventListener. Because getItemPosition returns
 * POSITION_NONE, calling setData and then notifyDataSetChanged rebuilds every page from the new
 * list.
 */
package com.torsano.yj.storyteller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.PagerAdapter;

import com.torsano.yj.storyteller.R;
import com.torsano.yj.storyteller.activies.camera.CameraTutorialCenterView;
import com.torsano.yj.storyteller.activies.camera.CameraTutorialLeftView;
import com.torsano.yj.storyteller.activies.camera.CameraTutorialRightView;
import com.torsano.yj.storyteller.model.SliderInfo;

import java.util.ArrayList;

public class CameraTutorialViewPagerAdapter extends PagerAdapter {
    Context mContext;
    ArrayList<SliderInfo> pData;

    /**
     * Only swaps the list reference. The pager keeps its current pages until notifyDataSetChanged
     * is called, and then getItemPosition forces them to be rebuilt.
     */
    public void setData(ArrayList<SliderInfo> data){
        pData=data;
    }
    public CameraTutorialViewPagerAdapter(Context context, ArrayList<SliderInfo> pData){
        this.pData=pData;
        mContext=context;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes the ViewPager treat every existing page as removed on each
        // notifyDataSetChanged, so it destroys the page and calls instantiateItem again with the
        // current pData. Without this, pages already on screen would keep their old title and
        // text.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return pData.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.viewpager_camera_tutorial, container, false);
        TextView txtTitle,txtContent;
        Button btnNext;
        ImageView imgClose;
        CameraTutorialLeftView cameraTutorialLeftView;
        CameraTutorialCenterView cameraTutorialCenterView;
        CameraTutorialRightView cameraTutorialRightView;
        // The position is used directly as the index into pData, so pData needs at least
        // getCount() entries.
        SliderInfo obj = pData.get(position);
        cameraTutorialLeftView=view.findViewById(R.id.leftViewBackground);
        cameraTutorialCenterView=view.findViewById(R.id.centerViewBackground);
        cameraTutorialRightView=view.findViewById(R.id.rightViewBackground);
        txtTitle=view.findViewById(R.id.txtTitle);
        txtContent=view.findViewById(R.id.txtContent);
        imgClose=view.findViewById(R.id.imgClose);
        btnNext=view.findViewById(R.id.btnNext);
        // Position 0 shows the center view, 1 the left view and 2 the right view, and the button
        // reads "Done" on the third page. A page at position 3 or higher keeps the layout's own
        // visibility and button text.
        if(position==0){
            cameraTutorialLeftView.setVisibility(View.GONE);
            cameraTutorialCenterView.setVisibility(View.VISIBLE);
            cameraTutorialRightView.setVisibility(View.GONE);
            btnNext.setText("Next");
        }else if(position==1){
            cameraTutorialLeftView.setVisibility(View.VISIBLE);
            cameraTutorialCenterView.setVisibility(View.GONE);
            cameraTutorialRightView.setVisibility(View.GONE);
            btnNext.setText("Next");
        }else if(position==2){
            cameraTutorialLeftView.setVisibility(View.GONE);
            cameraTutorialCenterView.setVisibility(View.GONE);
            cameraTutorialRightView.setVisibility(View.VISIBLE);
            btnNext.setText("Done");
        }
        txtTitle.setText(obj.title);
        txtContent.setText(obj.text);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // The listener is read at click time, not when the page is built, so a listener set
            // after the pages exist still receives the taps.
            if(mListener!=null)
                mListener.onClickCloseInTutorial();
            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page's own position is passed on, so the handler can tell which page was
                // tapped. For example, it receives 2 when "Done" is tapped on the last page.
                if(mListener!=null)
                mListener.onClickNextInTutorial(position);
            }
        });
        // The inflated view is added to the container and is also returned as the page's key
        // object. isViewFromObject depends on the key being the view itself.
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // This identity check holds only because instantiateItem returns the very view it added.
        return view == object;
    }


    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((ConstraintLayout) object);
    }

    //***************************************************************************************
    //  function : Define event listener
    //***************************************************************************************
    CameraTutorialViewPagerEventListener mListener;
    public interface CameraTutorialViewPagerEventListener {
        void onClickCloseInTutorial();
        void onClickNextInTutorial(int position);
    }

    public void setEventListener(CameraTutorialViewPagerEventListener listener){
        mListener = listener;
    }
}
