/*
 * Fills a ListView with one row per station, showing its name, a stored distance string and a
 * horizontal RecyclerView of that station's parking entries served by ReservationRecylerAdapter.
 * Row views are recycled through a ViewHolder kept in the view's tag. The class also holds
 * great-circle helpers that turn two latitude and longitude pairs into a distance with the
 * spherical law of cosines.
 */
package com.zendalia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zendalia.Gpstracker.GPSTracker;
import com.zendalia.R;
import com.zendalia.pojo.StationInfoPojo;
import com.zendalia.textview.BoldCustomTextView;
import com.zendalia.textview.CustomTextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ListReservationAdapter extends BaseAdapter {
    private ArrayList<StationInfoPojo> myStationInfoList;
    private LayoutInflater mInflater;
    private Context myContext;
    /**
     * Built once in the constructor and shared by every row.
     */
    private GPSTracker myGPSTracker;

    public ListReservationAdapter(Context context, ArrayList<StationInfoPojo> myStationInfoList) {
        this.myStationInfoList = myStationInfoList;
        this.myContext = context;
        this.mInflater = LayoutInflater.from(context);
        myGPSTracker = new GPSTracker(myContext);
    }


    @Override
    public int getCount() {
        return myStationInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // Only a new row is inflated and searched for its child views; a recycled row reuses the
        // holder stored in its tag.
        if (view == null) {
            view = mInflater.inflate(R.layout.layout_inflate_reservation_list_item, parent, false);
            holder = new ViewHolder();
            holder.myNameTXT = view.findViewById(R.id.layout_inflate_reservation_list_item_TXT_stationname);
            holder.myParkingRCYLV = view.findViewById(R.id.layout_inflate_reservation_list_item_RCYLV_parking);
            holder.myDistanceTXT = view.findViewById(R.id.layout_inflate_reservation_list_item_TXT_distance);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        DecimalFormat f = new DecimalFormat("0.0");
        f.setMaximumFractionDigits(1);
        // Each bind installs a fresh layout manager and adapter, so a recycled row shows this
        // station's parking list and not the one it held before.
        holder.myParkingRCYLV.setLayoutManager(new LinearLayoutManager(myContext, RecyclerView.HORIZONTAL, false));
        holder.myParkingRCYLV.setHasFixedSize(true);
        holder.myParkingRCYLV.setItemAnimator(new DefaultItemAnimator());
        ReservationRecylerAdapter mAdapter = new ReservationRecylerAdapter(myContext, myStationInfoList.get(position).getParkinginfo());
        holder.myParkingRCYLV.setAdapter(mAdapter);
        String distance = String.valueOf(mileDistance(myGPSTracker.getLatitude(), myGPSTracker.getLongitude(), Double.parseDouble(myStationInfoList.get(position).getStationInfoLatitude()), Double.parseDouble(myStationInfoList.get(position).getStationInfoLongitude())));
        holder.myNameTXT.setText(myStationInfoList.get(position).getStationInfoName());
        // The distance text is taken straight from the station's stored value.
        holder.myDistanceTXT.setText(myStationInfoList.get(position).getStationDistance());
        return view;
    }

    /**
     * The central angle in degrees is multiplied by 60 nautical miles per degree and 1.1515
     * statute miles per nautical mile. For example, two equator points one degree of longitude
     * apart give cos(1°), acos turns that back into 1°, and 1 × 60 × 1.1515 = 69.09 miles.
     */
    private double mileDistance(double lat1, double lon1, double lat2, double lon2) {
        int nuttial_miles = 60;
        double mile_per_nuttial = 1.1515;
        double theta = lon1 - lon2;
        double dist = Math.sin(degreesToRadians(lat1)) * Math.sin(degreesToRadians(lat2)) + Math.cos(degreesToRadians(lat1))
                * Math.cos(degreesToRadians(lat2)) * Math.cos(degreesToRadians(theta));
        // Math.acos only accepts values from -1 to 1 and returns NaN outside that range.
        dist = radiansToDegrees(Math.acos(dist)) * nuttial_miles * mile_per_nuttial;
        return dist;
    }

    private static double distance(double lat1, double lon1, double lat2, double lon2, String unit) {
        if ((lat1 == lat2) && (lon1 == lon2)) {
            return 0;
        } else {
            double theta = lon1 - lon2;
            double dist = Math.sin(Math.toRadians(lat1)) * Math.sin(Math.toRadians(lat2)) + Math.cos(Math.toRadians(lat1))
                    * Math.cos(Math.toRadians(lat2)) * Math.cos(Math.toRadians(theta));
            dist = Math.acos(dist);
            dist = Math.toDegrees(dist);
            dist = dist * 60 * 1.1515;
            if (unit.equals("K")) {
                dist = dist * 1.609344;
            } else if (unit.equals("N")) {
                dist = dist * 0.8684;
            }
            return dist;
        }
    }


    /**
     * Convert degree to radians
     **/
    private double degreesToRadians(double value) {
        return value * Math.PI / 180.0;
    }

    /**
     * The inverse of degreesToRadians(): π becomes 180.
     */
    private double radiansToDegrees(double value) {
        return value * 180.00 / Math.PI;
    }


    // Constants

    public static final double AVERAGE_RADIUS_OF_EARTH_KM = 6371;


    /**
     * Caches a row's three child views so getView does not repeat findViewById for recycled rows.
     */
    class ViewHolder {
        private BoldCustomTextView myNameTXT;
        private CustomTextView myDistanceTXT;
        private RecyclerView myParkingRCYLV;
    }
}
