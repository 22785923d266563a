/*
 * Supplies ViewPager pages, one per ExteriorInfoPojo, each showing that entry's image file through
 * Picasso beside a camera icon. Tapping the icon passes the page's position and image view to the
 * hosting FinalInteriorActivity through updateImage, so the constructor's context has to be that
 * activity.
 */
package com.zendalia.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.zendalia.R;
import com.zendalia.activities.interiorinspection.FinalInteriorActivity;
import com.zendalia.pojo.ExteriorInfoPojo;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class InteriorReviewAdapter extends PagerAdapter {
    private ArrayList<ExteriorInfoPojo> myExteriorInfoList;

    private LayoutInflater myLayoutInflater;

    private Context myContext;

    /**
     * The list is kept by reference, so getArrayList hands back this same instance.
     */
    public InteriorReviewAdapter(Context context, ArrayList<ExteriorInfoPojo> myExteriorInfoList) {
        this.myContext = context;
        this.myExteriorInfoList = myExteriorInfoList;
        myLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return myExteriorInfoList.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        View itemView = myLayoutInflater.inflate(R.layout.layout_inflate_reviews_list_item, container, false);
        ImageView myBannerIMG = itemView.findViewById(R.id.layout_inflate_reviews_list_item_IMG_image);
        ImageView myCameraIMG = itemView.findViewById(R.id.layout_inflate_reviews_list_item_IMG_camera);
        // The file scheme prefix makes Picasso read local storage; RGB_565 uses half the memory
        // per pixel of ARGB_8888, and fit with centerCrop sizes the bitmap to the view once it is
        // laid out.
        Picasso.get().load("file://" + myExteriorInfoList.get(position).getaFIle().toString()).config(Bitmap.Config.RGB_565).fit().centerCrop().into(myBannerIMG);
        // The listener keeps this page's position and banner view, so the activity can redraw the
        // image that was tapped.
        myCameraIMG.setOnClickListener(new imageClickListener(position, myBannerIMG));
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Each page is keyed by its own root view, which is what instantiateItem returns.
        return view.equals(object);
    }

    public ArrayList<ExteriorInfoPojo> getArrayList() {
        return myExteriorInfoList;
    }

    /**
     * Only swaps the reference, so the caller must call notifyDataSetChanged for the pager to
     * rebuild.
     */
    public void updateInfo(ArrayList<ExteriorInfoPojo> list) {
        myExteriorInfoList = list;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    private class imageClickListener implements View.OnClickListener {
        int myPosition;
        ImageView myBannerIMG;

        public imageClickListener(int position, ImageView bannerIMG) {
            this.myPosition = position;
            this.myBannerIMG = bannerIMG;
        }

        @Override
        public void onClick(View v) {
            ((FinalInteriorActivity) myContext).updateImage(myPosition, myBannerIMG);
        }
    }
}
