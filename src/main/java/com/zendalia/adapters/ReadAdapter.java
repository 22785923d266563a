/*
 * Adapts a list of ReadPojo to ListView rows, with getCount and getItem indexing straight into the
 * list it was given. getView inflates a row only when no recycled view is offered, and caches the
 * three text views in a ViewHolder held in the row's tag. Every call rewrites all three texts, so
 * a recycled row never shows an earlier message.
 */
package com.zendalia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zendalia.R;
import com.zendalia.pojo.ReadPojo;
import com.zendalia.textview.BoldCustomTextView;
import com.zendalia.textview.CustomTextView;

import java.util.ArrayList;

/**
 * One row per read message: its subject, text and time as the server sent them.
 */
public class ReadAdapter extends BaseAdapter {
    /**
     * The caller's list itself is kept, so changes to it appear once the list is redrawn.
     */
    private ArrayList<ReadPojo> myList;
    private Context myContext;

    public ReadAdapter(Context context, ArrayList<ReadPojo> list) {
        this.myContext = context;
        this.myList = list;
    }

    @Override
    public int getCount() {
        return myList.size();
    }

    @Override
    public Object getItem(int position) {
        return myList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so an id changes when items are inserted or removed before that
        // row.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            // Inflated against the parent to get its layout params but not attached; ListView
            // attaches the returned row.
            view = LayoutInflater.from(myContext).inflate(R.layout.layout_inflate_read_list_item, viewGroup, false);
            holder = new ViewHolder();
            holder.myTitleTXT = view.findViewById(R.id.layout_inflate_read_list_item_TXT_title);
            holder.myContentTXT = view.findViewById(R.id.layout_inflate_read_list_item_TXT_content);
            holder.myTimeTXT = view.findViewById(R.id.layout_inflate_read_list_item_TXT_time);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.myTitleTXT.setText(myList.get(position).getRead_title());
        holder.myContentTXT.setText(myList.get(position).getRead_content());
        holder.myTimeTXT.setText(myList.get(position).getRead_time());
        return view;
    }

    class ViewHolder {
        BoldCustomTextView myTitleTXT;
        CustomTextView myContentTXT;
        CustomTextView myTimeTXT;
    }
}
