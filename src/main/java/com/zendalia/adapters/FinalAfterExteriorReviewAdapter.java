/*
 * Backs a ViewPager of exterior inspection photos. Each page loads the image file of one
 * ExteriorInfoPojo with Picasso and has a camera button that hands the page position and its image
 * view back to FinalAfterExteriorActivity. Pages are added to and removed from the container
 * directly, and the page view itself serves as the key object. Because getItemPosition always
 * answers POSITION_NONE, the notifyDataSetChanged in updateInfo makes the pager destroy and
 * rebuild every page from the new list.
 */
package com.zendalia.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.zendalia.R;
import com.zendalia.activities.afterexteriorinspection.FinalAfterExteriorActivity;
import com.zendalia.pojo.ExteriorInfoPojo;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * @class : FinalAfterExteriorReviewAdapter
 * @package_name : com.zendalia.adapters
 * @file : FinalAfterExteriorReviewAdapter.java
 * @brief :
 * used to show slider from ViewPager in FinalAfterExteriorActivity.
 */
public class FinalAfterExteriorReviewAdapter extends PagerAdapter {

    private Context myContext;
    private ArrayList<ExteriorInfoPojo> myExteriorInfoList;
    private LayoutInflater myLayoutInflater;

    public FinalAfterExteriorReviewAdapter(Context context,ArrayList<ExteriorInfoPojo> pInfoList){
        myContext = context;
        myExteriorInfoList = pInfoList;
        // Taken once from the context's system services and used for every page inflation.
        myLayoutInflater = (LayoutInflater) myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }
    @Override
    public int getCount() {
        return myExteriorInfoList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View item = myLayoutInflater.inflate(R.layout.layout_inflate_reviews_list_item, container, false);
        ImageView aImageIMG =(ImageView) item.findViewById(R.id.layout_inflate_reviews_list_item_IMG_image);
        ImageView aCameraIMG =(ImageView) item.findViewById(R.id.layout_inflate_reviews_list_item_IMG_camera);
        Picasso.get().load("file://"+myExteriorInfoList.get(position).getaFIle().toString()).config(Bitmap.Config.RGB_565).
                fit().centerCrop().into(aImageIMG);

        aCameraIMG.setOnClickListener(new imageClickListener(position,aImageIMG));
        // instantiateItem has to add the view itself; the returned view is what isViewFromObject
        // compares and what destroyItem removes.
        container.addView(item);
        return item;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }
    /**
     * Returns the live list held by the adapter, the same reference that updateInfo sets.
     */
    public ArrayList<ExteriorInfoPojo> getArrayList(){
        return myExteriorInfoList;
    }
    /**
     * @brief : updateInfo() method
     * used to update info of ArrayList which is holding Images View
     * @param pExteriorInfoList
     */
    public void updateInfo(ArrayList<ExteriorInfoPojo> pExteriorInfoList) {
        myExteriorInfoList = pExteriorInfoList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
    private class imageClickListener implements View.OnClickListener{
        int myPosition;
        ImageView myBannerIMG;
        public imageClickListener(int pPosition,ImageView pIMG){
            myPosition = pPosition;
            myBannerIMG = pIMG;
        }

        /**
         * myContext must be a FinalAfterExteriorActivity or the cast throws ClassCastException;
         * the activity receives the position and the image view captured when the page was built.
         */
        @Override
        public void onClick(View v) {
            ((FinalAfterExteriorActivity)myContext).updateImage(myPosition,myBannerIMG);
        }
    }
}
