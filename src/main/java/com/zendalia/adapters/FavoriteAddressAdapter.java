/*
 * Lists saved favorite addresses, each row showing one pojo's title and address text. A ViewHolder
 * is kept in the row's tag, so recycled rows skip the layout lookups. The list passed to the
 * constructor is kept by reference and read on every getCount and getView call.
 */
package com.zendalia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zendalia.R;
import com.zendalia.pojo.FavoriteAddressPojo;
import com.zendalia.textview.CustomTextView;

import java.util.ArrayList;

/**
 * @class : FavoriteAddressAdapter
 * @package_name : com.zendalia.adapters
 * @file : FavoriteAddressAdapter.java
 * @brief :
 *        FavoriteAddressAdapter extends BaseAdapter
 *        used to populate list of favorite addresses
 *        inflated layout layout_favorite_address
 */
public class FavoriteAddressAdapter extends BaseAdapter
{
    private Context myContext;
    /**
     * Must be non-null, since getCount calls size() on it directly.
     */
    private ArrayList<FavoriteAddressPojo> myArrayList;
    /**
     * Constructor of FavoriteAddressAdapter.
     * @param pContext 
     *            : Instance of Context.
     */
    public FavoriteAddressAdapter( Context pContext,ArrayList<FavoriteAddressPojo> pArraylist )
    {
        myContext = pContext;
        myArrayList=pArraylist;
    }
    
    /**
     * Holds the layout view.
     */
    class ViewHolder
    {
        private CustomTextView myTitleTXT;
        
        private CustomTextView myAddressTXT;
        
        private ImageView myEditIMG;
        
        private ImageView myDeleteIMG;
    }
    
    @Override
    public int getCount()
    {
        return myArrayList.size();
    }
    
    @Override
    public Object getItem( int position )
    {
        // Returns the position itself as an Integer, the same value as getItemId; the
        // FavoriteAddressPojo has to be taken from the list at that index.
        return position;
    }
    
    @Override
    public long getItemId( int position )
    {
        return position;
    }
    
    /**
     * inflate layout
     * get instances of ui components from layout file
     * set text to components
     */
    @Override
    public View getView( final int position, View convertView, ViewGroup parent )
    {
        final ViewHolder myViewHolder;
        // Inflation and the four findViewById lookups happen only when no recycled row is passed
        // in; the holder is then stored with setTag for later reuse.
        if (convertView == null)
        {
            convertView = LayoutInflater.from( myContext ).inflate( R.layout.layout_favorite_address, parent, false );
            myViewHolder = new ViewHolder();
            
            myViewHolder.myTitleTXT = (CustomTextView)convertView.findViewById( R.id.layout_favorite_address_title_TXT );
            myViewHolder.myAddressTXT = (CustomTextView)convertView.findViewById( R.id.layout_favorite_address_addr_TXT );
            myViewHolder.myEditIMG = (ImageView)convertView.findViewById( R.id.layout_favorite_address_edit_IMG );
            myViewHolder.myDeleteIMG = (ImageView)convertView.findViewById( R.id.layout_favorite_address_delete_IMG );
            
            
            convertView.setTag( myViewHolder );
        }
        else
        {
            myViewHolder = (ViewHolder)convertView.getTag();
        }
        // Text is set on every call, for new and recycled rows alike, so a reused row never keeps
        // the previous entry's title or address.
        myViewHolder.myTitleTXT.setText( myArrayList.get( position).getTitle() );
        myViewHolder.myAddressTXT.setText( myArrayList.get( position).getAddress() );
        
        return convertView;
    }
    

}
