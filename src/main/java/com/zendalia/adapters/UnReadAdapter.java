/*
 * Turns a list of UnReadInfoPojo into ListView rows built from layout_inflate_read_list_item. A
 * row is inflated only when ListView passes no view to recycle. Its title, content and time views
 * are looked up once and kept in the row's tag. Each getView call sets all three from the item at
 * that position.
 */
package com.zendalia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zendalia.R;
import com.zendalia.pojo.UnReadInfoPojo;
import com.zendalia.textview.BoldCustomTextView;
import com.zendalia.textview.CustomTextView;

import java.util.ArrayList;

/**
 * One row per unread message, in the same row layout as ReadAdapter: its subject, text and time.
 */
public class UnReadAdapter extends BaseAdapter {
    /**
     * Held by reference from the constructor; the adapter never changes it, and getCount follows
     * its current size.
     */
    private ArrayList<UnReadInfoPojo> myList;
    private Context myContext;

    public UnReadAdapter(Context context, ArrayList<UnReadInfoPojo> list) {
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
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            // Same layout and view ids as the read list, so the ViewHolder field types match those
            // of ReadAdapter.
            view = LayoutInflater.from(myContext).inflate(R.layout.layout_inflate_read_list_item, viewGroup, false);
            holder = new ViewHolder();
            holder.myTitleTXT = view.findViewById(R.id.layout_inflate_read_list_item_TXT_title);
            holder.myContentTXT = view.findViewById(R.id.layout_inflate_read_list_item_TXT_content);
            holder.myTimeTXT = view.findViewById(R.id.layout_inflate_read_list_item_TXT_time);
            view.setTag(holder);
        } else {
            // A recycled row always carries a holder, because every inflated row gets one before
            // it is returned.
            holder = (ViewHolder) view.getTag();
        }
        holder.myTitleTXT.setText(myList.get(position).getUnReadInfoTitle());
        holder.myContentTXT.setText(myList.get(position).getUnReadInfoContent());
        holder.myTimeTXT.setText(myList.get(position).getUnReadInfoTime());
        return view;
    }

    class ViewHolder {
        BoldCustomTextView myTitleTXT;
        CustomTextView myContentTXT;
        CustomTextView myTimeTXT;
    }
}
