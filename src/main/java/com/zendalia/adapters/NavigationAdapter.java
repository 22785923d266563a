/*
 * Fills a navigation list with one row per label, pairing each label with the drawable resource id
 * at the same index in a parallel icon array. Each row is inflated once and its child views are
 * cached in a ViewHolder stored as the row's tag, so a recycled row only has its text and icon
 * rebound.
 */
package com.zendalia.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import com.zendalia.R;
import com.zendalia.textview.CustomTextView;

public class NavigationAdapter extends BaseAdapter {

    private FragmentActivity myContext;
    /**
     * Drawable resource ids indexed in parallel with myNavigationItems; getView reads the same
     * index from both arrays, so this array must have at least as many entries as there are
     * labels.
     */
    private int[] myIconItems;
    private String[] myNavigationItems;
    private LayoutInflater myInflater;

    public NavigationAdapter(FragmentActivity myContext, int[] myIconItems, String[] myStrArrNavigationItems) {
        this.myContext = myContext;
        this.myIconItems = myIconItems;
        this.myNavigationItems = myStrArrNavigationItems;
        myInflater = LayoutInflater.from(myContext);
    }

    @Override
    public int getCount() {
        // Only the label array sets the row count, so a shorter icon array does not fail here but
        // throws ArrayIndexOutOfBoundsException when the first row without an icon is drawn.
        return myNavigationItems.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the label, so callers must index the arrays themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated only when there is no view to recycle; its child lookups are done
        // once and kept in the tag, so later calls with a recycled view skip findViewById.
        if (convertView == null) {
            convertView = myInflater.inflate(R.layout.layout_inflate_navigation_list_item, parent, false);
            holder = new ViewHolder();
            holder.myNameTXT = (CustomTextView) convertView.findViewById(R.id.layout_inflate_navigation_list_item_TXT_title);
            holder.myIcons = (ImageView) convertView.findViewById(R.id.layout_inflate_navigation_list_item_IMG_icons);
            holder.myBookingLAY = (LinearLayout) convertView.findViewById(R.id.layout_inflate_navigation_list_item_LAY_booking);
            holder.myMainLAY = (RelativeLayout) convertView.findViewById(R.id.layout_inflate_navigation_list_item_LAY_main);
            holder.myRentalLAY = (LinearLayout) convertView.findViewById(R.id.layout_inflate_navigation_list_item_LAY_rental);
            holder.myReservationLAY = (LinearLayout) convertView.findViewById(R.id.activity_navigationdrawer_LAY_reservation);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (position == 1) {
            holder.myBookingLAY.setVisibility(View.GONE);
        } else {
            holder.myBookingLAY.setVisibility(View.GONE);
        }
        // Text and icon are both set on every call, so a recycled row never keeps the previous
        // row's label or icon.
        holder.myNameTXT.setText(myNavigationItems[position]);
        holder.myIcons.setImageResource(myIconItems[position]);
        return convertView;
    }

    /**
     * Child views found once per inflated row and reused for every later position bound to that
     * row.
     */
    class ViewHolder {
        private CustomTextView myNameTXT;
        private ImageView myIcons;
        private LinearLayout myRentalLAY, myBookingLAY, myReservationLAY;
        private RelativeLayout myMainLAY;
    }
}
