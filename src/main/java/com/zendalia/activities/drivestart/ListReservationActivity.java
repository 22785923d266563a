/*
 * Shows stations handed over by the caller and reserves a parking spot on the server. onCreate
 * decodes the stations from the intent and gives them to ListReservationAdapter together with this
 * activity, which implements OnParkingClickListener. onParkingClick posts the rental, station and
 * spot to updateSpotReserve. On a status of "1" it stores the refreshed token and closes the
 * screen; any other status shows the server's message.
 */
package com.zendalia.activities.drivestart;

import Utils.ConnectionDetector;
import Utils.ShowProgress;

import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shown when end rental finds the car away from a station: the stations of "RESERVATION_LIST"
 * with their parking spots. Reserving a spot returns the user to DriveBeginActivity to drive there.
 */
public class ListReservationActivity extends AppCompatActivity implements ReservationRecylerAdapter.OnParkingClickListener {

    /**
     * Supplies the Auth token, device info and rental id sent with the request, and receives the
     * refreshed token.
     */
    private SharedPreference mySession;
    private ConnectionDetector myConnectionManager;
    private ShowProgress myProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_reservation);

        mySession = new SharedPreference(this);
        myConnectionManager = new ConnectionDetector(this);
        myProgress = new ShowProgress();

        // DriveBeginActivity passes the stations as a Gson JSON string.
        ArrayList<StationInfoPojo> aStationInfoList = new Gson().fromJson(getIntent().getStringExtra("RESERVATION_LIST"),
                new TypeToken<ArrayList<StationInfoPojo>>() {
                }.getType());
        ListView aStationLV = findViewById(R.id.activity_list_reservation_LV_station);
        // If the extra is absent, Gson returns null for the null string, and that null list is
        // what the adapter receives.
        aStationLV.setAdapter(new ListReservationAdapter(this, aStationInfoList));
    }

    /**
     * Reserves the tapped spot for the current rental.
     */
    @Override
    public void onParkingClick(ParkingInfoPojo theParking) {
        // The connection check comes before the progress dialog, so an offline tap shows only the
        // alert and leaves no spinner behind.
        if (!myConnectionManager.isConnectingToInternet()) {
            BMHelper.showResponseErrorAlert(this, getResources().getString(R.string.nointernet_text));
            return;
        }
        myProgress.showProgress(this);
        APIInterface apiService = ApiClient.getClient().create(APIInterface.class);

        // Header pair sent with every request in these screens: the stored token as Auth plus the
        // device info.
        HashMap<String, String> aDeviceDetails = new HashMap<>();
        aDeviceDetails.put("Auth", mySession.getCommonToken());
        aDeviceDetails.put("Device-Info", mySession.getDeviceInfo());

        // The rental comes from the session, while the station id is the one stored on the tapped
        // spot itself.
        HashMap<String, String> aFormDetails = new HashMap<>();
        aFormDetails.put("rental_id", mySession.getRentalID());
        aFormDetails.put("station_id", theParking.getPartkingStationID());
        aFormDetails.put("parking_id", theParking.getParkingInfoId());

        apiService.updateSpotReserve(aDeviceDetails, aFormDetails).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Hidden first, so every outcome below, including an empty body or a parse
                // exception, ends the spinner.
                myProgress.hideProgress();
                try {
                    // A null body, as Retrofit gives for a non-2xx reply, shows nothing to the
                    // user.
                    if (response.body() != null) {
                        JSONObject aResponseObj = new JSONObject(response.body().string());
                        if (aResponseObj.getString("status").equals("1")) {
                            // The reply's commonArr token replaces the stored one, which later
                            // requests send as Auth.
                            mySession.putCommonToken(aResponseObj.getJSONObject("commonArr").getString("token"));
                            // Back to the driving screen, which started this one.
                            finish();
                        } else {
                            // Any other status shows the server's long_message and keeps the list
                            // open for another tap.
                            BMHelper.showResponseErrorAlert(ListReservationActivity.this, aResponseObj.getString("long_message"));
                        }
                    }
                } catch (JSONException | IOException e) {
                    // Parse and read errors are only logged, and the screen stays as it was.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A transport failure only hides the spinner; no alert is shown.
                myProgress.hideProgress();
            }
        });
    }
}
