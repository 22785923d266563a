/*
 * Shows a list of strings one per row, each in a CustomTextView, and recycles row views through a
 * ViewHolder kept in the tag.
 */
package com.zendalia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.zendalia.R;
import com.zendalia.textview.CustomTextView;

import java.util.ArrayList;

public class MonthAdapter extends BaseAdapter {
    private ArrayList<String> myList;
    private Context myContext;

    public MonthAdapter(Context context, ArrayList<String> list) {
        this.myContext = context;
        this.myList = list;
    }

    @Override
    public int getCount() {
        return myList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the row's string rather than its index.
        return myList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // Only a new row is inflated and searched for its views; a recycled row reuses the holder
        // from its tag.
        if (view == null) {
            view = LayoutInflater.from(myContext).inflate(R.layout.month_year_items, viewGroup, false);
            holder = new ViewHolder();
            holder.aLabelLAY = (LinearLayout) view.findViewById(R.id.layout_inflate_month_year_LAY);
            holder.aLabelTXT = (CustomTextView) view.findViewById(R.id.layout_inflate_month_year_TXT);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.aLabelTXT.setText(myList.get(position));
        return view;
    }

    /**
     * Returns the adapter's own list instance, not a copy.
     */
    public ArrayList<String> getArrayList() {
        return myList;
    }

    class ViewHolder {
        CustomTextView aLabelTXT;
        LinearLayout aLabelLAY;
    }

}
