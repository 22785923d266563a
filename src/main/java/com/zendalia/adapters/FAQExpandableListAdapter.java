/*
 * Shows FAQ questions grouped under parent headings in an expandable list, where each child row
 * shows a question and can reveal its answer. The open or closed state is kept in each
 * FAQChildPojo's selected flag, not in the views. getChildView reads that flag to show or hide the
 * answer and to pick the plus or minus icon. The click listener on a row's title area rewrites the
 * flags for the whole group and calls notifyDataSetChanged so the visible rows are rebound. After
 * any click, at most one answer in the clicked group is open.
 */
package com.zendalia.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import com.zendalia.R;
import com.zendalia.pojo.FAQChildPojo;
import com.zendalia.pojo.FAQParentPojo;
import com.zendalia.textview.BoldCustomTextView;
import com.zendalia.textview.CustomTextView;

import java.util.ArrayList;

/**
 * @class : FAQExpandableListAdapter
 * @package_name : com.zendalia.adapters
 * @file : FAQExpandableListAdapter.java
 * @brief :
 * FAQExpandableListAdapter extends BaseExpandableListAdapter
 * Adapter display the list of available faq specific to parent pojo and child pojo 
 */
public class FAQExpandableListAdapter extends BaseExpandableListAdapter
{
    /**
     * Instance of FragmentActivity.
     */
    private FragmentActivity myContext;
    
    /**
     * List of parent pojo.
     */
    private ArrayList<FAQParentPojo> myParentInfoList;
    
    /**
     * Instance of LayoutInflater.
     */
    private LayoutInflater myInflater;
    
    /**
     * Constructor of FAQExpandableListAdapter.
     * 
     * @param pContext
     *            : Instance of FragmentActivity.
     * @param pParentInfoList
     *            : List of parent pojo.
     */
    public FAQExpandableListAdapter( FragmentActivity pContext, ArrayList<FAQParentPojo> pParentInfoList )
    {
        myParentInfoList = pParentInfoList;
        myContext = pContext;
        // The inflater is built once here and reused for every group and child row, instead of
        // being obtained on each view call.
        myInflater = LayoutInflater.from( pContext );
    }
    
    @Override
    public int getGroupCount()
    {
        return myParentInfoList.size();
    }
    
    @Override
    public int getChildrenCount( int groupPosition )
    {
        // Each parent carries its own child list, and the count is that list's size, so a parent
        // with an empty list expands to nothing.
        return myParentInfoList.get( groupPosition ).getChildpojo().size();
    }
    
    @Override
    public Object getGroup( int groupPosition )
    {
        return myParentInfoList.get( groupPosition );
    }
    
    @Override
    public Object getChild( int groupPosition, int childPosition )
    {
        return childPosition;
    }
    
    @Override
    public long getGroupId( int groupPosition )
    {
        return groupPosition;
    }
    
    @Override
    public long getChildId( int groupPosition, int childPosition )
    {
        return childPosition;
    }
    
    @Override
    public boolean hasStableIds()
    {
        // Group and child ids are plain positions, so they are reported as unstable.
        return false;
    }
    
    @Override
    public View getGroupView( int groupPosition, boolean isExpanded, View convertView, ViewGroup parent )
    {
        HeaderHolder holder;
        // Only a header with no recycled view is inflated and looked up; a recycled header takes
        // its holder back from the tag.
        if (convertView == null)
        {
            holder = new HeaderHolder();
            convertView = myInflater.inflate( R.layout.layout_inflate_parent_list_item, parent, false );
            holder.aTitleTXT = (BoldCustomTextView)convertView.findViewById( R.id.layout_inflate_parent_list_item_TXT_title );
            convertView.setTag( holder );
        }
        else
        {
            holder = (HeaderHolder)convertView.getTag();
        }
        holder.aTitleTXT.setText( myParentInfoList.get( groupPosition ).getFAQParentName() );
        return convertView;
    }
    
    @Override
    public View getChildView( final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent )
    {
        final ChildHolder child;
        if (convertView == null)
        {
            child = new ChildHolder();
            convertView = myInflater.inflate( R.layout.layout_inflate_child_list_item, parent, false );
            child.aTitleTXT = (CustomTextView)convertView.findViewById( R.id.layout_inflate_child_list_item_TXT_title );
            child.aAnswerTXT = (CustomTextView)convertView.findViewById( R.id.layout_inflate_child_list_item_TXT_answer );
            child.aParentLAY = (RelativeLayout)convertView.findViewById( R.id.layout_inflate_child_list_item_LAY_title );
            child.aIcon = (ImageView)convertView.findViewById( R.id.layout_inflate_child_list_item_IMG_plus );
            convertView.setTag( child );
        }
        else
        {
            child = (ChildHolder)convertView.getTag();
        }
        // Question and answer are re-read on every bind from the pojo at this group and child
        // index, because a recycled view may have shown another FAQ before.
        child.aTitleTXT.setText( myParentInfoList.get( groupPosition ).getChildpojo().get( childPosition ).getFAQChildQuestionInfo() );
        child.aAnswerTXT.setText( myParentInfoList.get( groupPosition ).getChildpojo().get( childPosition ).getFAQChildAnswerInfo() );
        // The selected flag drives both the answer and the icon: when unselected, the answer is
        // set to GONE so it takes no space and the plus icon shows; when selected, the answer is
        // visible with the minus icon.
        if (!myParentInfoList.get( groupPosition ).getChildpojo().get( childPosition ).isSetSelected())
        {
            child.aAnswerTXT.setVisibility( View.GONE );
            child.aIcon.setBackgroundResource( R.drawable.icon_faq_plus );
        }
        else
        {
            child.aAnswerTXT.setVisibility( View.VISIBLE );
            child.aIcon.setBackgroundResource( R.drawable.icon_faq_minus );
        }
        // A new listener is attached on every bind so it carries the current group and child
        // indices; without this, a recycled row would toggle the FAQ it showed before.
        child.aParentLAY.setOnClickListener( new parentclickListener( child, groupPosition, childPosition ) );
        return convertView;
    }
    
    private class parentclickListener implements View.OnClickListener
    {
        ChildHolder myViewHolder;
        
        int myParentPosition;
        
        int myChildPosition;
        
        public parentclickListener( ChildHolder childHolder, int groupPosition, int childPosition )
        {
            this.myViewHolder = childHolder;
            this.myParentPosition = groupPosition;
            this.myChildPosition = childPosition;
        }
        
        @Override
        public void onClick( View v )
        {
            ArrayList<FAQChildPojo> pojos = myParentInfoList.get( myParentPosition ).getChildpojo();
            FAQChildPojo childPojo = pojos.get( myChildPosition );
            // Example: a group has children 0, 1 and 2, with child 0 open. Tapping child 2 clears
            // all three flags and then sets child 2, so only child 2 is open. Tapping child 2
            // again takes the else branch, which clears every flag, so none is open.
            if (!myParentInfoList.get( myParentPosition ).getChildpojo().get( myChildPosition ).isSetSelected())
            {
                for (int j = 0; j < myParentInfoList.get( myParentPosition ).getChildpojo().size(); j++)
                {
                    myParentInfoList.get( myParentPosition ).getChildpojo().get( j ).setSetSelected( false );
                }
                childPojo.setSetSelected( true );
            }
            else
            {
                for (int j = 0; j < myParentInfoList.get( myParentPosition ).getChildpojo().size(); j++)
                {
                    myParentInfoList.get( myParentPosition ).getChildpojo().get( j ).setSetSelected( false );
                }
                childPojo.setSetSelected( false );
            }
            pojos.set( myChildPosition, childPojo );
            FAQParentPojo parentPojo = myParentInfoList.get( myParentPosition );
            myParentInfoList.set( myParentPosition, parentPojo );
            // This rebind is what actually shows or hides the answers; the listener never changes
            // the views in its holder directly.
            notifyDataSetChanged();
        }
    }
    
    @Override
    public boolean isChildSelectable( int groupPosition, int childPosition )
    {
        // Child rows are reported as not selectable, so toggling relies on the title layout's own
        // click listener rather than the list's child click callback.
        return false;
    }
    
    /**
     * @class : ChildHolder
     * @package_name : com.zendalia.adapters
     * @file : FAQExpandableListAdapter.java
     * @brief :
     * ChildHolder class of FAQExpandableListAdapter holds the child view
     */
    class ChildHolder
    {
        CustomTextView aTitleTXT;
        
        CustomTextView aAnswerTXT;
        
        /**
         * The clickable title area of the row; its listener is replaced on each bind.
         */
        RelativeLayout aParentLAY;
        
        ImageView aIcon;
    }
    
    /**
     * @class : HeaderHolder
     * @package_name : com.zendalia.adapters
     * @file : FAQExpandableListAdapter.java
     * @brief :
     * HeaderHolder class of FAQExpandableListAdapter holds the parent view
     */
    class HeaderHolder
    {
        BoldCustomTextView aTitleTXT;
    }
    
}
