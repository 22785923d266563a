/*
 * Fills a ListView with membership plans. Each row shows the plan's name, annual and monthly fees
 * and validity. It then rebuilds bullet lists from the plan's content lines, its terms and its
 * optional important notes, each bullet being a small icon next to text. A plan flagged as
 * selected gets a highlighted background chosen by its name, plus an expanded section and a tick,
 * while the rest get a plain background. Views are recycled through a ViewHolder in the view tag,
 * and updateInfo replaces the list.
 */
package com.zendalia.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zendalia.R;
import com.zendalia.pojo.MempershipPojo;
import com.zendalia.textview.BoldCustomTextView;
import com.zendalia.textview.CustomTextView;

import java.util.ArrayList;

public class MemberShipListAdapter extends BaseAdapter {

    private Context myContext;
    private ArrayList<MempershipPojo> myMemberInfoList;
    private LayoutInflater myInflater;

    public MemberShipListAdapter(Context context, ArrayList<MempershipPojo> myMemberInfoList) {
        this.myContext = context;
        this.myMemberInfoList = myMemberInfoList;
        this.myInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return myMemberInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the index, not the plan.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns the adapter's own list, so changes made to it appear after notifyDataSetChanged.
     */
    public ArrayList<MempershipPojo> getArrayList() {
        return myMemberInfoList;
    }


    /**
     * Replaces the list reference and redraws every row.
     */
    public void updateInfo(ArrayList<MempershipPojo> list) {
        this.myMemberInfoList = list;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A new row is inflated and its twelve child views are looked up once; a recycled row
        // reads them back from its tag.
        if (view == null) {
            view = myInflater.inflate(R.layout.layout_inflate_membership_list_item, viewGroup, false);
            holder = new ViewHolder();
            holder.myNameTXT = (BoldCustomTextView) view.findViewById(R.id.layout_inflate_membership_list_item_TXT_title);
            holder.myAnnualFeeTXT = (BoldCustomTextView) view.findViewById(R.id.layout_inflate_membership_list_item_TXT_amount);
            holder.myMonthlyFeeTXT = (BoldCustomTextView) view.findViewById(R.id.layout_inflate_membership_list_item_TXT_premonth_amount);
            holder.myExpandAnnualFeeTXT = (BoldCustomTextView) view.findViewById(R.id.layout_inflate_membership_list_item_TXT_expand_amount);
            holder.myTotalValidityTXT = view.findViewById(R.id.layout_inflate_membership_list_item_TXT_total_validity);
            holder.myContentLAY = view.findViewById(R.id.layout_inflate_membership_list_item_LAY_content);
            holder.myTermsLAY = view.findViewById(R.id.layout_inflate_membership_list_item_LAY_terms);
            holder.myParentLAY = view.findViewById(R.id.layout_inflate_membership_list_item_LAY_parent);
            holder.myTopParentLAY = view.findViewById(R.id.layout_inflate_membership_list_item_LAY_hide_parent);
            holder.myVisibleLAY = view.findViewById(R.id.layout_inflate_membership_list_item_LAY_expand_visible);
            holder.myTickIMG = view.findViewById(R.id.layout_inflate_membership_list_item_IMG_tick);
            holder.myContentTXT = view.findViewById(R.id.layout_inflate_membership_list_item_TXT_content);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.myNameTXT.setText(myMemberInfoList.get(position).getName());
        holder.myAnnualFeeTXT.setText(myMemberInfoList.get(position).getAnnual_fee());
        holder.myMonthlyFeeTXT.setText(myMemberInfoList.get(position).getMonthly_fee());
        // The annual fee is written to two separate text views.
        holder.myExpandAnnualFeeTXT.setText(myMemberInfoList.get(position).getAnnual_fee());
        holder.myTotalValidityTXT.setText(myMemberInfoList.get(position).getTotalvalidity());
        // Each branch sets both backgrounds and both visibilities, so a recycled row never keeps
        // the other state.
        if (myMemberInfoList.get(position).isSelected()) {
            // A name equal to "standard" in any letter case picks the standard drawable; any other
            // selected plan gets the community one.
            if (myMemberInfoList.get(position).getName().equalsIgnoreCase("standard")) {
                holder.myParentLAY.setBackground(myContext.getResources().getDrawable(R.drawable.icon_membership_standard));
            } else {
                holder.myParentLAY.setBackground(myContext.getResources().getDrawable(R.drawable.icon_membership_community));
            }
            holder.myTopParentLAY.setBackground(myContext.getResources().getDrawable(R.drawable.bg_card));
            holder.myVisibleLAY.setVisibility(View.VISIBLE);
            holder.myTickIMG.setVisibility(View.VISIBLE);

        } else {
            holder.myParentLAY.setBackground(myContext.getResources().getDrawable(R.drawable.icon_membership_normal));
            holder.myTopParentLAY.setBackground(myContext.getResources().getDrawable(R.drawable.icon_membership_normal));
            holder.myVisibleLAY.setVisibility(View.GONE);
            holder.myTickIMG.setVisibility(View.GONE);
        }
        // The first content line goes into the header text, so each plan's content list must hold
        // at least one entry, or get(0) throws IndexOutOfBoundsException.
        holder.myContentTXT.setText(myMemberInfoList.get(position).getContent().get(0));
        // Recycled rows still hold the previous plan's bullets, and clearing them first keeps them
        // from piling up.
        holder.myContentLAY.removeAllViews();
        for (int i = 0; i < myMemberInfoList.get(position).getContent().size(); i++) {
            String content = myMemberInfoList.get(position).getContent().get(i);
            LinearLayout.LayoutParams iconParams;
            // A new LinearLayout is horizontal by default, so each bullet row places the icon to
            // the left of its text.
            LinearLayout bulletRow = new LinearLayout(myContext);
            bulletRow.removeAllViews();
            CustomTextView textview = new CustomTextView(myContext);
            ImageView imageview = new ImageView(myContext);
            textview.setText(content);
            textview.setTextColor(Color.parseColor("#000000"));
            // The dimension resource is read in pixels and applied with COMPLEX_UNIT_PX, so the
            // size is not scaled a second time.
            textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, myContext.getResources().getDimension(R.dimen._11sdp));
            iconParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Margins and padding here are raw pixels, not density-scaled units.
            iconParams.setMargins(0, 13, 0, 0);
            imageview.setLayoutParams(iconParams);
            imageview.setBackground(myContext.getResources().getDrawable(R.drawable.bg_dynamic_circle));
            textview.setPadding(15, 0, 0, 0);
            bulletRow.addView(imageview);
            bulletRow.addView(textview);
            holder.myContentLAY.addView(bulletRow);
            // The content container is left hidden, so of the content lines only the first shows,
            // through myContentTXT.
            holder.myContentLAY.setVisibility(View.GONE);
        }
        // Terms and important notes share this container, with terms first; getTerms has no null
        // check, so the terms list must be present.
        holder.myTermsLAY.removeAllViews();
        for (int i = 0; i < myMemberInfoList.get(position).getTerms().size(); i++) {
            LinearLayout.LayoutParams iconParams;
            LinearLayout bulletRow = new LinearLayout(myContext);
            bulletRow.removeAllViews();
            CustomTextView textview = new CustomTextView(myContext);
            ImageView imageview = new ImageView(myContext);
            textview.setText(myMemberInfoList.get(position).getTerms().get(i));
            textview.setTextColor(Color.parseColor("#000000"));
            textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, myContext.getResources().getDimension(R.dimen._11sdp));
            iconParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            iconParams.setMargins(0, 8, 0, 0);
            imageview.setLayoutParams(iconParams);
            imageview.setBackground(myContext.getResources().getDrawable(R.drawable.bg_dynamic_circle));
            textview.setPadding(15, 0, 0, 0);
            bulletRow.addView(imageview);
            bulletRow.addView(textview);

            holder.myTermsLAY.addView(bulletRow);
        }
        // Important notes are optional, and a null list adds nothing.
        if (myMemberInfoList.get(position).getImportants() != null) {
            for (int i = 0; i < myMemberInfoList.get(position).getImportants().size(); i++) {
                LinearLayout.LayoutParams iconParams;
                LinearLayout bulletRow = new LinearLayout(myContext);
                bulletRow.removeAllViews();
                CustomTextView textview = new CustomTextView(myContext);
                ImageView imageview = new ImageView(myContext);
                textview.setText(myMemberInfoList.get(position).getImportants().get(i));
                // Notes differ from terms by a smaller text size, the primary color and a fixed 23
                // by 23 pixel info icon in place of the circle bullet.
                textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, myContext.getResources().getDimension(R.dimen._10sdp));
                textview.setTextColor(myContext.getResources().getColor(R.color.colorPrimary));
                iconParams = new LinearLayout.LayoutParams(23, 23);
                iconParams.setMargins(0, 8, 0, 0);
                imageview.setLayoutParams(iconParams);
                imageview.setBackground(myContext.getResources().getDrawable(R.drawable.icon_info));
                textview.setPadding(15, 0, 0, 0);
                bulletRow.addView(imageview);
                bulletRow.addView(textview);

                holder.myTermsLAY.addView(bulletRow);
            }
        }

        return view;
    }

    /**
     * Holds the row's child views between bindings and is stored in the row's tag.
     */
    class ViewHolder {
        private BoldCustomTextView myNameTXT;
        private BoldCustomTextView myAnnualFeeTXT;
        private BoldCustomTextView myMonthlyFeeTXT;
        private BoldCustomTextView myExpandAnnualFeeTXT;
        private BoldCustomTextView myTotalValidityTXT;
        private LinearLayout myContentLAY;
        private LinearLayout myTermsLAY;
        private LinearLayout myVisibleLAY;
        private RelativeLayout myParentLAY;
        private LinearLayout myTopParentLAY;
        private ImageView myTickIMG;
        private CustomTextView myContentTXT;
    }
}
