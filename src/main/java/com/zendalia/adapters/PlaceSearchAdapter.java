/*
 * Shows a list of strings as single-line rows, reusing each inflated row through a ViewHolder kept
 * as the view's tag.
 */
package com.zendalia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zendalia.R;
import com.zendalia.textview.CustomTextView;

import java.util.ArrayList;

/**
 * A simple class that inherits from the BaseAdapter class and works
 * like any other adapter
 */
public class PlaceSearchAdapter extends BaseAdapter {
    private Context myContext;
    private LayoutInflater mInflater;
    /**
     * Held as given, not copied, so any later change to the caller's list appears the next time
     * rows are drawn.
     */
    private ArrayList<String> myListInfo;

    /**
     * Public constructor
     *
     * @param myContext     inflation context
     * @param mInfoArraList list to adapt
     */
    public PlaceSearchAdapter(Context myContext, ArrayList<String> mInfoArraList) {
        this.myContext = myContext;
        mInflater = LayoutInflater.from(this.myContext);
        myListInfo = mInfoArraList;
    }

    @Override
    public int getCount() {
        // The list must not be null, since its size is read directly.
        return myListInfo.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the string, so callers read myListInfo themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // With one row layout, any recycled view carries this adapter's ViewHolder, so the cast in
        // getView holds.
        return 1;
    }

    public class ViewHolder {
        private CustomTextView myNameTXT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Inflation and the text lookup happen only for a new row; recycled rows reuse the cached
        // holder.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_inflate_place_search_list_item, parent, false);
            holder = new ViewHolder();
            holder.myNameTXT = convertView.findViewById(R.id.layout_inflate_place_search_list_item_TXT_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The text is set on every call, so a recycled row always shows its current entry.
        holder.myNameTXT.setText(myListInfo.get(position));
        return convertView;
    }
}
