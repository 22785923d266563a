/*
 * Fetches the stations around the device's GPS position from getNearesStation. It builds one
 * StationInfoPojo per station, each holding its own ParkingInfoPojo list, and shows them through
 * ListReservationAdapter. onCreate creates the list and helpers before getNearestData runs,
 * because the callback adds to myStationInfoList and reads mySession. A spot tap in onParkingClick
 * calls parkingReserve. On success it stores the new token, sets the reservation flag and finishes
 * with the reserved station and spot names as its result.
 */
package com.zendalia.activities.drivestart;

import Utils.ConnectionDetector;
import Utils.ShowProgress;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.zendalia.Gpstracker.GPSTracker;
import com.zendalia.R;
import com.zendalia.adapters.ListReservationAdapter;
import com.zendalia.adapters.ReservationRecylerAdapter;
import com.zendalia.commonvalues.BMHelper;
import com.zendalia.pojo.ParkingInfoPojo;
import com.zendalia.pojo.StationInfoPojo;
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

/**
 * Lists the stations near the car with their parking spots. Tapping a spot reserves it for the
 * rental and returns RESULT_OK with the reserved station and spot to DriveBeginActivity.
 */
public class ParkingReservationActivity extends AppCompatActivity implements ReservationRecylerAdapter.OnParkingClickListener {

    private ListView myStationLV;
    private SharedPreference mySession;
    private ConnectionDetector myConnectionManager;
    private GPSTracker myGpsTracker;
    private ShowProgress myProgress;
    /**
     * Filled only by the station reply callback, then given to the adapter once parsing ends.
     */
    private ArrayList<StationInfoPojo> myStationInfoList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parking_reservation);

        // Created before the request starts, so the callback always has a list to add to.
        myStationInfoList = new ArrayList<>();
        myConnectionManager = new ConnectionDetector(this);
        // Supplies the lat and lng sent with the station search.
        myGpsTracker = new GPSTracker(this);
        mySession = new SharedPreference(this);
        myProgress = new ShowProgress();
        myStationLV = findViewById(R.id.activity_parking_reservation_LV_station);

        // Without a connection only the alert is shown; no request is made and the list view gets
        // no adapter.
        if (myConnectionManager.isConnectingToInternet()) {
            getNearestData();
        } else {
            BMHelper.showResponseErrorAlert(this, getResources().getString(R.string.nointernet_text));
        }
    }

    /**
     * Posts the current position with unit "km" and distance "10", then parses content.response
     * into stations and their spots.
     */
    private void getNearestData() {
        myProgress.showProgress(this);
        APIInterface apiService = ApiClient.getClient().create(APIInterface.class);

        HashMap<String, String> aDeviceDetails = new HashMap<>();
        aDeviceDetails.put("Auth", mySession.getCommonToken());
        aDeviceDetails.put("Device-Info", mySession.getDeviceInfo());

        HashMap<String, String> aFormDetails = new HashMap<>();
        // Coordinates are sent as their String.valueOf text; for example, 12.5 becomes "12.5".
        aFormDetails.put("lat", String.valueOf(myGpsTracker.getLatitude()));
        aFormDetails.put("lng", String.valueOf(myGpsTracker.getLongitude()));
        aFormDetails.put("unit", "km");
        aFormDetails.put("distance", "10");

        apiService.getNearesStation(aDeviceDetails, aFormDetails).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Hidden before any parsing, so an empty body or an exception still ends the
                // spinner.
                myProgress.hideProgress();
                try {
                    // A null body, as for a non-2xx reply, leaves the screen empty without an
                    // alert.
                    if (response.body() != null) {
                        JSONObject aResponseObj = new JSONObject(response.body().string());
                        if (aResponseObj.getString("status").equals("1")) {
                            // The refreshed commonArr token replaces the stored one used as Auth
                            // by later calls.
                            mySession.putCommonToken(aResponseObj.getJSONObject("commonArr").getString("token"));

                            // Each element of content.response is one station, and each element of
                            // its parkings array becomes one spot.
                            JSONArray aContentArray = aResponseObj.getJSONObject("content").getJSONArray("response");
                            for (int i = 0; i < aContentArray.length(); i++) {
                                JSONObject aStationObj = aContentArray.getJSONObject(i);
                                StationInfoPojo aStation = new StationInfoPojo();
                                // getString throws if a key is missing, which ends the loop early.
                                // Stations added so far stay in the list, but the adapter below is
                                // never set.
                                aStation.setStationInfoId(aStationObj.getString("station_id"));
                                aStation.setStationInfoName(aStationObj.getString("name"));
                                aStation.setStationInfoAddress(aStationObj.getString("address"));
                                aStation.setStationDistance(aStationObj.getString("distance"));
                                aStation.setStationInfoLatitude(aStationObj.getJSONObject("location").getString("lat"));
                                // The coordinates come from the nested location object and are
                                // kept as strings.
                                aStation.setStationInfoLongitude(aStationObj.getJSONObject("location").getString("lng"));

                                // A new list for each station keeps each station's spots separate.
                                ArrayList<ParkingInfoPojo> aParkingList = new ArrayList<>();
                                JSONArray aParkingArray = aStationObj.getJSONArray("parkings");
                                for (int j = 0; j < aParkingArray.length(); j++) {
                                    JSONObject aParkingObj = aParkingArray.getJSONObject(j);
                                    ParkingInfoPojo aParking = new ParkingInfoPojo();
                                    aParking.setParkingInfoId(aParkingObj.getString("parking_id"));
                                    aParking.setPartkingStationID(aParkingObj.getString("station_id"));
                                    // The spot's station name is copied from the enclosing
                                    // station, not from the parking object.
                                    aParking.setParkingStationName(aStationObj.getString("name"));
                                    aParking.setParkingInfoName(aParkingObj.getString("name"));
                                    // Order, status and light colour are stored as the server's
                                    // strings, without conversion.
                                    aParking.setParkingStatusOrder(aParkingObj.getString("order"));
                                    aParking.setParkingInfoStatus(aParkingObj.getString("parking_status"));
                                    aParking.setParkingLightColor(aParkingObj.getString("light_color"));
                                    aParkingList.add(aParking);
                                }
                                aStation.setParkinginfo(aParkingList);
                                myStationInfoList.add(aStation);
                            }
                            // The adapter is set once, after every station has been parsed; an
                            // empty response array gives an empty list.
                            myStationLV.setAdapter(new ListReservationAdapter(ParkingReservationActivity.this, myStationInfoList));
                        } else {
                            // Any other status shows the server's long_message.
                            BMHelper.showResponseErrorAlert(ParkingReservationActivity.this, aResponseObj.getString("long_message"));
                        }
                    }
                } catch (JSONException | IOException e) {
                    // Parse and read errors are only logged.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A transport failure only hides the spinner.
                myProgress.hideProgress();
            }
        });
    }

    /**
     * Reserves the tapped spot for the current rental.
     */
    @Override
    public void onParkingClick(ParkingInfoPojo theParking) {
        // Checked before the spinner, so an offline tap shows only the alert.
        if (!myConnectionManager.isConnectingToInternet()) {
            BMHelper.showResponseErrorAlert(this, getResources().getString(R.string.nointernet_text));
            return;
        }
        myProgress.showProgress(this);
        APIInterface apiService = ApiClient.getClient().create(APIInterface.class);

        HashMap<String, String> aDeviceDetails = new HashMap<>();
        aDeviceDetails.put("Auth", mySession.getCommonToken());
        aDeviceDetails.put("Device-Info", mySession.getDeviceInfo());

        HashMap<String, String> aFormDetails = new HashMap<>();
        // The rental comes from the session; the station id is taken from the tapped spot, not
        // from its station row.
        aFormDetails.put("rental_id", mySession.getRentalID());
        aFormDetails.put("station_id", theParking.getPartkingStationID());
        aFormDetails.put("parking_id", theParking.getParkingInfoId());

        // This uses parkingReserve, while ListReservationActivity reserves through
        // updateSpotReserve.
        apiService.parkingReserve(aDeviceDetails, aFormDetails).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                myProgress.hideProgress();
                try {
                    if (response.body() != null) {
                        JSONObject aResponseObj = new JSONObject(response.body().string());
                        if (aResponseObj.getString("status").equals("1")) {
                            // Stores the new token before the flag and the result, as on every
                            // success in these screens.
                            mySession.putCommonToken(aResponseObj.getJSONObject("commonArr").getString("token"));
                            // Read by DriveBeginActivity, which then keeps end rental disabled.
                            mySession.putParkingReservationtatus(true);

                            // content.response carries the reserved station and parking as
                            // strings, which are copied into the result extras "station" and
                            // "parking".
                            JSONObject aReserved = aResponseObj.getJSONObject("content").getJSONObject("response");
                            Intent aData = new Intent();
                            aData.putExtra("station", aReserved.getString("station"));
                            aData.putExtra("parking", aReserved.getString("parking"));
                            // setResult runs before finish so that the caller receives RESULT_OK
                            // with these extras.
                            setResult(RESULT_OK, aData);
                            finish();
                        } else {
                            // Any other status shows long_message and keeps the list open for
                            // another tap.
                            BMHelper.showResponseErrorAlert(ParkingReservationActivity.this, aResponseObj.getString("long_message"));
                        }
                    }
                } catch (JSONException | IOException e) {
                    // Errors are only logged; no result is set, so the screen stays open.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A transport failure hides the spinner and sets no result.
                myProgress.hideProgress();
            }
        });
    }
}
