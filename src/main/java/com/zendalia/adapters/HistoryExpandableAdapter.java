/*
 * Shows rental history as an expandable list. Each HistoryParentPojo is a group header showing its
 * date, and its child list supplies the rows beneath it. getGroupView and getChildView fetch their
 * pojos through getGroup and getChild, then bind them into holders cached in each view's tag, so
 * recycled views skip the layout lookups. The group list is held by reference from the constructor
 * and read on every call, and both groups and children are identified by position.
 */
package com.zendalia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zendalia.R;
import com.zendalia.pojo.HistoryChildPojo;
import com.zendalia.pojo.HistoryParentPojo;
import com.zendalia.textview.BoldCustomTextView;
import com.zendalia.textview.CustomButton;
import com.zendalia.textview.CustomTextView;

import java.util.ArrayList;

/**
 * @class : HistoryExpandableAdapter
 * @package_name : com.zendalia.adapters
 * @file : HistoryExpandableAdapter.java
 * @brief :
 * used to show history entries grouped by date.
 */
public class HistoryExpandableAdapter extends BaseExpandableListAdapter
{
    private Context myContext;
    /**
     * Must be non-null, and so must every parent's child list, since the counts call size() on
     * them without checks.
     */
    private ArrayList<HistoryParentPojo> myParentList;

    /**
     * Constructor of HistoryExpandableAdapter
     * @param pContext
     * @param pParentList
     */
    public HistoryExpandableAdapter( Context pContext, ArrayList< HistoryParentPojo > pParentList )
    {
        this.myContext = pContext;
        this.myParentList = pParentList;
    }

    @Override
    public int getGroupCount()
    {
        return myParentList.size();
    }

    @Override
    public int getChildrenCount( int groupPosition )
    {
        // For a parent holding three child entries this returns 3, and the list then asks
        // getChildView for child positions 0, 1 and 2.
        return myParentList.get( groupPosition ).getChildArrayList().size();
    }

    @Override
    public Object getGroup( int groupPosition )
    {
        return myParentList.get( groupPosition );
    }

    @Override
    public Object getChild( int groupPosition, int childPosition )
    {
        // Returns the HistoryChildPojo itself; getChildView relies on this when it casts the
        // result.
        return myParentList.get( groupPosition ).getChildArrayList().get( childPosition );
    }

    @Override
    public long getGroupId( int groupPosition )
    {
        return groupPosition;
    }

    @Override
    public long getChildId( int groupPosition, int childPosition )
    {
        // Child ids are positions within their group, so every group reuses ids 0, 1 and so on;
        // hasStableIds reports them as unstable.
        return childPosition;
    }

    @Override
    public boolean hasStableIds()
    {
        return false;
    }

    @Override
    public View getGroupView( int groupPosition, boolean isExpanded, View convertView, ViewGroup parent )
    {
        // Fetched through getGroup, so the date shown comes from the same pojo the list reports
        // for this position.
        HistoryParentPojo aParent = (HistoryParentPojo)getGroup( groupPosition );
        ParentViewHolder holder;
        if (convertView == null)
        {
            // Only a new header is inflated; its holder is created here once and stored in the tag
            // for reuse.
            convertView = LayoutInflater.from( myContext ).inflate( R.layout.layout_inflate_history_parent_item, null );
            holder = new ParentViewHolder();
            holder.aParentDateTXT = (BoldCustomTextView)convertView.findViewById( R.id.layout_inflate_history_parent_item_title_TXT );
            convertView.setTag( holder );
        }
        else
        {
            holder = (ParentViewHolder)convertView.getTag();
        }
        // The date is rebound on every call, so a recycled header never shows another group's
        // date.
        holder.aParentDateTXT.setText(aParent.getParentDate());

        return convertView;
    }

    @Override
    public View getChildView( int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent )
    {
        HistoryChildPojo aChild = (HistoryChildPojo)getChild( groupPosition, childPosition );
        ChildViewHolder holder;
        // A new child row looks up all its subviews once and keeps the references in a
        // ChildViewHolder; a recycled row takes that holder back from its tag.
        if (convertView == null)
        {
            convertView = LayoutInflater.from( myContext ).inflate( R.layout.layout_inflate_history_child_item, null );
            holder = new ChildViewHolder();
            holder.aHeaderLAY = (RelativeLayout)convertView.findViewById( R.id.layout_inflate_history_child_item_header_LAY );
            holder.aDetailLAY = (LinearLayout)convertView.findViewById( R.id.layout_inflate_history_child_item_details_LAY );
            holder.aArrowIMG = (ImageView)convertView.findViewById( R.id.layout_inflate_history_child_item_arrow_IMG );
            holder.aRentalPhoto1IMG = (ImageView)convertView.findViewById( R.id.layout_inflate_history_child_item_rentalphoto1_IMG );
            holder.aRentalPhoto2IMG = (ImageView)convertView.findViewById( R.id.layout_inflate_history_child_item_rentalphoto2_IMG );
            holder.aRentalPhoto3IMG = (ImageView)convertView.findViewById( R.id.layout_inflate_history_child_item_rentalphoto3_IMG );
            holder.aRentalPhoto4IMG = (ImageView)convertView.findViewById( R.id.layout_inflate_history_child_item_rentalphoto4_IMG );
            holder.aLocationTXT = (BoldCustomTextView)convertView.findViewById( R.id.layout_inflate_history_child_item_loc_TXT );
            holder.aDateTXT = (CustomTextView)convertView.findViewById( R.id.layout_inflate_history_child_item_date_TXT );
            holder.aModelYearTXT = (CustomTextView)convertView.findViewById( R.id.layout_inflate_history_child_item_model_year_TXT );
            holder.aLicencePlateNoTXT = (CustomTextView)convertView.findViewById( R.id.layout_inflate_history_child_item_plate_number_TXT );
            holder.aPickupLocTXT = (CustomTextView)convertView.findViewById( R.id.layout_inflate_history_child_item_pickup_loc_TXT );
            holder.aDropLocTXT = (CustomTextView)convertView.findViewById( R.id.layout_inflate_history_child_item_drop_loc_TXT );
            holder.aTotalTimeTXT = (CustomTextView)convertView.findViewById( R.id.layout_inflate_history_child_item_total_time_TXT );
            holder.aTotalCostTXT = (CustomTextView)convertView.findViewById( R.id.layout_inflate_history_child_item_total_cost_TXT );
            holder.aDownloadReceiptBTN = (CustomButton)convertView.findViewById( R.id.layout_inflate_history_child_item_download_receipt_BTN );
            holder.aViewLine = convertView.findViewById( R.id.layout_inflate_history_child_item_view_line );
            convertView.setTag( holder );
        }
        else
        {
            holder = (ChildViewHolder)convertView.getTag();
        }
        // The child pojo's station name goes into the location text on every bind, for new and
        // recycled rows alike.
        holder.aLocationTXT.setText(aChild.getChildStationName());

        return convertView;
    }


    @Override
    public boolean isChildSelectable( int groupPosition, int childPosition )
    {
        // Child rows report themselves as selectable, so the list can deliver child clicks for
        // them.
        return true;
    }

    /**
     * Holds the header's date text view for reuse across recycled group views.
     */
    static class ParentViewHolder
    {
        BoldCustomTextView aParentDateTXT;
    }

    /**
     * Caches the child row's subviews, from the header layout and arrow to the four rental photos,
     * the text fields, the receipt button and the divider line, so each one is found only once per
     * inflated row.
     */
    static class ChildViewHolder
    {
        RelativeLayout aHeaderLAY;
        LinearLayout aDetailLAY;
        ImageView aArrowIMG;
        ImageView aRentalPhoto1IMG;
        ImageView aRentalPhoto2IMG;
        ImageView aRentalPhoto3IMG;
        ImageView aRentalPhoto4IMG;
        BoldCustomTextView aLocationTXT;
        CustomTextView aDateTXT;
        CustomTextView aModelYearTXT;
        CustomTextView aLicencePlateNoTXT;
        CustomTextView aPickupLocTXT;
        CustomTextView aDropLocTXT;
        CustomTextView aTotalTimeTXT;
        CustomTextView aTotalCostTXT;
        CustomButton aDownloadReceiptBTN;
        View aViewLine;
    }

}
