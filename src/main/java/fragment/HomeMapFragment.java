/*
 * Shows a map centred on the device's position, puts a marker on each nearby station, and turns a
 * tap on a station into a reservation of a chosen car. Setup waits for onMapReady, which places
 * the device marker and, when online, requests stations within 10 km. Each station marker carries
 * its NearestStationPojo as its tag. A marker tap reads that tag to fetch the station's vehicles,
 * and a list dialog lets the user pick one. The reserve reply is written to the session before the
 * reservation screen starts. Every successful reply also stores its token, which getHeaders reads
 * for the next request's Auth header.
 */
package fragment;

import Utils.ConnectionDetector;
import Utils.ShowProgress;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zendalia.Gpstracker.GPSTracker;
import com.zendalia.R;
import com.zendalia.activities.reserveflow.ReserveLocateCarActivity;
import com.zendalia.commonvalues.BMHelper;
import com.zendalia.pojo.NearestStationPojo;
import com.zendalia.pojo.VehicleDetailPojo;
import com.zendalia.preference.SharedPreference;
import com.zendalia.reftrofit.APIInterface;
import com.zendalia.reftrofit.ApiClient;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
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
 * The station map, centred on the device. Each station near the device gets a marker; tapping it
 * lists the station's cars, and choosing one reserves it and opens its reservation screen.
 */
public class HomeMapFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener {

    /**
     * Session store for the token, the device info and the reservation data written here.
     */
    private SharedPreference mySession;
    private ConnectionDetector myConnectionManager;
    private GPSTracker myGpsTracker;
    private ShowProgress myProgress;
    /**
     * Set in onMapReady. Station replies add markers to it, and fetching starts only after it is
     * set.
     */
    private GoogleMap myGoogleMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View aView = inflater.inflate(R.layout.fragment_home_map, container, false);
        mySession = new SharedPreference(getActivity());
        myConnectionManager = new ConnectionDetector(getActivity());
        myGpsTracker = new GPSTracker(getActivity());
        myProgress = new ShowProgress();
        // The map is a nested fragment, so it is looked up through the child fragment manager.
        // getMapAsync later calls onMapReady.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.fragment_home_map_map);
        mapFragment.getMapAsync(this);
        return aView;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        myGoogleMap = googleMap;
        // Uses whatever position the tracker holds at this moment. The camera is not moved again
        // here when the device moves.
        LatLng aPosition = new LatLng(myGpsTracker.getLatitude(), myGpsTracker.getLongitude());
        myGoogleMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                .target(aPosition).zoom(13.5f).build()));
        // Added without a tag, which is how onMarkerClick tells it apart from station markers.
        myGoogleMap.addMarker(new MarkerOptions().position(aPosition).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_circle)));
        myGoogleMap.setOnMarkerClickListener(this);
        // Stations are fetched only when a connection is reported. Otherwise an alert is shown and
        // the map keeps only the device marker.
        if (myConnectionManager.isConnectingToInternet()) {
            getNearestData(aPosition);
        } else {
            BMHelper.showResponseErrorAlert(getActivity(), getResources().getString(R.string.nointernet_text));
        }
    }

    private HashMap<String, String> getHeaders() {
        HashMap<String, String> aDeviceDetails = new HashMap<>();
        // Read fresh on each request, so the token stored by the previous reply is the one sent.
        aDeviceDetails.put("Auth", mySession.getCommonToken());
        aDeviceDetails.put("Device-Info", mySession.getDeviceInfo());
        return aDeviceDetails;
    }

    /**
     * Stations within 10 km, read as ReservationActivity reads them; one marker each, tagged with
     * its station.
     */
    private void getNearestData(LatLng aPosition) {
        HashMap<String, String> aFormDetails = new HashMap<>();
        aFormDetails.put("lat", String.valueOf(aPosition.latitude));
        aFormDetails.put("lng", String.valueOf(aPosition.longitude));
        // Asks for stations within a radius of 10, in kilometres, around the given point.
        aFormDetails.put("unit", "km");
        aFormDetails.put("distance", "10");
        Call<ResponseBody> call = ApiClient.getClient().create(APIInterface.class).getNearesStation(getHeaders(), aFormDetails);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.body() != null && getActivity() != null) {
                        String aResponse = response.body().string();
                        JSONObject aResponseObj = new JSONObject(aResponse);
                        if (aResponseObj.getString("status").equals("1")) {
                            // Stored before the list is parsed, so the next request uses the new
                            // token even if a station entry fails to parse.
                            mySession.putCommonToken(aResponseObj.getJSONObject("commonArr").getString("token"));
                            JSONArray aContentArray = aResponseObj.getJSONObject("content").getJSONArray("response");
                            // Stations are added in reply order. A JSONException stops the loop,
                            // and markers already added stay on the map.
                            for (int i = 0; i < aContentArray.length(); i++) {
                                JSONObject aStationObj = aContentArray.getJSONObject(i);
                                NearestStationPojo aInfo = new NearestStationPojo();
                                aInfo.setNearestStationId(aStationObj.getString("station_id"));
                                aInfo.setNearestName(aStationObj.getString("name"));
                                aInfo.setNearesAddress(aStationObj.getString("address"));
                                aInfo.setNearesAvailableCars(aStationObj.getString("available_cars"));
                                JSONObject aLocationObj = aStationObj.getJSONObject("location");
                                aInfo.setNearestLatitude(aLocationObj.getString("lat"));
                                aInfo.setNearestLongitude(aLocationObj.getString("lng"));
                                // The station's lat and lng arrive as strings and are parsed to
                                // doubles for the marker position.
                                Marker aMarker = myGoogleMap.addMarker(new MarkerOptions().title(aInfo.getNearestName())
                                        .position(new LatLng(Double.parseDouble(aInfo.getNearestLatitude()), Double.parseDouble(aInfo.getNearestLongitude()))));
                                // The tag is the only link from a marker to its station;
                                // onMarkerClick reads it back.
                                aMarker.setTag(aInfo);
                            }
                        }
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    /**
     * The device's own marker has no station and keeps the map's default behaviour.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        // Only station markers carry a NearestStationPojo tag.
        if (!(marker.getTag() instanceof NearestStationPojo)) {
            return false;
        }
        getAvailableVehicles((NearestStationPojo) marker.getTag());
        // Returning true consumes the tap, so for station markers the map neither moves the camera
        // nor opens an info window.
        return true;
    }

    private void getAvailableVehicles(final NearestStationPojo aStation) {
        // Shown here and hidden as the first step of both onResponse and onFailure, so it goes
        // away even when parsing fails.
        myProgress.showProgress(getActivity());
        HashMap<String, String> aFormDetails = new HashMap<>();
        aFormDetails.put("station_id", aStation.getNearestStationId());
        Call<ResponseBody> call = ApiClient.getClient().create(APIInterface.class).getAvailableVehicleDetails(getHeaders(), aFormDetails);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                myProgress.hideProgress();
                try {
                    if (response.body() != null && getActivity() != null) {
                        JSONObject aResponseObj = new JSONObject(response.body().string());
                        if (aResponseObj.getString("status").equals("1")) {
                            mySession.putCommonToken(aResponseObj.getJSONObject("commonArr").getString("token"));
                            JSONArray aVehicles = aResponseObj.getJSONObject("content").getJSONArray("response");
                            // A station with no vehicles gives an alert and no chooser.
                            if (aVehicles.length() == 0) {
                                BMHelper.showErrorAlert(getActivity(), getResources().getString(R.string.txt_no_cars_available));
                                return;
                            }
                            // Parallel to aNames: the dialog passes the index of the picked row,
                            // which selects the vehicle id at the same index. It is final so the
                            // click listener can read it.
                            final String[] aIds = new String[aVehicles.length()];
                            String[] aNames = new String[aVehicles.length()];
                            for (int i = 0; i < aVehicles.length(); i++) {
                                JSONObject aVehicle = aVehicles.getJSONObject(i);
                                aIds[i] = aVehicle.getString("id");
                                // The label joins the name, year and plate. For example, "Van",
                                // "2020" and "AB12" give "Van 2020 - AB12".
                                aNames[i] = aVehicle.getString("name") + " " + aVehicle.getString("year") + " - " + aVehicle.getString("license_plate");
                            }
                            new AlertDialog.Builder(getActivity()).setTitle(aStation.getNearestName() + " - " + getResources().getString(R.string.txt_choose_car))
                                    .setItems(aNames, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // The station id comes from the tapped marker's tag,
                                            // and the vehicle id from the picked row.
                                            reserveCar(aStation.getNearestStationId(), aIds[i]);
                                        }
                                    }).show();
                        } else {
                            BMHelper.showErrorAlert(getActivity(), aResponseObj.getString("long_message"));
                        }
                    }
                } catch (IOException | JSONException e) {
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
     * Stores the reservation as SplashActivity does for one (rental id, vehicle details, start
     * time) and opens its screen.
     */
    private void reserveCar(String aStationId, String aVehicleId) {
        myProgress.showProgress(getActivity());
        HashMap<String, String> aFormDetails = new HashMap<>();
        aFormDetails.put("vehicle_id", aVehicleId);
        aFormDetails.put("station_id", aStationId);
        Call<ResponseBody> call = ApiClient.getClient().create(APIInterface.class).getReserveDetails(getHeaders(), aFormDetails);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Hidden before parsing, so the spinner goes away even if the reply cannot be
                // read.
                myProgress.hideProgress();
                try {
                    if (response.body() != null && getActivity() != null) {
                        JSONObject aResponseObj = new JSONObject(response.body().string());
                        if (aResponseObj.getString("status").equals("1")) {
                            mySession.putCommonToken(aResponseObj.getJSONObject("commonArr").getString("token"));
                            JSONObject aReservation = aResponseObj.getJSONObject("content").getJSONObject("response");
                            // The rental id is stored before the vehicle details, so it is saved
                            // even if a later field is missing and throws.
                            mySession.putRentalID(aReservation.getString("rental_id"));
                            VehicleDetailPojo vehiclePojo = new VehicleDetailPojo();
                            // origin gives the station and parking, and vehicle gives the car's
                            // own fields. Every key read with getString must be present, or the
                            // rest of the reply is skipped.
                            JSONObject aOrigin = aReservation.getJSONObject("origin");
                            vehiclePojo.setStationId(aOrigin.getString("station_id"));
                            vehiclePojo.setStationName(aOrigin.getString("station"));
                            vehiclePojo.setParkingId(aOrigin.getString("parking_id"));
                            vehiclePojo.setParkingName(aOrigin.getString("parking"));
                            JSONObject aVehicle = aReservation.getJSONObject("vehicle");
                            vehiclePojo.setVehicleID(aVehicle.getString("id"));
                            vehiclePojo.setVehicleName(aVehicle.getString("name"));
                            vehiclePojo.setVehicleYear(aVehicle.getString("year"));
                            vehiclePojo.setVehicleLicensePlate(aVehicle.getString("license_plate"));
                            vehiclePojo.setVehicleMileage(aVehicle.getString("mileage"));
                            vehiclePojo.setVehicleRemainingCharge(aVehicle.getString("remaining_charge"));
                            vehiclePojo.setVehicleCapacity(aVehicle.getString("capacity"));
                            vehiclePojo.setVehicleImage(aVehicle.getString("image"));
                            if (aVehicle.has("car_identifier")) {
                                // True only when car_identifier equals this literal. When the key
                                // is absent, the stored flag keeps its previous value.
                                mySession.putSkipDamageCarIdentifier(aVehicle.getString("car_identifier").equals("CASPTESTWD"));
                            }
                            // Stored as one object so the reservation screen can read the vehicle
                            // details.
                            mySession.putvehicleDetails(vehiclePojo);
                            try {
                                // The pattern has no time zone, so the time is read in the
                                // device's default zone. It is stored as epoch milliseconds in a
                                // string.
                                Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(aReservation.getString("started_at"));
                                mySession.putCurrentStartTime(date.getTime() + "");
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            // Opened only after all the session writes, so the next screen finds
                            // the reservation already stored.
                            startActivity(new Intent(getActivity(), ReserveLocateCarActivity.class));
                        } else {
                            // Any status other than "1" shows the server's long_message.
                            BMHelper.showErrorAlert(getActivity(), aResponseObj.getString("long_message"));
                        }
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                myProgress.hideProgress();
            }
        });
    }
}
