/*
 * Feeds a list of ContactPojo entries to an AdapterView, one row per entry showing that entry's
 * contact label. Each row is inflated once and then reused through a ViewHolder kept in the row's
 * tag, so getView only rebinds the text on recycled rows.
 */
package com.zendalia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.zendalia.R;
import com.zendalia.pojo.ContactPojo;
import com.zendalia.textview.CustomTextView;

import java.util.ArrayList;

/**
 * @class : ContactDialogAdapter
 * @package_name : com.zendalia.adapters
 * @file : ContactDialogAdapter.java
 * @brief :
 * ContactDialogAdapter extends BaseAdapter, shows the list of contact labels in a dialog
 */
public class ContactDialogAdapter extends BaseAdapter {

    private Context myContext;
    /**
     * Held by reference as passed in; getCount and getView read it on every call, so changes the
     * caller makes appear once the list view refreshes.
     */
    private ArrayList<ContactPojo> myReasonList;
    /**
     * ViewHolder.
     */
    static class ViewHolder
    {
        LinearLayout aLabelLAY;
        CustomTextView aLabelTXT;
    }
    /**
     * Constructor of ContactDialogAdapter.
     */
    public ContactDialogAdapter(Context myContext, ArrayList<ContactPojo> myReasonList) {
        super();
        this.myContext = myContext;
        this.myReasonList = myReasonList;
    }

    @Override
    public int getCount() {
        return myReasonList.size();
    }

    @Override
    public Object getItem(int i) {
        return myReasonList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position, so ids shift whenever entries are inserted or removed.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder aViewHolder;
        // A null convertView means no recycled row is available, so the layout is inflated and its
        // child views are looked up once; otherwise the holder saved in the tag is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(myContext).inflate(R.layout.layout_inflate_contact_reason_items, parent, false);
            aViewHolder = new ViewHolder();
            aViewHolder.aLabelLAY = (LinearLayout)convertView.findViewById(R.id.layout_inflate_contact_reason_label_LAY);
            aViewHolder.aLabelTXT = (CustomTextView)convertView.findViewById(R.id.layout_inflate_contact_reason_label_TXT);
            convertView.setTag(aViewHolder);
        } else {
            aViewHolder = (ViewHolder)convertView.getTag();
        }
        aViewHolder.aLabelTXT.setText(myReasonList.get(position).getContactLabel());
        return convertView;
    }
}
