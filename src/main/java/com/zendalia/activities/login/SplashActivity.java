/*
 * Shows a zooming logo while checking location permission, device location settings and
 * connectivity, then fetches app settings from the server and opens the screen that matches the
 * stored login and the rental or reservation state the server reports. onCreate writes device info
 * to the session and connects a GoogleApiClient. onStart waits SPLASH_TIME, then either requests
 * permissions or calls enableGpsService. The permission result and the settings dialog result
 * (onActivityResult) rejoin that same path. Once settings pass, a second delay leads to getAppInfo
 * for logged-in users or getBeforeLoginInfo otherwise. Every step shares state through the
 * SharedPreference session, which each reply fills before the chosen activity starts and the
 * splash finishes.
 */
package com.zendalia.activities.login;

import Utils.ConnectionDetector;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zendalia.NavigationDrawerActivity;
import com.zendalia.R;
import com.zendalia.RentalInspectionActivity;
import com.zendalia.activities.drivestart.BelongingsFinalActivity;
import com.zendalia.activities.drivestart.DriveBeginActivity;
import com.zendalia.activities.drivestart.StartRentalActivity;
import com.zendalia.activities.exteriorinspection.PreRentalInspectionActivity;
import com.zendalia.activities.reserveflow.ReserveLocateCarActivity;
import com.zendalia.pojo.VehicleDetailPojo;
import com.zendalia.pojo.confirmationpojo;
import com.zendalia.preference.SharedPreference;
import com.zendalia.reftrofit.APIInterface;
import com.zendalia.reftrofit.ApiClient;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.selralin.keyless.KeylessClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The GoogleApiClient callback interfaces are implemented so that the builder in onCreate can
 * register this activity as the listener; all three callback bodies are empty.
 */
public class SplashActivity extends AppCompatActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Used for both waits: the one before the permission check and the one after location settings
     * pass (or after the settings dialog returns OK), so a launch with everything already enabled
     * waits at least 2000 + 2000 = 4000 ms before any network call starts.
     */
    private static int SPLASH_TIME = 2000; //This is 2 seconds
    /**
     * Session store that every step reads and writes; the next activity relies on the values
     * written here before this one calls finish.
     */
    private SharedPreference mySession;
    private ImageView mySplashIMG;
    /**
     * Consulted at each routing decision, so losing connectivity between the first and second
     * delay can change which branch runs.
     */
    private ConnectionDetector myConnectionManager;
    /**
     * Connected in onCreate and passed to the settings check in enableGpsService.
     */
    private GoogleApiClient myGoogleApiClient;
    /**
     * Must match the check in onRequestPermissionsResult; results with any other request code are
     * ignored there.
     */
    final int PERMISSION_REQUEST_CODE = 111;
    /**
     * Passed to startResolutionForResult and matched in onActivityResult, which ignores every
     * other request code.
     */
    static final int REQUEST_LOCATION = 199;
    /**
     * Built in enableGpsService only to tell the settings check what accuracy and interval are
     * wanted; this class starts no location updates with it.
     */
    LocationRequest myLocationRequest;
    /**
     * Holds the pending settings check whose callback decides whether routing continues, a
     * settings dialog is shown, or nothing happens.
     */
    PendingResult<LocationSettingsResult> myResult;
    BluetoothAdapter myBluetoothAdapter;
    private KeylessClient keylessClient;

    //Device Information
    private String myManufacturer = "";
    private String myOS = "";
    private String myDeviceModel = "";
    /**
     * Comma-joined "Manufacturer,Model,Release", e.g. manufacturer "abc", model "M1" and release
     * "11" give "Abc,M1,11"; stored in the session and sent by both API calls as the Device-Info
     * header.
     */
    private String myDeviceInfo = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Remove notification bar
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash_page);
        mySession = new SharedPreference(SplashActivity.this);
        // Clears sign-up leftovers on every launch: the from-sign-up flag becomes false, the image
        // URI becomes empty and SIGNUP_USER_INFO is removed, so data from an earlier unfinished
        // sign-up does not carry into this run.
        mySession.putFromSignUp(false);
        mySession.putImageURI("");
        mySession.removeParticularKey("SIGNUP_USER_INFO");
        myConnectionManager = new ConnectionDetector(SplashActivity.this);
        myBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Registers the Location Services API and this activity as connection listener; connect()
        // only starts the connection, and onCreate goes on without waiting for it.
        myGoogleApiClient = new GoogleApiClient.Builder(SplashActivity.this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();
        myGoogleApiClient.connect();
        mySplashIMG = (ImageView) findViewById(R.id.activity_splash_page_IMG_logo);
        // Only the first letter is raised, so "abc" becomes "Abc" while the model and release
        // strings are stored as reported.
        myManufacturer = capitalize(Build.MANUFACTURER);
        myDeviceModel = Build.MODEL;
        myOS = Build.VERSION.RELEASE;
        myDeviceInfo = myManufacturer + "," + myDeviceModel + "," + myOS;
        mySession.putDeviceInfo(myDeviceInfo);
        Log.e("Model", Build.MODEL);
        Log.e("MANUFACTURER", capitalize(Build.MANUFACTURER));
        Log.e("OS", Build.VERSION.RELEASE);
        // The 1100 ms zoom is shorter than the 2000 ms delay posted in onStart, so the animation
        // ends before the first check runs.
        YoYo.with(Techniques.ZoomIn).duration(1100).playOn(mySplashIMG);

    }

    /**
     * Returns "" for null or empty input and the input unchanged when its first char is already
     * upper case; otherwise upper-cases only the first char, e.g. "xyz" becomes "Xyz". A leading
     * non-letter such as "1ab" stays "1ab", because toUpperCase leaves it as it is.
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }


    /**
     * onStart runs on each return to the foreground, not only on first launch, so each start posts
     * another delayed check on the main-thread Handler.
     */
    @Override
    protected void onStart() {
        super.onStart();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //this code will be executed after 2 seconds
                // Back during the wait has finished the splash; nothing more runs.
                if (isFinishing()) {
                    return;
                }
                // Runtime permissions exist only from API 23 (M); on older devices they were
                // granted at install, so the code skips straight to the settings check, and the
                // internet test happens only later in the logged-in branch.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Both fine and coarse location must already be granted; if either is missing,
                    // both are requested together.
                    if (checkAccessFineLocationPermission() && checkAccessCoarseLocationPermission()) {
                        // With permissions in place but no connection, only a rented key status
                        // moves on, to DriveBeginActivity; otherwise no branch runs and the splash
                        // stays on screen with no message.
                        if (myConnectionManager.isConnectingToInternet()) {
                            enableGpsService();
                        } else {
                            if (mySession.isRentedMoboKeyStatus()) {
                                Intent intent = new Intent(SplashActivity.this, DriveBeginActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }
                    } else {
                        // The answer arrives asynchronously in onRequestPermissionsResult, which
                        // either resumes at enableGpsService or finishes the activity.
                        requestPermission();
                    }
                } else {
                    enableGpsService();
                }
            }
        }, SPLASH_TIME);

    }


    /**
     * True only for PERMISSION_GRANTED; every other result, including denial, counts as not
     * granted.
     */
    private boolean checkAccessFineLocationPermission() {
        int result = ContextCompat.checkSelfPermission(SplashActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same test as checkAccessFineLocationPermission, for coarse location.
     */
    private boolean checkAccessCoarseLocationPermission() {
        int result = ContextCompat.checkSelfPermission(SplashActivity.this, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Fine location is listed first, and onRequestPermissionsResult reads only index 0, so
     * reordering this array changes which grant decides the outcome.
     */
    private void requestPermission() {
        ActivityCompat.requestPermissions(SplashActivity.this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_REQUEST_CODE);

    }

    /**
     * Requests with any other code fall through without action.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == PERMISSION_REQUEST_CODE) {
            // grantResults can be empty when the permission dialog is interrupted; that case is
            // handled as a denial. Only the first entry, fine location given the order in
            // requestPermission, decides the result.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                enableGpsService();
            } else {
                // A denial closes the splash outright, so the app does not continue without
                // location permission.
                SplashActivity.this.finish();
            }
        }
    }


    /**
     * Asks whether the device settings can satisfy a high-accuracy request (30 s interval, 5 s
     * fastest); the request serves only as the settings query. The result comes back
     * asynchronously in the callback below, which routes, shows the system settings dialog, or
     * does nothing.
     */
    private void enableGpsService() {
        myLocationRequest = LocationRequest.create();
        myLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        myLocationRequest.setInterval(30 * 1000);
        myLocationRequest.setFastestInterval(5 * 1000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(myLocationRequest);

        // Asks Play services to show the resolution dialog without a "never" choice, so the user
        // can only accept or cancel.
        builder.setAlwaysShow(true);

        // The check runs against myGoogleApiClient, which was connected in onCreate, and its
        // result is delivered to the callback set on the next line.
        myResult = LocationServices.SettingsApi
                .checkLocationSettings(myGoogleApiClient, builder.build());
        myResult.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    // Settings already satisfy the request: after another SPLASH_TIME delay, the
                    // same routing as the RESULT_OK path in onActivityResult runs, so changes to
                    // one should be mirrored in the other.
                    case LocationSettingsStatusCodes.SUCCESS:
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Guards against Back being pressed during this second wait, the
                                // same way as in onStart.
                                if (isFinishing()) {
                                    return;
                                }
                                // Logged-in users need a live connection to fetch their rental
                                // state; offline, only a rented key status lets them reach
                                // DriveBeginActivity, and otherwise the splash stays.
                                if (mySession.isLoggedIn()) {
                                    if (myConnectionManager.isConnectingToInternet()) {
                                        getAppInfo();
                                    } else {
                                        if (mySession.isRentedMoboKeyStatus()) {
                                            Intent intent = new Intent(SplashActivity.this, DriveBeginActivity.class);
                                            startActivity(intent);
                                            finish();
                                        }
                                    }
                                } else {
                                    // Users who are not logged in go to the pre-login fetch
                                    // whatever the connectivity; if that call fails, its onFailure
                                    // shows the no-internet Snackbar.
                                    getBeforeLoginInfo();
                                }
                            }
                        }, SPLASH_TIME);
                        break;
                    // Settings can be fixed by the user: this shows the system dialog, whose
                    // answer comes back to onActivityResult with REQUEST_LOCATION. If the intent
                    // cannot be sent, nothing else runs and the splash stays.
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            status.startResolutionForResult(SplashActivity.this, REQUEST_LOCATION);
                        } catch (IntentSender.SendIntentException e) {
                        }
                        break;
                    // Settings cannot be changed from a dialog; no routing follows, so the splash
                    // stays on screen.
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        break;
                }

            }
        });

    }


    /**
     * Pre-login start-up fetch: sends the stored common token and device info, saves the map key,
     * key state, contact number, confirmations, terms and reservation state to the session, then
     * opens LoginActivity or WelcomeActivity. Navigation happens only when the reply parses and
     * its status is "1".
     */
    private void getBeforeLoginInfo() {

        APIInterface apiinterface = ApiClient.getClient().create(APIInterface.class);

        HashMap<String, String> headerParams = new HashMap<>();
        // Sends the stored common token, which the reply below then clears.
        headerParams.put("Auth", mySession.getCommonToken());
        // Device info was stored in onCreate, so it is always set by the time this runs.
        headerParams.put("Device-Info", mySession.getDeviceInfo());


        Call<ResponseBody> appInfoCall = apiinterface.getAppInfoData(headerParams);
        appInfoCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response != null && response.body() != null) {
                        // string() reads the entire body once; the body cannot be read a second
                        // time, so the text is kept in aResponse and parsed from there.
                        String aResponse = response.body().string();
                        JSONObject jsonmainObject = new JSONObject(aResponse);
                        // Removed before status is checked, so any reply with a readable JSON body
                        // clears the token, even one whose status is not "1".
                        mySession.removeParticularKey("COMMON_TOKEN");
                        // Status is compared as the string "1"; any other value, or a missing key
                        // (which throws and is caught below), leaves the splash without
                        // navigating.
                        if (jsonmainObject.getString("status").equals("1")) {
                            JSONObject jsonObject = jsonmainObject.getJSONObject("content");
                            JSONObject jsonContentResponse = jsonObject.getJSONObject("response");
                            // getString throws when any of these three keys is missing, which
                            // skips every later step including navigation; the optional keys
                            // further down are guarded with has() instead.
                            mySession.putGoogleAPIKey(jsonContentResponse.getString("map_api_key"));
                            mySession.putMoboKeyState(jsonContentResponse.getString("mobokey_state"));
                            mySession.putContactNumber(jsonContentResponse.getString("contact_number"));
                            // Each confirmation label becomes a pojo marked "unchecked"; e.g. two
                            // entries give a two-item list, both unchecked. An empty array stores
                            // an empty list, and a missing key leaves the stored list untouched.
                            if (jsonContentResponse.has("confirmations")) {
                                ArrayList<confirmationpojo> arraylist = new ArrayList<>();
                                JSONArray jsconfirms = jsonContentResponse.getJSONArray("confirmations");
                                for (int i = 0; i < jsconfirms.length(); i++) {
                                    JSONObject confirmObject = jsconfirms.getJSONObject(i);
                                    String label = confirmObject.getString("label");
                                    confirmationpojo pojo = new confirmationpojo();
                                    pojo.setLabel(label);
                                    pojo.setSetchecked("unchecked");
                                    arraylist.add(pojo);
                                }
                                mySession.putconfirmationarray(arraylist);
                            }
                            // Terms and privacy are saved only when both keys are present; if just
                            // one is present, neither is stored.
                            if (jsonContentResponse.has("terms_and_conditions") && jsonContentResponse.has("privacy_policy")) {
                                mySession.termsandcondition(jsonContentResponse.getString("terms_and_conditions"), jsonContentResponse.getString("privacy_policy"));
                            }
                            if (jsonContentResponse.has("reservation_state")) {
                                mySession.putIsReservationState(jsonContentResponse.getString("reservation_state"));
                            }
                            // The stored first-time flag alone chooses between the two screens;
                            // either way the splash finishes so Back does not return to it.
                            if (mySession.isFirstTimeLogged()) {
                                Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                                startActivity(intent);
                                finish();
                            } else {
                                Intent intent = new Intent(SplashActivity.this, WelcomeActivity.class);
                                startActivity(intent);
                                finish();
                            }

                        }
                    }
                } catch (JSONException | IOException e) {
                    // Parse and read errors are only printed; no screen is opened and the splash
                    // stays.
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // The splash stays and says why.
                Snackbar.make(findViewById(R.id.parent_layout), getString(R.string.nointernet_text), Snackbar.LENGTH_INDEFINITE).show();
            }
        });


    }

    /**
     * Logged-in start-up fetch: same request and shared settings as getBeforeLoginInfo, but it
     * also stores the new common token from commonArr and uses the rentals and reservation fields
     * to choose where to resume. Each rental step stores the rental ID, vehicle details and start
     * time that its target activity reads from the session.
     */
    private void getAppInfo() {
        // Created before the call and captured by the callback; whichever branch runs fills it and
        // saves it to the session before starting its activity.
        VehicleDetailPojo vehiclePojo;
        vehiclePojo = new VehicleDetailPojo();
        APIInterface apiinterface = ApiClient.getClient().create(APIInterface.class);

        HashMap<String, String> headerParams = new HashMap<>();
        headerParams.put("Auth", mySession.getCommonToken());
        headerParams.put("Device-Info", mySession.getDeviceInfo());


        Call<ResponseBody> appInfoCall = apiinterface.getAppInfoData(headerParams);
        appInfoCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response != null && response.body() != null) {
                        String aResponse = response.body().string();
                        JSONObject jsonmainObject = new JSONObject(aResponse);
                        if (jsonmainObject.getString("status").equals("1")) {
                            JSONObject commonArr = jsonmainObject.getJSONObject("commonArr");
                            // Stored before the content is parsed, so a later JSONException still
                            // keeps the new token.
                            mySession.putCommonToken(commonArr.getString("token"));
                            JSONObject jsonObject = jsonmainObject.getJSONObject("content");
                            JSONObject jsonContentResponse = jsonObject.getJSONObject("response");
                            mySession.putGoogleAPIKey(jsonContentResponse.getString("map_api_key"));
                            mySession.putMoboKeyState(jsonContentResponse.getString("mobokey_state"));
                            mySession.putContactNumber(jsonContentResponse.getString("contact_number"));
                            if (jsonContentResponse.has("confirmations")) {
                                ArrayList<confirmationpojo> arraylist = new ArrayList<>();
                                JSONArray jsconfirms = jsonContentResponse.getJSONArray("confirmations");
                                for (int i = 0; i < jsconfirms.length(); i++) {
                                    JSONObject confirmObject = jsconfirms.getJSONObject(i);
                                    String label = confirmObject.getString("label");
                                    confirmationpojo pojo = new confirmationpojo();
                                    pojo.setLabel(label);
                                    pojo.setSetchecked("unchecked");
                                    arraylist.add(pojo);
                                }
                                mySession.putconfirmationarray(arraylist);
                            }
                            if (jsonContentResponse.has("terms_and_conditions") && jsonContentResponse.has("privacy_policy")) {
                                mySession.termsandcondition(jsonContentResponse.getString("terms_and_conditions"), jsonContentResponse.getString("privacy_policy"));
                            }
                            if (jsonContentResponse.has("reservation_state")) {
                                mySession.putIsReservationState(jsonContentResponse.getString("reservation_state"));
                            }
                            // Both keys must be present; if either is missing, nothing is
                            // navigated to and the splash stays.
                            if (jsonContentResponse.has("rentals") && jsonContentResponse.has("reservation")) {
                                Object rentalobject = jsonContentResponse.get("rentals");
                                Object reservationobject = jsonContentResponse.get("reservation");
                                // Checked in order: both arrays open the drawer after resetting
                                // start time and start-rental navigation; otherwise a rentals
                                // object wins whatever the reservation holds; otherwise a
                                // reservation object leads to the reservation branch. Any other
                                // mix, such as rentals as an array with reservation as a string,
                                // opens nothing.
                                if (reservationobject instanceof JSONArray && rentalobject instanceof JSONArray) {
                                    mySession.putCurrentStartTime("");
                                    mySession.putStartRentalNavigation(false);
                                    Intent intent = new Intent(SplashActivity.this, NavigationDrawerActivity.class);
                                    startActivity(intent);
                                    finish();
                                } else if (rentalobject instanceof JSONObject) {
                                    JSONObject staticRental = jsonContentResponse.getJSONObject("rentals");
                                    // The keyless token is stored for every rental step, before
                                    // the step is checked, including finish_rental and unknown
                                    // steps.
                                    mySession.putkeylessToken(staticRental.getString("keylessToken"));
                                    // Case-insensitive: "Rented" sets the first-time flag true and
                                    // "Ongoing" sets it false; any other status leaves the stored
                                    // value as it was.
                                    if (staticRental.getString("status").equalsIgnoreCase("Rented")) {
                                        mySession.putMobilizePassFirstTime(true);
                                    } else if (staticRental.getString("status").equalsIgnoreCase("Ongoing")) {
                                        mySession.putMobilizePassFirstTime(false);
                                    }
                                    // Validating lets go, and go into car screen, from server
                                    if (staticRental.getString("step").equalsIgnoreCase("lets_go")) {
                                        // lets_go opens StartRentalActivity without extras, after
                                        // saving rental ID, origin, vehicle, skip-damage flag and
                                        // start time.
                                        mySession.putRentalID(staticRental.getString("rental_id"));
                                        JSONObject originObject = staticRental.getJSONObject("origin");
                                        vehiclePojo.setStationId(originObject.getString("station_id"));
                                        vehiclePojo.setStationName(originObject.getString("station"));
                                        vehiclePojo.setParkingId(originObject.getString("parking_id"));
                                        vehiclePojo.setParkingName(originObject.getString("parking"));
                                        JSONObject vehicleObject = staticRental.getJSONObject("vehicle");
                                        vehiclePojo.setVehicleID(vehicleObject.getString("id"));
                                        vehiclePojo.setVehicleName(vehicleObject.getString("name"));
                                        vehiclePojo.setVehicleYear(vehicleObject.getString("year"));
                                        vehiclePojo.setVehicleLicensePlate(vehicleObject.getString("license_plate"));
                                        vehiclePojo.setVehicleMileage(vehicleObject.getString("mileage"));
                                        vehiclePojo.setVehicleRemainingCharge(vehicleObject.getString("remaining_charge"));
                                        vehiclePojo.setVehicleCapacity(vehicleObject.getString("capacity"));
                                        vehiclePojo.setVehicleImage(vehicleObject.getString("image"));
                                        // Exact, case-sensitive match against the literal; when
                                        // car_identifier is absent the stored flag keeps its value
                                        // from an earlier run.
                                        if (vehicleObject.has("car_identifier")) {
                                            if (vehicleObject.getString("car_identifier").equals("CASPTESTWD")) {
                                                mySession.putSkipDamageCarIdentifier(true);
                                            } else {
                                                mySession.putSkipDamageCarIdentifier(false);
                                            }
                                        }

                                        try {
                                            if (staticRental.has("started_at")) {
                                                // Parsed with the device's default time zone and
                                                // stored as epoch milliseconds in string form; a
                                                // missing started_at or a parse failure leaves the
                                                // earlier stored start time in place.
                                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                                Date date = simpleDateFormat.parse(staticRental.getString("started_at"));
                                                mySession.putCurrentStartTime(date.getTime() + "");
                                            }
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }
                                        // Saved last here, just before starting the activity; in
                                        // the ongoing branch the vehicle is saved before
                                        // mobokey_state is read.
                                        mySession.putvehicleDetails(vehiclePojo);
                                        Intent intent = new Intent(SplashActivity.this, StartRentalActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                    // Validating ongoing rental, post exterior inspection and damage
                                    // report state, from server
                                    else if (staticRental.getString("step").equalsIgnoreCase("ongoing_rental") || staticRental.getString("step").equalsIgnoreCase("post_exterior_inspection") || staticRental.getString("step").equalsIgnoreCase("damage_report")) {
                                        mySession.putRentalID(staticRental.getString("rental_id"));

                                        JSONObject originObject = staticRental.getJSONObject("origin");
                                        vehiclePojo.setStationId(originObject.getString("station_id"));
                                        vehiclePojo.setStationName(originObject.getString("station"));
                                        vehiclePojo.setParkingId(originObject.getString("parking_id"));
                                        vehiclePojo.setParkingName(originObject.getString("parking"));

                                        JSONObject vehicleObject = staticRental.getJSONObject("vehicle");
                                        vehiclePojo.setVehicleID(vehicleObject.getString("id"));
                                        vehiclePojo.setVehicleName(vehicleObject.getString("name"));
                                        vehiclePojo.setVehicleYear(vehicleObject.getString("year"));
                                        vehiclePojo.setVehicleLicensePlate(vehicleObject.getString("license_plate"));
                                        vehiclePojo.setVehicleMileage(vehicleObject.getString("mileage"));
                                        vehiclePojo.setVehicleRemainingCharge(vehicleObject.getString("remaining_charge"));
                                        vehiclePojo.setVehicleCapacity(vehicleObject.getString("capacity"));
                                        vehiclePojo.setVehicleImage(vehicleObject.getString("image"));
                                        // Saved before mobokey_state is read, so if that object is
                                        // missing and getJSONObject throws, the vehicle details
                                        // are still stored although no screen opens.
                                        mySession.putvehicleDetails(vehiclePojo);

                                        if (vehicleObject.has("car_identifier")) {
                                            if (vehicleObject.getString("car_identifier").equals("CASPTESTWD")) {
                                                mySession.putSkipDamageCarIdentifier(true);
                                            } else {
                                                mySession.putSkipDamageCarIdentifier(false);
                                            }
                                        }

                                        // Engine and door states are copied as strings, so the
                                        // resumed screen starts from the state the server reports.
                                        JSONObject mobokeyStateObject = staticRental.getJSONObject("mobokey_state");
                                        mySession.putEngineStartedState(mobokeyStateObject.getString("engine"));
                                        mySession.putLockedState(mobokeyStateObject.getString("door"));
                                        try {
                                            if (staticRental.has("started_at")) {
                                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                                Date date = simpleDateFormat.parse(staticRental.getString("started_at"));
                                                mySession.putCurrentStartTime(date.getTime() + "");
                                            }
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }

                                        Intent intent = new Intent(SplashActivity.this, StartRentalActivity.class);
                                        // This extra is the only launch difference from the
                                        // lets_go path, which starts the same activity.
                                        intent.putExtra("STOP", "TRUE");
                                        startActivity(intent);
                                        finish();
                                    } else if (staticRental.getString("step").equalsIgnoreCase("finish_rental")) {
                                        Intent intent = new Intent(SplashActivity.this, BelongingsFinalActivity.class);
                                        startActivity(intent);
                                        finish();
                                    } else if (staticRental.getString("step").equalsIgnoreCase("pre_exterior_inspection")) {
                                        mySession.putRentalID(staticRental.getString("rental_id"));
                                        JSONObject originObject = staticRental.getJSONObject("origin");
                                        vehiclePojo.setStationId(originObject.getString("station_id"));
                                        vehiclePojo.setStationName(originObject.getString("station"));
                                        vehiclePojo.setParkingId(originObject.getString("parking_id"));
                                        vehiclePojo.setParkingName(originObject.getString("parking"));
                                        JSONObject vehicleObject = staticRental.getJSONObject("vehicle");
                                        vehiclePojo.setVehicleID(vehicleObject.getString("id"));
                                        vehiclePojo.setVehicleName(vehicleObject.getString("name"));
                                        vehiclePojo.setVehicleYear(vehicleObject.getString("year"));
                                        vehiclePojo.setVehicleLicensePlate(vehicleObject.getString("license_plate"));
                                        vehiclePojo.setVehicleMileage(vehicleObject.getString("mileage"));
                                        vehiclePojo.setVehicleRemainingCharge(vehicleObject.getString("remaining_charge"));
                                        vehiclePojo.setVehicleCapacity(vehicleObject.getString("capacity"));
                                        vehiclePojo.setVehicleImage(vehicleObject.getString("image"));
                                        if (vehicleObject.has("car_identifier")) {
                                            if (vehicleObject.getString("car_identifier").equals("CASPTESTWD")) {
                                                mySession.putSkipDamageCarIdentifier(true);
                                            } else {
                                                mySession.putSkipDamageCarIdentifier(false);
                                            }
                                        }
                                        try {
                                            if (staticRental.has("started_at")) {
                                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                                Date date = simpleDateFormat.parse(staticRental.getString("started_at"));
                                                mySession.putCurrentStartTime(date.getTime() + "");
                                            }
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }
                                        mySession.putvehicleDetails(vehiclePojo);
                                        Intent intent = new Intent(SplashActivity.this, RentalInspectionActivity.class);
                                        startActivity(intent);
                                        finish();

                                    } else if (staticRental.getString("step").equalsIgnoreCase("pre_interior_inspection")) {
                                        mySession.putRentalID(staticRental.getString("rental_id"));
                                        JSONObject originObject = staticRental.getJSONObject("origin");
                                        vehiclePojo.setStationId(originObject.getString("station_id"));
                                        vehiclePojo.setStationName(originObject.getString("station"));
                                        vehiclePojo.setParkingId(originObject.getString("parking_id"));
                                        vehiclePojo.setParkingName(originObject.getString("parking"));
                                        JSONObject vehicleObject = staticRental.getJSONObject("vehicle");
                                        vehiclePojo.setVehicleID(vehicleObject.getString("id"));
                                        vehiclePojo.setVehicleName(vehicleObject.getString("name"));
                                        vehiclePojo.setVehicleYear(vehicleObject.getString("year"));
                                        vehiclePojo.setVehicleLicensePlate(vehicleObject.getString("license_plate"));
                                        vehiclePojo.setVehicleMileage(vehicleObject.getString("mileage"));
                                        vehiclePojo.setVehicleRemainingCharge(vehicleObject.getString("remaining_charge"));
                                        vehiclePojo.setVehicleCapacity(vehicleObject.getString("capacity"));
                                        vehiclePojo.setVehicleImage(vehicleObject.getString("image"));
                                        if (vehicleObject.has("car_identifier")) {
                                            if (vehicleObject.getString("car_identifier").equals("CASPTESTWD")) {
                                                mySession.putSkipDamageCarIdentifier(true);
                                            } else {
                                                mySession.putSkipDamageCarIdentifier(false);
                                            }
                                        }
                                        try {
                                            if (staticRental.has("started_at")) {
                                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                                Date date = simpleDateFormat.parse(staticRental.getString("started_at"));
                                                mySession.putCurrentStartTime(date.getTime() + "");
                                            }
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }
                                        mySession.putvehicleDetails(vehiclePojo);
                                        Intent intent = new Intent(SplashActivity.this, PreRentalInspectionActivity.class);
                                        startActivity(intent);
                                        finish();

                                    } else {
                                        // Unknown step: opens the drawer, but unlike the
                                        // both-arrays case it leaves the start time and the
                                        // start-rental navigation flag as they were.
                                        Intent intent = new Intent(SplashActivity.this, NavigationDrawerActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                } else if (reservationobject instanceof JSONObject) {
                                    //3rd condition is reservation case
                                    JSONObject staticRental = jsonContentResponse.getJSONObject("reservation");
                                    // The rental ID is stored before the status is checked, so a
                                    // reservation in any other status still writes it but opens no
                                    // screen.
                                    mySession.putRentalID(staticRental.getString("rental_id"));
                                    // Only "Reserved" (case-insensitive) leads to
                                    // ReserveLocateCarActivity.
                                    if (staticRental.getString("status").equalsIgnoreCase("Reserved")) {
                                        JSONObject originObject = staticRental.getJSONObject("origin");
                                        vehiclePojo.setStationId(originObject.getString("station_id"));
                                        vehiclePojo.setStationName(originObject.getString("station"));
                                        vehiclePojo.setParkingId(originObject.getString("parking_id"));
                                        vehiclePojo.setParkingName(originObject.getString("parking"));
                                        JSONObject vehicleObject = staticRental.getJSONObject("vehicle");
                                        vehiclePojo.setVehicleID(vehicleObject.getString("id"));
                                        vehiclePojo.setVehicleName(vehicleObject.getString("name"));
                                        vehiclePojo.setVehicleYear(vehicleObject.getString("year"));
                                        vehiclePojo.setVehicleLicensePlate(vehicleObject.getString("license_plate"));
                                        vehiclePojo.setVehicleMileage(vehicleObject.getString("mileage"));
                                        vehiclePojo.setVehicleRemainingCharge(vehicleObject.getString("remaining_charge"));
                                        vehiclePojo.setVehicleCapacity(vehicleObject.getString("capacity"));
                                        vehiclePojo.setVehicleImage(vehicleObject.getString("image"));
                                        if (vehicleObject.has("car_identifier")) {
                                            if (vehicleObject.getString("car_identifier").equals("CASPTESTWD")) {
                                                mySession.putSkipDamageCarIdentifier(true);
                                            } else {
                                                mySession.putSkipDamageCarIdentifier(false);
                                            }
                                        }
                                        // Vehicle is saved before the start time here, the reverse
                                        // of the rental branches; neither write depends on the
                                        // other.
                                        mySession.putvehicleDetails(vehiclePojo);
                                        try {
                                            if (staticRental.has("started_at")) {
                                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                                Date date = simpleDateFormat.parse(staticRental.getString("started_at"));
                                                mySession.putCurrentStartTime(date.getTime() + "");
                                            }
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }
                                        Intent intent = new Intent(SplashActivity.this, ReserveLocateCarActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException | IOException e) {
                    // As in getBeforeLoginInfo, a malformed reply only prints the error and leaves
                    // the splash on screen.
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Handled as being offline: only a rented key status moves on; otherwise the
                // splash stays and says why.
                if (mySession.isRentedMoboKeyStatus()) {
                    Intent intent = new Intent(SplashActivity.this, DriveBeginActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    Snackbar.make(findViewById(R.id.parent_layout), getString(R.string.nointernet_text), Snackbar.LENGTH_INDEFINITE).show();
                }
            }
        });
    }

    /**
     * Handles only the settings dialog started in enableGpsService; results for other request
     * codes are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_LOCATION:
                switch (resultCode) {
                    // The user accepted the settings change: confirms it with a Snackbar, then
                    // runs the same delayed routing as the SUCCESS branch of enableGpsService.
                    case Activity.RESULT_OK:
                        // All required changes were successfully made
                        Snackbar.make(findViewById(R.id.parent_layout), getString(R.string.location_enabled_text), Snackbar.LENGTH_LONG).show();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isFinishing()) {
                                    return;
                                }
                                if (mySession.isLoggedIn()) {
                                    if (myConnectionManager.isConnectingToInternet()) {
                                        getAppInfo();
                                    } else {
                                        if (mySession.isRentedMoboKeyStatus()) {
                                            Intent intent = new Intent(SplashActivity.this, DriveBeginActivity.class);
                                            startActivity(intent);
                                            finish();
                                        }
                                    }
                                } else {
                                    getBeforeLoginInfo();
                                }
                            }
                        }, SPLASH_TIME);
                        break;
                    // Declining the settings dialog closes the splash, just as a permission denial
                    // does.
                    case Activity.RESULT_CANCELED:
                        // The user was asked to change settings, but chose not to
                        SplashActivity.this.finish();
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    /**
     * Nothing waits for this callback; routing is driven only by the delayed runnables and the
     * settings result.
     */
    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    private void initNotification() {
    }

}
