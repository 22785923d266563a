package com.zendalia.Gpstracker;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;

/**
 * Turns coordinates into an address with android.location.Geocoder. The lookup may go to the
 * network, so it runs on its own thread; the answer comes back on the main thread.
 */
public class GeocoderHelper {

    /**
     * onComplete gets the first address line of the nearest match. onError gets the reason when
     * the lookup fails or finds nothing.
     */
    public void fetchCityName(final Context context, final double latitude, final double longitude, final CallBack callBack) {
        final Handler aMainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String aAddress = null;
                String aError = "No address found";
                try {
                    Geocoder aGeocoder = new Geocoder(context, Locale.getDefault());
                    List<Address> aAddresses = aGeocoder.getFromLocation(latitude, longitude, 1);
                    if (aAddresses != null && !aAddresses.isEmpty()) {
                        aAddress = aAddresses.get(0).getAddressLine(0);
                    }
                } catch (Exception e) {
                    aError = String.valueOf(e.getMessage());
                }
                final String aResult = aAddress;
                final String aErrorMsg = aError;
                aMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (aResult != null) {
                            callBack.onComplete(aResult);
                        } else {
                            callBack.onError(aErrorMsg);
                        }
                    }
                });
            }
        }).start();
    }
}
