/*
 * Renders the home footer's category tabs in a RecyclerView. The entry flagged as selected shows
 * its label and enabled icon on a green rounded pill, and every other entry shows only its
 * disabled icon on a white pill. A tap passes the tab's position to HomeActivity.updateData, and a
 * new list given to updateInfo rebinds every tab.
 */
package com.zendalia.adapters;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zendalia.HomeActivity;
import com.zendalia.R;
import com.zendalia.pojo.HomeFooterPojo;
import com.zendalia.textview.CustomTextView;

import java.util.ArrayList;

public class MaiCategoryRecyclerAdapter extends RecyclerView.Adapter<MaiCategoryRecyclerAdapter.MyViewHolder> {

    private ArrayList<HomeFooterPojo> myFooterInfoList;

    /**
     * Must be a HomeActivity, because the click listener casts it to call updateData.
     */
    private FragmentActivity myContext;

    public MaiCategoryRecyclerAdapter(FragmentActivity myContext, ArrayList<HomeFooterPojo> myFooterInfoList) {
        this.myContext = myContext;
        this.myFooterInfoList = myFooterInfoList;
    }


    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // With a null parent, the item root's XML layout_width and layout_height are not applied,
        // and the RecyclerView gives the item default layout params instead.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_inflate_footer_list_item, null);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        holder.aCategoryName.setText(myFooterInfoList.get(position).getFootername());
        // Both branches set the icon, the label visibility and the background, so a recycled
        // holder never keeps the previous tab's look.
        if (myFooterInfoList.get(position).isPageSelected()) {
            holder.aCategoryName.setVisibility(View.VISIBLE);
            holder.myIconIMG.setImageResource(myFooterInfoList.get(position).getFooterenable());
            GradientDrawable gd = new GradientDrawable();
            gd.setShape(GradientDrawable.RECTANGLE);
            gd.setColor(Color.parseColor("#65A844"));
            gd.setStroke(0, Color.parseColor("#65A844"));
            // The eight values are the x and y radii of the four corners, 60 px each, which rounds
            // the rectangle into a pill.
            gd.setCornerRadii(new float[]{60f, 60f, 60f, 60f, 60f, 60f, 60f, 60f});
            holder.myParentLAY.setBackground(gd);
        } else {
            holder.myIconIMG.setImageResource(myFooterInfoList.get(position).getFooterdisable());
            // GONE rather than INVISIBLE, so an unselected tab's label takes up no space.
            holder.aCategoryName.setVisibility(View.GONE);
            GradientDrawable gd = new GradientDrawable();
            gd.setShape(GradientDrawable.RECTANGLE);
            gd.setColor(Color.parseColor("#FFFFFF"));
            gd.setStroke(0, Color.parseColor("#FFFFFF"));
            gd.setCornerRadii(new float[]{60f, 60f, 60f, 60f, 60f, 60f, 60f, 60f});
            holder.myParentLAY.setBackground(gd);
        }
        // A new listener is attached on every bind and keeps the position it was bound with.
        holder.myParentLAY.setOnClickListener(new categoryClickListener(position));
    }

    @Override
    public int getItemCount() {
        return myFooterInfoList.size();
    }


    /**
     * Replaces the list and rebinds every row, since notifyDataSetChanged reports no finer-grained
     * change.
     */
    public void updateInfo(ArrayList<HomeFooterPojo> list) {
        myFooterInfoList = list;
        notifyDataSetChanged();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private CustomTextView aCategoryName;
        private LinearLayout myParentLAY;
        private ImageView myIconIMG;

        public MyViewHolder(@NonNull View itemView) {

            super(itemView);
            aCategoryName = itemView.findViewById(R.id.layout_inflate_footer_list_item_list_TXT_title);
            myParentLAY = itemView.findViewById(R.id.layout_inflate_footer_list_item_list_LAY_parent);
            myIconIMG = itemView.findViewById(R.id.layout_inflate_footer_list_item_list_IMG_icon);

        }
    }

    private class categoryClickListener implements View.OnClickListener {
        int myPosition;

        public categoryClickListener(int position) {
            this.myPosition = position;
        }

        @Override
        public void onClick(View v) {
            ((HomeActivity) myContext).updateData(myPosition);
        }
    }
}
