/*
 * Fills the car labels from the vehicle details stored in SharedPreference, shows a gesture-free
 * map marker at the GPSTracker position, and refreshes an elapsed-time label every second.
 * onCreate creates the session and tracker before anything reads them, asks the map fragment for
 * its map, then fills the views and starts a Timer. The Timer's task hands updateTime to the UI
 * thread, and onDestroy cancels the Timer. The map callback arrives later and needs only the
 * tracker.
 */
package com.zendalia.activities.exteriorinspection;

import Utils.HideSoftKeyboard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.zendalia.Gpstracker.GPSTracker;
import com.zendalia.R;
import com.zendalia.RentalInspectionActivity;
import com.zendalia.pojo.VehicleDetailPojo;
import com.zendalia.preference.SharedPreference;
import com.zendalia.textview.BoldCustomTextView;
import com.zendalia.textview.CustomButton;
import com.zendalia.textview.CustomTextView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Shows the rented car, its departure point and the time elapsed since the stored start time, so
 * the user can find it. Confirm opens the pre-rental inspection.
 */
public class LocateCarActivity extends AppCompatActivity implements OnMapReadyCallback, View.OnClickListener {

    private SharedPreference mySession;
    /**
     * Read only in onMapReady, so it has to be set before getMapAsync can call back.
     */
    private GPSTracker myGPSTracker;
    private CustomButton myConfirmBTN;
    private CustomTextView myYearTXT, myPlateTXT, myContentTXT, myChargePointTXT;
    private BoldCustomTextView myMinsTXT;
    /**
     * Created in classAndWidgetInitiliaze and cancelled in onDestroy.
     */
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locate_car);
        HideSoftKeyboard.setupUI(getWindow().getDecorView(), this);
        myGPSTracker = new GPSTracker(LocateCarActivity.this);
        // Must come before classAndWidgetInitiliaze, which reads the vehicle details and, through
        // updateTime, the start time from this session.
        mySession = new SharedPreference(this);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.dialog_locate_car_map);
        mapFragment.getMapAsync(this);
        classAndWidgetInitiliaze();
    }

    private void classAndWidgetInitiliaze() {
        myConfirmBTN = findViewById(R.id.activity_locate_car_BTN_confirm);
        myYearTXT = findViewById(R.id.activity_locate_car_TXT_year);
        myPlateTXT = findViewById(R.id.activity_locate_car_TXT_plate);
        myContentTXT = findViewById(R.id.activity_locate_car_TXT_content);
        myChargePointTXT = findViewById(R.id.activity_locate_car_TXT_chargepoint);
        myMinsTXT = findViewById(R.id.activity_locate_car_TXT_mins);
        myConfirmBTN.setOnClickListener(this);

        VehicleDetailPojo aPojo = mySession.getVehicleDetails();
        myYearTXT.setText(aPojo.getVehicleYear());
        myPlateTXT.setText(aPojo.getVehicleLicensePlate());
        myContentTXT.setText(aPojo.getStationName());
        myChargePointTXT.setText(getResources().getString(R.string.txt_locate_departure) + " " + aPojo.getParkingName());

        // Updated every second on the UI thread.
        timer = new Timer();
        // The first run is one second after scheduling, so for that second the label keeps its
        // layout text.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateTime();
                    }
                });
            }
        }, 1000, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this, the Timer thread keeps queuing updateTime for a destroyed screen.
        timer.cancel();
    }

    /**
     * Shows the elapsed time as ReserveLocateCarActivity does: minutes, then hours and minutes
     * after 60 minutes, then days after 24 hours. An empty start time leaves the label as it is.
     */
    private void updateTime() {
        // The stored start time must be an epoch-millisecond number string; anything unparsable
        // ends in the catch, and the label keeps its last text.
        try {
            long millis = System.currentTimeMillis() - Long.parseLong(mySession.getCurrentStartTime());
            // Both values are truncated divisions of the same span: 90 minutes gives minute 90 and
            // hour 1.
            long minute = millis / (1000 * 60);
            long hour = millis / (1000 * 60 * 60);
            // The comparisons are strict. At exactly 24 hours, hour is 24, so the next branch
            // shows "24 Hours 0 Mins"; at 25 hours the day count is 1, shown as "1 days".
            if (hour > 24) {
                myMinsTXT.setText(millis / (1000 * 60 * 60 * 24) + " days");
            } else if (minute > 60) {
                myMinsTXT.setText(hour + " Hours " + (minute % 60) + " Mins");
            } else {
                myMinsTXT.setText(minute + " Mins");
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // A fixed preview centred on the device.
        googleMap.getUiSettings().setAllGesturesEnabled(false);
        // The position is read once here, so the camera and marker do not follow later movement.
        LatLng aLatLng = new LatLng(myGPSTracker.getLatitude(), myGPSTracker.getLongitude());
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(aLatLng).zoom(13.5f).build()));
        googleMap.addMarker(new MarkerOptions().position(aLatLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_circle)));
    }

    /**
     * Confirm means the car is found: the pre-rental inspection starts, and this screen closes, so
     * the inspection's back reopens it as the last screen.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.activity_locate_car_BTN_confirm) {
            startActivity(new Intent(LocateCarActivity.this, RentalInspectionActivity.class));
            finish();
        }
    }
}
