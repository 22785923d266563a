/*
 * Shows a reserved car on a map that cannot be panned or zoomed, with a counter of the time
 * elapsed since the rental started, and lets the user either cancel the reservation or turn it
 * into a rental by picking a plan. onCreate builds the map and widgets and starts a one-second
 * timer that reads the rental start time from the shared session. Each button calls a server
 * endpoint through Retrofit, sending the session token, device info and rental id. Each successful
 * reply carries a new token that is written back to the session, so each later request depends on
 * the earlier one having stored it. Confirm first fetches plans into myPlanInfoList and opens a
 * bottom sheet where a plan is picked into myPlanIdStr; the sheet's confirm sends that id, then
 * opens LocateCarActivity. Cancel clears the stored start time and closes the screen.
 */
package com.zendalia.activities.reserveflow;

import Utils.ConnectionDetector;
import Utils.HideSoftKeyboard;
import Utils.ShowProgress;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.arthurivanets.bottomsheets.BaseBottomSheet;
import com.arthurivanets.bottomsheets.config.BaseConfig;
import com.arthurivanets.bottomsheets.config.Config;
import com.zendalia.Gpstracker.GPSTracker;
import com.zendalia.R;
import com.zendalia.activities.exteriorinspection.LocateCarActivity;
import com.zendalia.commonvalues.BMHelper;
import com.zendalia.pojo.PlanPojo;
import com.zendalia.pojo.VehicleDetailPojo;
import com.zendalia.preference.SharedPreference;
import com.zendalia.reftrofit.APIInterface;
import com.zendalia.reftrofit.ApiClient;
import com.zendalia.textview.BoldCustomTextView;
import com.zendalia.textview.CustomButton;
import com.zendalia.textview.CustomTextView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReserveLocateCarActivity extends AppCompatActivity implements OnMapReadyCallback, View.OnClickListener {

    //Widgets declaration
    private ShowProgress myProgress;
    /**
     * Session store that supplies the vehicle details, rental id, start time, device info and
     * token; each request method reads the token from it and writes the refreshed one back on
     * success.
     */
    private SharedPreference mySession;
    /**
     * Assigned only in onMapReady, which runs some time after getMapAsync, so it is still null
     * while onCreate is running.
     */
    private GoogleMap myGoogleMap;
    /**
     * Created in initializeMap and checked by onClick before either button sends a request.
     */
    private ConnectionDetector myConnectionManager = null;
    /**
     * Gives both the camera target and the marker position in onMapReady.
     */
    private GPSTracker myGPSTracker;
    private CustomButton myConfirmBTN, myCancelBTN;
    private CustomTextView myYearTXT, myPlateTXT, myContentTXT, myChargePointTXT;
    private BoldCustomTextView myMinsTXT;
    private TextView myVersionName;

    /**
     * The one timer that drives updateTime; startTimer creates it only while it is null, and
     * onDestroy cancels it.
     */
    private Timer timer;
    /**
     * Holds the text of the term row being built; after a plan's rows are drawn it holds only that
     * plan's last term.
     */
    private String myContentStr = "";
    /**
     * Id of the plan highlighted in the sheet. It is set to the first plan's id when the sheet is
     * built, replaced by each option's click, and sent as plan_id by convertRentData; with no
     * plans it keeps whatever it held before.
     */
    private String myPlanIdStr = "";

    //Pojo class
    private ArrayList<PlanPojo> myPlanInfoList = new ArrayList<>();

    /**
     * Kept as a field so the sheet's own confirm button can dismiss it before the convert request
     * starts.
     */
    private SimpleRentalBottomSheet myRentalBottomSheet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locate_car);
        HideSoftKeyboard.setupUI(getWindow().getDecorView(), this);
        // Creates the GPS tracker, connection detector and session before the widgets are wired,
        // so onClick and the later onMapReady find them already set.
        initializeMap();
        classAndWidgetInitiliaze();

    }

    /**
     * Asks the map fragment for its GoogleMap; the map arrives later through onMapReady. Any
     * exception here, such as a fragment missing from the layout, is printed and swallowed, and
     * the screen then has no map.
     */
    private void initializeMap() {
        try {
            myGPSTracker = new GPSTracker(ReserveLocateCarActivity.this);
            myConnectionManager = new ConnectionDetector(ReserveLocateCarActivity.this);
            mySession = new SharedPreference(this);

            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.dialog_locate_car_map);
            mapFragment.getMapAsync(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void classAndWidgetInitiliaze() {
        myProgress = new ShowProgress();
        mySession = new SharedPreference(this);

        myConfirmBTN = findViewById(R.id.activity_locate_car_BTN_confirm);
        myYearTXT = findViewById(R.id.activity_locate_car_TXT_year);
        myPlateTXT = findViewById(R.id.activity_locate_car_TXT_plate);
        myContentTXT = findViewById(R.id.activity_locate_car_TXT_content);
        myChargePointTXT = findViewById(R.id.activity_locate_car_TXT_chargepoint);
        myMinsTXT = findViewById(R.id.activity_locate_car_TXT_mins);
        myCancelBTN = findViewById(R.id.activity_locate_car_BTN_cancel);
        myVersionName = findViewById(R.id.activity_navigationdrawer_TXT_version_name);

        String versionName = String.format(getString(R.string.txt_version_name), "2.0");
        myVersionName.setText(versionName);

        myCancelBTN.setVisibility(View.VISIBLE);
        // The confirm button is relabelled as the start-rental action; it and the cancel button,
        // now made visible, both go to onClick.
        myConfirmBTN.setText(getResources().getString(R.string.txt_start_rental_btn));
        myConfirmBTN.setOnClickListener(this);
        myCancelBTN.setOnClickListener(this);

        // Vehicle details come from the session, not from a request. The departure label joins a
        // localized prefix, one space and the parking name.
        VehicleDetailPojo aPojo = mySession.getVehicleDetails();

        myYearTXT.setText(aPojo.getVehicleYear());
        myPlateTXT.setText(aPojo.getVehicleLicensePlate());
        myContentTXT.setText(aPojo.getStationName());
        myChargePointTXT.setText(getResources().getString(R.string.txt_locate_departure)+" "+aPojo.getParkingName());

        /*Timer*/
        startTimer();
    }

    /**
     * Schedules updateTime after a 1000 ms delay and then every 1000 ms. A TimerTask runs on the
     * timer's own background thread, so each tick moves to the UI thread through runOnUiThread,
     * because views may only be changed there. The null check stops a second call from starting a
     * second timer.
     */
    private void startTimer() {
        if (timer == null) {
            timer = new Timer();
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
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer's thread would otherwise keep ticking, and keep this screen, after it closes.
        timer.cancel();
    }

    /**
     * Elapsed time is the current wall-clock time minus the start time that the session stores as
     * a millisecond string. Each unit is a truncated division of the same total, so in the hours
     * form the minutes are taken modulo 60. For example, 5,400,000 ms gives minute 90 and hour 1,
     * which shows "1 Hours 30 Mins". 2,700,000 ms gives "45 Mins". 259,200,000 ms gives hour 72,
     * which is above 24, so it shows "3 days".
     */
    private void updateTime() {

        try {
            long rental_start_time;
            // If the stored value is not a valid number, as after submitCancelData clears it,
            // parseLong throws NumberFormatException. The catch skips that tick, and the label
            // keeps its last text.
            rental_start_time = Long.parseLong(mySession.getCurrentStartTime());

            long millis = System.currentTimeMillis() - rental_start_time;
            long second = (millis / 1000);
            long minute = (millis / (1000 * 60));
            long hour = (millis / (1000 * 60 * 60));
            long day = (millis / (1000 * 60 * 60 * 24));

            // The branches are checked from the largest unit down: days once the hours exceed 24,
            // hours with minutes once the minutes exceed 60, otherwise minutes only.
            if (hour > 24) {
                myMinsTXT.setText(day + " days");
            } else if (minute > 60) {
                myMinsTXT.setText(hour + " Hours " + (minute % 60) + " Mins");
            } else {
                myMinsTXT.setText(minute + " Mins");
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

    }

    /**
     * All gestures are turned off, so the view stays fixed on the tracker's position at zoom 13.5.
     * The circle marker is placed at the same coordinates, which are read again from the tracker.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        myGoogleMap = googleMap;
        final UiSettings mapUISettings = myGoogleMap.getUiSettings();
        mapUISettings.setAllGesturesEnabled(false);
        CameraPosition cameraPosition = new CameraPosition.Builder().target(
                new LatLng(myGPSTracker.getLatitude(), myGPSTracker.getLongitude())
        ) // Sets the center of the map to location user
                .zoom(13.5f) // Sets the zoom
                .build(); // Creates a CameraPosition from the builder
        myGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

        myGoogleMap.addMarker(new MarkerOptions().position(new LatLng(myGPSTracker.getLatitude(), myGPSTracker.getLongitude())).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_circle)));
    }

    @Override
    public void onClick(View v) {
        // Both buttons check connectivity first; without it no request is sent, and only the
        // nointernet_text alert is shown.
        switch (v.getId()) {
            case R.id.activity_locate_car_BTN_confirm:
                if (myConnectionManager.isConnectingToInternet()) {
                    getPlansData();
                } else {
                    BMHelper.showResponseErrorAlert(ReserveLocateCarActivity.this, getResources().getString(R.string.nointernet_text));
                }
                break;
            case R.id.activity_locate_car_BTN_cancel:
                if (myConnectionManager.isConnectingToInternet()) {
                    submitCancelData();
                } else {
                    BMHelper.showResponseErrorAlert(ReserveLocateCarActivity.this, getResources().getString(R.string.nointernet_text));
                }
                break;
        }
    }

    /**
     * Cancels the reservation named by the session's rental id. The progress dialog is shown
     * before the call and hidden first in both callbacks, so it closes whether or not the reply
     * parses.
     */
    private void submitCancelData() {
        myProgress.showProgress(this);
        APIInterface apiService = ApiClient.getClient().create(APIInterface.class);

        HashMap<String, String> headers = new HashMap<>();
        headers.put("Auth", mySession.getCommonToken());
        headers.put("Device-Info", mySession.getDeviceInfo());

        HashMap<String, String> params = new HashMap<>();
        params.put("rental_id", mySession.getRentalID());
        Call<ResponseBody> call = apiService.submitReserveCancelData(headers, params);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    myProgress.hideProgress();
                    // Retrofit's body() is null for unsuccessful HTTP responses, so such replies
                    // only close the progress dialog and show no message. JSON or read errors are
                    // printed and also show nothing.
                    if (response != null && response.body() != null) {
                        // The body stream can be read only once, so the text is kept in a local
                        // for parsing.
                        String aResponse = response.body().string();
                        JSONObject rootObject = new JSONObject(aResponse);
                        String status = rootObject.getString("status");

                        // getString turns a numeric status 1 into "1" as well, so success is
                        // matched whether the server sends the status as a number or as text.
                        if (status.equals("1")) {
                            JSONObject headerJSONObj = rootObject.getJSONObject("commonArr");
                            // The returned token replaces the stored one, and the next request's
                            // Auth header uses it.
                            mySession.putCommonToken(headerJSONObj.getString("token"));
                            // Clearing the start time makes each later updateTime parse fail, so
                            // the counter stops changing.
                            mySession.putCurrentStartTime("");
                            //Server Message
                            Toast.makeText(ReserveLocateCarActivity.this, rootObject.getString("long_message"), Toast.LENGTH_SHORT).show();
                            // Closing the screen also runs onDestroy, which stops the timer.
                            finish();
                        } else {
                            BMHelper.showResponseErrorAlert(ReserveLocateCarActivity.this, rootObject.getString("long_message"));
                        }

                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                myProgress.hideProgress();
            }
        });
    }

    /**
     * Fetches the plans available for the session's rental. On success it refills myPlanInfoList
     * and opens the plan sheet after a short delay; the reply handling follows the same token and
     * error rules as submitCancelData.
     */
    private void getPlansData() {
        myProgress.showProgress(this);
        APIInterface apiService = ApiClient.getClient().create(APIInterface.class);

        HashMap<String, String> headers = new HashMap<>();
        headers.put("Auth", mySession.getCommonToken());
        headers.put("Device-Info", mySession.getDeviceInfo());

        HashMap<String, String> params = new HashMap<>();
        params.put("rental_id", mySession.getRentalID());
        Call<ResponseBody> call = apiService.getPlansData(headers, params);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    myProgress.hideProgress();
                    if (response != null && response.body() != null) {
                        String aResponse = response.body().string();
                        JSONObject rootObject = new JSONObject(aResponse);
                        String status = rootObject.getString("status");

                        if (status.equals("1")) {
                            JSONObject headerJSONObj = rootObject.getJSONObject("commonArr");
                            mySession.putCommonToken(headerJSONObj.getString("token"));
                            JSONObject contentObj = rootObject.getJSONObject("content");
                            JSONArray plansArr = contentObj.getJSONArray("plans");
                            PlanPojo aPojo;
                            // Cleared before refilling, so a repeated tap on confirm does not add
                            // a second copy of the plans.
                            myPlanInfoList.clear();
                            // An empty plans array leaves the list empty, yet the sheet still
                            // opens; its option texts and term area then stay as the layout
                            // defines them.
                            if (plansArr.length() > 0) {
                                for (int j = 0; j < plansArr.length(); j++) {
                                    // Each plan gets a new list, so no two plans share terms.
                                    ArrayList<String> contentList = new ArrayList<>();
                                    JSONObject plansJSONObj = plansArr.getJSONObject(j);
                                    aPojo = new PlanPojo();
                                    // getString throws JSONException if any of these keys is
                                    // missing. That ends the whole parse: the catch prints it, no
                                    // sheet opens, and the list keeps only the plans parsed before
                                    // the failure.
                                    aPojo.setPlanId(plansJSONObj.getString("plan_id"));
                                    aPojo.setPlanName(plansJSONObj.getString("plan_name"));
                                    aPojo.setPlanRentalPeriod(plansJSONObj.getString("rental_period"));
                                    aPojo.setPlanStandardCharge(plansJSONObj.getString("standard_charge"));
                                    aPojo.setPlanMinCharge(plansJSONObj.getString("per_min_charge"));
                                    aPojo.setPlanMinimumBattery(plansJSONObj.getString("minimum_battery_level"));

                                    JSONArray contentArr = plansJSONObj.getJSONArray("terms");
                                    for (int k = 0; k < contentArr.length(); k++) {
                                        // Each term gets a trailing newline, so each term row ends
                                        // with an extra line break.
                                        contentList.add(contentArr.getString(k) + "\n");
                                    }
                                    aPojo.setaTermInfoList(contentList);
                                    myPlanInfoList.add(aPojo);
                                }
                            }
                            // Retrofit delivers this callback on the main thread, so the Handler
                            // posts to the main looper. The sheet opens 150 ms after the progress
                            // dialog is hidden. If status is not "1", no sheet opens and the
                            // server's long_message is shown.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showStartRentalDialog();
                                }
                            }, 150);

                        } else {
                            // A status other than "1" shows the server's long_message in an alert,
                            // and the stored token is not updated.
                            BMHelper.showResponseErrorAlert(ReserveLocateCarActivity.this, rootObject.getString("long_message"));
                        }

                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                myProgress.hideProgress();
            }
        });
    }

    /**
     * Builds a new sheet each time, so its content is made from the current plan list; the field
     * then points to this newest sheet.
     */
    private void showStartRentalDialog() {
        myRentalBottomSheet = new SimpleRentalBottomSheet(ReserveLocateCarActivity.this);
        myRentalBottomSheet.show();
    }

    /**
     * Declared as an inner, non-static class so its view code can read and change the activity's
     * plan list, selected plan id, session and resources directly. The one-argument constructor
     * uses a default Config.
     */
    public class SimpleRentalBottomSheet extends BaseBottomSheet {
        View aView;

        public SimpleRentalBottomSheet(final Activity context) {
            this(context, new Config.Builder(context).build());
        }

        public SimpleRentalBottomSheet(final Activity context, final BaseConfig config) {
            super(context, config);
        }

        @Override
        public final View onCreateSheetContentView(final Context context) {

            // Inflated with attachToRoot false and returned as the sheet's content view. The rest
            // of the method fills it from myPlanInfoList and the session.
            aView = LayoutInflater.from(context).inflate(R.layout.dialog_start_rental, this, false);
            //Widget initialization
            CustomTextView confirm_hint = aView.findViewById(R.id.dialog_start_rental_TXT_confirm_hint);
            CustomButton confirm_btn = aView.findViewById(R.id.dialog_start_rental_BTN_confirm);
            CustomTextView year_txt = aView.findViewById(R.id.dialog_start_rental_TXT_year);
            CustomTextView plate_txt = aView.findViewById(R.id.dialog_start_rental_TXT_plate);
            BoldCustomTextView mileage_txt = aView.findViewById(R.id.dialog_start_rental_TXT_mileage);
            BoldCustomTextView percentage_txt = aView.findViewById(R.id.dialog_start_rental_TXT_percentage);
            LinearLayout aMySubscriptionLAY = aView.findViewById(R.id.dialog_start_rental_LAY_mysubscription);
            LinearLayout a3HourLAY = aView.findViewById(R.id.dialog_start_rental_LAY_3hour_parent);
            LinearLayout a5HourLAY = aView.findViewById(R.id.dialog_start_rental_LAY_5hour_parent);
            LinearLayout aContentLAY = aView.findViewById(R.id.dialog_start_rental_TXT_terms_content);
            CustomTextView aMySubscriptionTXT = aView.findViewById(R.id.dialog_start_rental_TXT_mysubscription);
            CustomTextView a3HourTXT = aView.findViewById(R.id.dialog_start_rental_TXT_3hour_package);
            CustomTextView a5HourTXT = aView.findViewById(R.id.dialog_start_rental_TXT_5hour_package);

            // When plans exist, the first option starts highlighted, its id becomes the selected
            // plan, and its terms are drawn. The same styling and row-building steps are repeated
            // in each option's click handler, so any change to how options or term rows look must
            // be made in all four places.
            if (myPlanInfoList.size() > 0) {
                aMySubscriptionTXT.setTextColor(getResources().getColor(R.color.colorPrimary));
                a3HourTXT.setTextColor(Color.parseColor("#666666"));
                a5HourTXT.setTextColor(Color.parseColor("#666666"));
                aMySubscriptionLAY.setBackground(getResources().getDrawable(R.drawable.bg_rental_round_corner_color));
                a3HourLAY.setBackground(getResources().getDrawable(R.drawable.bg_rental_round_corner));
                a5HourLAY.setBackground(getResources().getDrawable(R.drawable.bg_rental_round_corner));
                myPlanIdStr = myPlanInfoList.get(0).getPlanId();
                aContentLAY.removeAllViews();
                myContentStr = "";
                for (int i = 0; i < myPlanInfoList.get(0).getaTermInfoList().size(); i++) {
                    myContentStr = myPlanInfoList.get(0).getaTermInfoList().get(i);
                    // Each term row is a LinearLayout with its default horizontal orientation,
                    // holding a circle-image bullet followed by the text. Margins and padding are
                    // raw pixels: the bullet's top margin is 8 px here and 13 px in the click
                    // handlers.
                    LinearLayout aLAY = new LinearLayout(ReserveLocateCarActivity.this);
                    aLAY.removeAllViews();
                    CustomTextView aTXT = new CustomTextView(ReserveLocateCarActivity.this);
                    ImageView aImage = new ImageView(ReserveLocateCarActivity.this);
                    aTXT.setText(myContentStr);
                    aTXT.setTextColor(Color.parseColor("#000000"));
                    // getDimension already returns pixels, so the size is set with COMPLEX_UNIT_PX
                    // to keep it from being scaled a second time.
                    aTXT.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._11sdp));
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, 8, 0, 0);
                    aImage.setLayoutParams(params);
                    aImage.setBackground(getResources().getDrawable(R.drawable.bg_dynamic_circle));
                    aTXT.setPadding(15, 0, 0, 0);
                    aLAY.addView(aImage);
                    aLAY.addView(aTXT);
                    aContentLAY.addView(aLAY);
                }
            }


            // The option count follows the plan count: 3 plans fill all three options in list
            // order, 2 hide the third, and 1 hides the second and third. A GONE option cannot be
            // clicked, so the handlers' get(1) and get(2) are reached only when that plan exists.
            if (myPlanInfoList.size() == 3) {
                aMySubscriptionLAY.setVisibility(View.VISIBLE);
                a3HourLAY.setVisibility(View.VISIBLE);
                a5HourLAY.setVisibility(View.VISIBLE);
                aMySubscriptionTXT.setText(myPlanInfoList.get(0).getPlanName());
                a3HourTXT.setText(myPlanInfoList.get(1).getPlanName());
                a5HourTXT.setText(myPlanInfoList.get(2).getPlanName());
            } else if (myPlanInfoList.size() == 2) {
                aMySubscriptionLAY.setVisibility(View.VISIBLE);
                a3HourLAY.setVisibility(View.VISIBLE);
                a5HourLAY.setVisibility(View.GONE);
                aMySubscriptionTXT.setText(myPlanInfoList.get(0).getPlanName());
                a3HourTXT.setText(myPlanInfoList.get(1).getPlanName());
            } else if (myPlanInfoList.size() == 1) {
                aMySubscriptionLAY.setVisibility(View.VISIBLE);
                a3HourLAY.setVisibility(View.GONE);
                a5HourLAY.setVisibility(View.GONE);
                aMySubscriptionTXT.setText(myPlanInfoList.get(0).getPlanName());
            }
            // Selecting an option sets myPlanIdStr to the plan at that position. It gives only
            // that option the primary text colour and the coloured background, and it rebuilds the
            // term area from that plan's terms. removeAllViews comes first, so no rows from the
            // previous choice remain.
            aMySubscriptionLAY.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myPlanIdStr = myPlanInfoList.get(0).getPlanId();
                    aMySubscriptionLAY.setBackground(getResources().getDrawable(R.drawable.bg_rental_round_corner_color));
                    a3HourLAY.setBackground(getResources().getDrawable(R.drawable.bg_rental_round_corner));
                    a5HourLAY.setBackground(getResources().getDrawable(R.drawable.bg_rental_round_corner));
                    aMySubscriptionTXT.setTextColor(getResources().getColor(R.color.colorPrimary));
                    a3HourTXT.setTextColor(Color.parseColor("#666666"));
                    a5HourTXT.setTextColor(Color.parseColor("#666666"));
                    aContentLAY.removeAllViews();
                    myContentStr = "";
                    for (int i = 0; i < myPlanInfoList.get(0).getaTermInfoList().size(); i++) {
                        myContentStr = myPlanInfoList.get(0).getaTermInfoList().get(i);
                        LinearLayout aLAY = new LinearLayout(ReserveLocateCarActivity.this);
                        aLAY.removeAllViews();
                        CustomTextView aTXT = new CustomTextView(ReserveLocateCarActivity.this);
                        ImageView aImage = new ImageView(ReserveLocateCarActivity.this);
                        aTXT.setText(myContentStr);
                        aTXT.setTextColor(Color.parseColor("#000000"));
                        aTXT.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._11sdp));
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.setMargins(0, 13, 0, 0);
                        aImage.setLayoutParams(params);
                        aImage.setBackground(getResources().getDrawable(R.drawable.bg_dynamic_circle));
                        aTXT.setPadding(15, 0, 0, 0);
                        aLAY.addView(aImage);
                        aLAY.addView(aTXT);
                        aContentLAY.addView(aLAY);
                    }
                }
            });
            // The second option stands for index 1 of the plan list; otherwise it behaves the same
            // as the first option's handler.
            a3HourLAY.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myPlanIdStr = myPlanInfoList.get(1).getPlanId();
                    aMySubscriptionTXT.setTextColor(Color.parseColor("#666666"));
                    a3HourTXT.setTextColor(getResources().getColor(R.color.colorPrimary));
                    a5HourTXT.setTextColor(Color.parseColor("#666666"));
                    aMySubscriptionLAY.setBackground(getResources().getDrawable(R.drawable.bg_rental_round_corner));
                    a3HourLAY.setBackground(getResources().getDrawable(R.drawable.bg_rental_round_corner_color));
                    a5HourLAY.setBackground(getResources().getDrawable(R.drawable.bg_rental_round_corner));
                    aContentLAY.removeAllViews();
                    myContentStr = "";
                    for (int i = 0; i < myPlanInfoList.get(1).getaTermInfoList().size(); i++) {
                        myContentStr = myPlanInfoList.get(1).getaTermInfoList().get(i);
                        LinearLayout aLAY = new LinearLayout(ReserveLocateCarActivity.this);
                        aLAY.removeAllViews();
                        CustomTextView aTXT = new CustomTextView(ReserveLocateCarActivity.this);
                        ImageView aImage = new ImageView(ReserveLocateCarActivity.this);
                        aTXT.setText(myContentStr);
                        aTXT.setTextColor(Color.parseColor("#000000"));
                        aTXT.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._11sdp));
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.setMargins(0, 13, 0, 0);
                        aImage.setLayoutParams(params);
                        aImage.setBackground(getResources().getDrawable(R.drawable.bg_dynamic_circle));
                        aTXT.setPadding(15, 0, 0, 0);
                        aLAY.addView(aImage);
                        aLAY.addView(aTXT);
                        aContentLAY.addView(aLAY);
                    }
                }
            });
            // The third option stands for index 2 of the plan list; otherwise it behaves the same
            // as the first option's handler.
            a5HourLAY.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myPlanIdStr = myPlanInfoList.get(2).getPlanId();
                    aMySubscriptionTXT.setTextColor(Color.parseColor("#666666"));
                    a3HourTXT.setTextColor(Color.parseColor("#666666"));
                    a5HourTXT.setTextColor(getResources().getColor(R.color.colorPrimary));
                    aMySubscriptionLAY.setBackground(getResources().getDrawable(R.drawable.bg_rental_round_corner));
                    a3HourLAY.setBackground(getResources().getDrawable(R.drawable.bg_rental_round_corner));
                    a5HourLAY.setBackground(getResources().getDrawable(R.drawable.bg_rental_round_corner_color));
                    aContentLAY.removeAllViews();
                    myContentStr = "";
                    for (int i = 0; i < myPlanInfoList.get(2).getaTermInfoList().size(); i++) {
                        myContentStr = myPlanInfoList.get(2).getaTermInfoList().get(i);
                        LinearLayout aLAY = new LinearLayout(ReserveLocateCarActivity.this);
                        aLAY.removeAllViews();
                        CustomTextView aTXT = new CustomTextView(ReserveLocateCarActivity.this);
                        ImageView aImage = new ImageView(ReserveLocateCarActivity.this);
                        aTXT.setText(myContentStr);
                        aTXT.setTextColor(Color.parseColor("#000000"));
                        aTXT.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._11sdp));
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.setMargins(0, 13, 0, 0);
                        aImage.setLayoutParams(params);
                        aImage.setBackground(getResources().getDrawable(R.drawable.bg_dynamic_circle));
                        aTXT.setPadding(15, 0, 0, 0);
                        aLAY.addView(aImage);
                        aLAY.addView(aTXT);
                        aContentLAY.addView(aLAY);
                    }
                }
            });

            /*Binding VehicleDetailPojo*/
            VehicleDetailPojo aPojo = mySession.getVehicleDetails();
            year_txt.setText(aPojo.getVehicleYear());
            plate_txt.setText(aPojo.getVehicleLicensePlate());
            mileage_txt.setText(aPojo.getVehicleMileage());
            percentage_txt.setText(aPojo.getVehicleRemainingCharge());
            /*confirm button event*/
            confirm_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses this sheet through the activity's field, then sends the selected
                    // plan id. If the request fails, the sheet is already gone, so the user must
                    // tap confirm again to fetch plans and reopen it.
                    myRentalBottomSheet.dismiss();
                    convertRentData();
                }
            });
            // Html.fromHtml applies the font colour tags, so the three resource strings appear in
            // two colours inside one text view.
            confirm_hint.setText(Html.fromHtml("<font color=#1E2432>" + getResources().getString(R.string.txt_start_rental) + " </font><font color=#65A844>"+getResources().getString(R.string.txt_confirm)+"</font><font color=#1E2432> "+getResources().getString(R.string.txt_graceperiod)+"</font> "));
            return aView;
        }
    }

    /**
     * Converts the reservation into a rental using the session's rental id and the plan chosen in
     * the sheet. It uses the same headers, progress and error handling as the other two requests.
     */
    private void convertRentData() {
        myProgress.showProgress(this);
        APIInterface apiService = ApiClient.getClient().create(APIInterface.class);

        HashMap<String, String> headers = new HashMap<>();
        headers.put("Auth", mySession.getCommonToken());
        headers.put("Device-Info", mySession.getDeviceInfo());

        HashMap<String, String> params = new HashMap<>();
        params.put("rental_id", mySession.getRentalID());
        params.put("plan_id", myPlanIdStr);
        Call<ResponseBody> call = apiService.convertRentAPI(headers, params);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    myProgress.hideProgress();
                    if (response != null && response.body() != null) {
                        String aResponse = response.body().string();
                        JSONObject rootObject = new JSONObject(aResponse);
                        String status = rootObject.getString("status");

                        // On success the new token and the pass flag are saved before
                        // LocateCarActivity starts. finish then removes this screen, so going back
                        // does not return to it.
                        if (status.equals("1")) {
                            JSONObject headerJSONObj = rootObject.getJSONObject("commonArr");
                            mySession.putCommonToken(headerJSONObj.getString("token"));
                            // The rental is now "Rented": its start checks the car in first.
                            mySession.putMobilizePassFirstTime(true);
                            Intent aIntent = new Intent(ReserveLocateCarActivity.this, LocateCarActivity.class);
                            startActivity(aIntent);
                            finish();
                        } else {
                            BMHelper.showResponseErrorAlert(ReserveLocateCarActivity.this, rootObject.getString("long_message"));
                        }
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
            }

            // A transport failure only hides the progress dialog; the sheet is already dismissed
            // and no message appears.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                myProgress.hideProgress();

            }
        });
    }
}
