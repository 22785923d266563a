package com.zendalia.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zendalia.R;
import com.zendalia.pojo.ParkingInfoPojo;
import com.zendalia.textview.CustomTextView;

import java.util.ArrayList;

/**
 * The parking spots of one station, side by side: each shows its name, its status and its light
 * in the colour the server gives (a colour name such as "green" or "#RRGGBB").
 */
public class ReservationRecylerAdapter extends RecyclerView.Adapter<ReservationRecylerAdapter.MyViewHolder> {

    private ArrayList<ParkingInfoPojo> myParkingInfoList;
    private Context myContext;

    public ReservationRecylerAdapter(Context context, ArrayList<ParkingInfoPojo> parkingInfoList) {
        this.myContext = context;
        this.myParkingInfoList = parkingInfoList;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(myContext).inflate(R.layout.layout_inflate_parking_list_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        ParkingInfoPojo aParking = myParkingInfoList.get(position);
        holder.myNameTXT.setText(aParking.getParkingInfoName());
        holder.myStatusTXT.setText(aParking.getParkingInfoStatus());
        // Color.parseColor throws on a value it does not know.
        holder.myLightIMG.setBackgroundColor(Color.parseColor(aParking.getParkingLightColor()));
        // The screen showing the list reserves the tapped spot.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myContext instanceof OnParkingClickListener) {
                    ((OnParkingClickListener) myContext).onParkingClick(aParking);
                }
            }
        });
    }

    /**
     * Implemented by the screen whose context the adapter gets.
     */
    public interface OnParkingClickListener {
        void onParkingClick(ParkingInfoPojo theParking);
    }

    @Override
    public int getItemCount() {
        return myParkingInfoList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private CustomTextView myNameTXT;
        private CustomTextView myStatusTXT;
        private ImageView myLightIMG;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            myNameTXT = itemView.findViewById(R.id.layout_inflate_parking_list_item_TXT_name);
            myStatusTXT = itemView.findViewById(R.id.layout_inflate_parking_list_item_TXT_status);
            myLightIMG = itemView.findViewById(R.id.layout_inflate_parking_list_item_IMG_light);
        }
    }
}
