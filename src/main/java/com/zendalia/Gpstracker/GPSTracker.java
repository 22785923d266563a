package com.zendalia.Gpstracker;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.content.ContextCompat;

/**
 * Keeps the device's latest position from the network and GPS providers. Without location
 * permission or a fix, the coordinates are 0.0.
 */
public class GPSTracker implements LocationListener {

    // The minimum distance to change updates, in metres
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;
    // The minimum time between updates, in milliseconds
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60;

    private final Context myContext;
    private LocationManager myLocationManager;
    private Location myLocation;
    private boolean canGetLocation = false;

    public GPSTracker(Context context) {
        this.myContext = context;
        getLocation();
    }

    /**
     * Takes the last known position and listens for updates on each enabled provider; GPS wins
     * over network. Does nothing more without the location permission.
     */
    private void getLocation() {
        myLocationManager = (LocationManager) myContext.getSystemService(Context.LOCATION_SERVICE);
        boolean aPermitted = ContextCompat.checkSelfPermission(myContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(myContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        canGetLocation = false;
        if (myLocationManager == null || !aPermitted) {
            return;
        }
        for (String aProvider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
            if (myLocationManager.isProviderEnabled(aProvider)) {
                canGetLocation = true;
                myLocationManager.requestLocationUpdates(aProvider, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this, Looper.getMainLooper());
                Location aLast = myLocationManager.getLastKnownLocation(aProvider);
                if (aLast != null) {
                    myLocation = aLast;
                }
            }
        }
    }

    /**
     * True when location is permitted and the network or GPS provider is on.
     */
    public boolean canGetLocation() {
        return canGetLocation;
    }

    public boolean isgpsenabled() {
        return myLocationManager != null && myLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Asks again while there is no fix, so a permission granted after creation is picked up.
     */
    public double getLatitude() {
        if (myLocation == null) {
            getLocation();
        }
        return myLocation != null ? myLocation.getLatitude() : 0.0;
    }

    public double getLongitude() {
        if (myLocation == null) {
            getLocation();
        }
        return myLocation != null ? myLocation.getLongitude() : 0.0;
    }

    @Override
    public void onLocationChanged(Location location) {
        myLocation = location;
    }

    // Declared for devices before API 30, where LocationListener has no default bodies.
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
