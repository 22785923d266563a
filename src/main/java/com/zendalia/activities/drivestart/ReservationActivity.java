/*
 * Shows a list of stations near the device. On creation, and only when a connection is available,
 * it takes the device position from GPSTracker and asks the server for stations within 10 km of
 * it. Each returned station is parsed into a NearestStationPojo, and loadMarkerData then fills the
 * ListView with one name-and-address row per station. A successful response also replaces the
 * stored session token.
 */
package com.zendalia.activities.drivestart;

import Utils.ConnectionDetector;
import Utils.HideSoftKeyboard;

import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.zendalia.Gpstracker.GPSTracker;
import com.zendalia.R;
import com.zendalia.adapters.PlaceSearchAdapter;
import com.zendalia.pojo.NearestStationPojo;
import com.zendalia.preference.SharedPreference;
import com.zendalia.reftrofit.APIInterface;
import com.zendalia.reftrofit.ApiClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReservationActivity extends AppCompatActivity {

    private ListView myReservationLV;
    private SharedPreference mySession;
    private ConnectionDetector myConnectionManager;
    private GPSTracker myGpsTracker;
    /**
     * Empty until the first fetch; getNearestData fills both from GPS only while both are still
     * empty, so later fetches reuse the first position.
     */
    private String myLatitudeStr = "";
    private String myLongitudeStr = "";
    /**
     * Results accumulate here: each successful response appends and nothing clears the list, so a
     * second fetch would add rows after the earlier ones.
     */
    private ArrayList<NearestStationPojo> myNearestInfoList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reservation);

        HideSoftKeyboard.setupUI(getWindow().getDecorView(), this);

        classAndWidgetInitiliaze();
    }

    private void classAndWidgetInitiliaze() {

        myNearestInfoList = new ArrayList<>();
        myConnectionManager = new ConnectionDetector(this);
        myGpsTracker = new GPSTracker(this);
        mySession = new SharedPreference(this);

        myReservationLV = findViewById(R.id.activity_reservation_LV_reservation_name);

        // With no connection, nothing is requested and the list stays empty with no message.
        if (myConnectionManager.isConnectingToInternet()) {
            getNearestData();
        }
    }

    private void getNearestData() {

        if (myLatitudeStr.equalsIgnoreCase("") && myLongitudeStr.equalsIgnoreCase("")) {

            myLatitudeStr = String.valueOf(myGpsTracker.getLatitude());
            myLongitudeStr = String.valueOf(myGpsTracker.getLongitude());
        }
        APIInterface apiService =
                ApiClient.getClient().create(APIInterface.class);

        HashMap<String, String> aDeviceDetails = new HashMap<>();
        aDeviceDetails.put("Auth", mySession.getCommonToken());
        aDeviceDetails.put("Device-Info", mySession.getDeviceInfo());

        HashMap<String, String> aFormDetails = new HashMap<>();
        aFormDetails.put("lat", myLatitudeStr);
        aFormDetails.put("lng", myLongitudeStr);
        // The search area: a radius of 10, given in km, around the lat and lng above.
        aFormDetails.put("unit", "km");
        aFormDetails.put("distance", "10");

        Call<ResponseBody> call = apiService.getNearesStation(aDeviceDetails, aFormDetails);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {

                try {
                    if (response != null && response.body() != null) {
                        String aResponse = response.body().string();

                        try {
                            JSONObject aResponseObj = new JSONObject(aResponse);
                            // Only status "1" is handled, and the token is refreshed before any
                            // station is parsed. A missing key in any station throws JSONException
                            // and stops parsing; stations already added stay in the list, but
                            // loadMarkerData is not called, so none are shown.
                            if (aResponseObj.getString("status").equals("1")) {

                                JSONObject aCommonArray = aResponseObj.getJSONObject("commonArr");
                                mySession.putCommonToken(aCommonArray.getString("token"));

                                JSONObject aContentObj=aResponseObj.getJSONObject("content");

                                JSONArray aContentArray = aContentObj.getJSONArray("response");
                                // An empty array skips the loop, yet loadMarkerData still runs and
                                // sets an adapter with no rows.
                                if (aContentArray.length() > 0) {
                                    for (int i = 0; i < aContentArray.length(); i++) {

                                        JSONObject aStationObj = aContentArray.getJSONObject(i);
                                        NearestStationPojo aInfo = new NearestStationPojo();
                                        aInfo.setNearestStationId(aStationObj.getString("station_id"));
                                        aInfo.setNearestName(aStationObj.getString("name"));
                                        aInfo.setNearesStreet(aStationObj.getString("street"));
                                        aInfo.setNearestCity(aStationObj.getString("city"));
                                        aInfo.setNearestZipcode(aStationObj.getString("zipcode"));
                                        aInfo.setNearesAddress(aStationObj.getString("address"));
                                        aInfo.setNearesAvailableCars(aStationObj.getString("available_cars"));
                                        aInfo.setNearestAvailableParkingCount(aStationObj.getString("available_parkings"));

                                        JSONObject aLocationObj = aStationObj.getJSONObject("location");
                                        aInfo.setNearestLatitude(aLocationObj.getString("lat"));
                                        aInfo.setNearestLongitude(aLocationObj.getString("lng"));

                                        myNearestInfoList.add(aInfo);
                                    }
                                }
                                loadMarkerData(myNearestInfoList);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    /**
     * Each row is the name, a comma and the address, e.g. a station named Central at Main St 1
     * gives "Central, Main St 1". Setting a new adapter replaces whatever the list showed before.
     */
    private void loadMarkerData(ArrayList<NearestStationPojo> theNearestInfoList) {
        // One row a station: its name and address.
        ArrayList<String> aStationList = new ArrayList<>();
        for (NearestStationPojo aStation : theNearestInfoList) {
            aStationList.add(aStation.getNearestName() + ", " + aStation.getNearesAddress());
        }
        myReservationLV.setAdapter(new PlaceSearchAdapter(this, aStationList));
    }
}
