/*
 * Shows the user's rental history in a list, and logs the user out when the server reports that
 * the session is no longer valid. When the view is created, the widgets are bound and one history
 * request is sent if a connection is available. Its JSON reply becomes NewHistoryInfoPojo items,
 * which loadData gives to a list adapter, or the empty-state text is shown instead. Separately,
 * onResume starts a scheduled poll of the session endpoint and onPause shuts it down, so onResume
 * must set the executor field before onPause runs. Both requests send the stored common token, and
 * each successful history reply replaces that token with a fresh one.
 */
package fragment;

import Utils.ConnectionDetector;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.zendalia.R;
import com.zendalia.activities.login.LoginActivity;
import com.zendalia.adapters.NewHistoryListAdapter;
import com.zendalia.pojo.NewHistoryInfoPojo;
import com.zendalia.preference.SharedPreference;
import com.zendalia.reftrofit.APIInterface;
import com.zendalia.reftrofit.ApiClient;
import com.zendalia.textview.BoldCustomTextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

public class NewHistoryFragment extends Fragment {

    private View myView;
    /**
     * Set in onAttach and cleared in onDetach; loadData checks it so that a history reply arriving
     * after the fragment has left its activity touches no views.
     */
    Context mContext;
    private RelativeLayout myMainLAY;
    private BoldCustomTextView myEmptyTXT;

    private SharedPreference mySession;

    private ConnectionDetector myConnectionDetector;

    private ListView myHistoryLV;

    /**
     * Reused for every history reply: it is cleared when a status "1" reply arrives, then refilled
     * entry by entry before being shown.
     */
    private ArrayList<NewHistoryInfoPojo> myHistoryInfoList = null;

    /**
     * A new executor is created on every onResume and shut down on every onPause.
     */
    private ScheduledExecutorService scheduleTaskExecutor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it to the container (false), because the fragment
        // manager adds the returned view itself.
        myView = inflater.inflate(R.layout.fragment_newhistory, container, false);

        classAndWidgetInitialize(myView);

        return myView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mContext = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        checkSessionInfo();
    }

    @Override
    public void onPause() {
        super.onPause();
        // shutdown stops later runs of the fixed-rate task, because a scheduled pool cancels
        // periodic tasks on shutdown by default; a request already enqueued can still deliver its
        // reply.
        scheduleTaskExecutor.shutdown();
    }

    private void classAndWidgetInitialize(View view) {

        myHistoryInfoList = new ArrayList<>();

        mySession = new SharedPreference(getActivity());

        myConnectionDetector = new ConnectionDetector(getActivity());

        myHistoryLV = view.findViewById(R.id.fragment_newhistory_LV_history);
        myMainLAY = view.findViewById(R.id.fragment_newhistory_LAY_title);
        myEmptyTXT = view.findViewById(R.id.fragment_newhistory_TXT_empty);

        // History is fetched only once per view creation, so resuming the fragment without
        // recreating its view does not refresh the list.
        getData();

    }

    private void getData() {

        // Without a connection, no request is sent and the list and empty text keep the visibility
        // set in the layout.
        if (myConnectionDetector.isConnectingToInternet()) {
            getHistoryValues();
        }

    }

    // Polls the session status every 15 seconds while the fragment is resumed.
    private void checkSessionInfo() {
        // A pool with 15 core threads runs the single polling task; the initial delay of 0 sends
        // the first session check as soon as the fragment resumes, then one every 15 seconds.
        scheduleTaskExecutor = Executors.newScheduledThreadPool(15);
        scheduleTaskExecutor.scheduleAtFixedRate(new Runnable() {

            @Override
            public void run() {

                getSessionInfo();

            }
        }, 0, 15, TimeUnit.SECONDS);
    }

    private void getSessionInfo() {

        APIInterface apiInterface = ApiClient.getClient().create(APIInterface.class);

        HashMap<String, String> headerMap = new HashMap<>();
        // The session check sends the stored common token as the Auth header and the push token as
        // device_token.
        headerMap.put("Auth", mySession.getCommonToken());

        HashMap<String, String> deviceMap = new HashMap<>();
        deviceMap.put("device_token", mySession.getFCMToken());

        Call<ResponseBody> call = apiInterface.getSessionInfo(headerMap, deviceMap);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {

                try {

                    if (response != null && response.body() != null) {
                        String stringResponse = response.body().string();


                        JSONObject mainObject = new JSONObject(stringResponse);
                        String status = mainObject.getString("status");

                        // Status "0" is the only case acted on: the stored login data is wiped and
                        // the login screen is opened.
                        if (status.equals("0")) {

                            // clear() would also erase the push token, so it is read first and
                            // written back afterwards, keeping it on this device for the next
                            // login.
                            String fcmToken = mySession.getFCMToken();
                            mySession.putLoginStatus(false);
                            mySession.clear();
                            mySession.putFCMToken(fcmToken);

                            // A reply after the fragment has left its activity opens no screen.
                            if (getActivity() != null) {
                                Intent logoutIntent = new Intent(getActivity(), LoginActivity.class);
                                // NEW_TASK together with CLEAR_TASK starts the login screen in a
                                // fresh task and removes the existing activities, so Back cannot
                                // return here.
                                logoutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(logoutIntent);
                            }
                        }
                    }

                } catch (JSONException | IOException e) {
                    // A reply that is not JSON or has no status key is only logged, and the next
                    // scheduled poll tries again.
                    e.printStackTrace();
                }

            }

            // Network failures are ignored; the fixed-rate schedule sends another check 15 seconds
            // later.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });

    }

    /**
     * Requests the rental history with the Auth and Device-Info headers; only a status "1" reply
     * refreshes the token and rebuilds the list.
     */
    private void getHistoryValues() {

        APIInterface apiInterface = ApiClient.getClient().create(APIInterface.class);

        HashMap<String, String> headerMap = new HashMap<>();
        headerMap.put("Auth", mySession.getCommonToken());
        headerMap.put("Device-Info", mySession.getDeviceInfo());

        Call<ResponseBody> call = apiInterface.getHistoryData(headerMap);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {

                try {

                    if (response != null && response.body() != null) {
                        String stringResponse = response.body().string();

                        try {
                            JSONObject mainObj = new JSONObject(stringResponse);
                            String status = mainObj.getString("status");

                            // Any status other than "1" leaves the list and views as they were.
                            if (status.equals("1")) {

                                // Clearing first keeps repeated replies from stacking up; a
                                // JSONException partway through leaves the list partly filled, but
                                // loadData is then skipped, so that partial list is not shown.
                                myHistoryInfoList.clear();

                                JSONObject commonObj = mainObj.getJSONObject("commonArr");
                                String token = commonObj.getString("token");
                                // The token in each successful reply replaces the stored one and
                                // becomes the Auth header of the next request.
                                mySession.putCommonToken(token);

                                JSONObject contentObj = mainObj.getJSONObject("content");
                                JSONObject responseObj = contentObj.getJSONObject("response");
                                JSONArray historyArray = responseObj.getJSONArray("history");

                                // An empty history array skips the loop, and loadData then shows
                                // the empty-state text.
                                if (historyArray.length() > 0) {

                                    for (int i = 0; i < historyArray.length(); i++) {

                                        JSONObject historyObj = historyArray.getJSONObject(i);

                                        NewHistoryInfoPojo infoPojo = new NewHistoryInfoPojo();
                                        // These keys are required; a missing one throws a
                                        // JSONException, which ends parsing of the whole reply at
                                        // the inner catch.
                                        infoPojo.setRentalID(historyObj.getString("rental_id"));
                                        infoPojo.setStartedStationName(historyObj.getString("started_station"));
                                        infoPojo.setStartedParkingLane(historyObj.getString("started_paking_lane"));
                                        infoPojo.setStartedAt(historyObj.getString("started_at"));
                                        infoPojo.setEndStation(historyObj.getString("ended_station"));
                                        infoPojo.setEndedAt(historyObj.getString("ended_at"));

                                        // parking is optional; when it is absent, its setter is
                                        // simply not called for this entry.
                                        if (historyObj.has("parking")) {
                                            infoPojo.setParking(historyObj.getString("parking"));
                                        }

                                        // get throws if rental_photos is missing, but any value
                                        // that is not an object, such as an array or a string,
                                        // skips every photo field for this entry.
                                        if (historyObj.get("rental_photos") instanceof JSONObject) {

                                            JSONObject photosObj = historyObj.getJSONObject("rental_photos");
                                            // Once rental_photos is an object, pre_inspection must
                                            // be present, while its exterior and interior groups
                                            // and the whole post_inspection block are optional.
                                            JSONObject preObj = photosObj.getJSONObject("pre_inspection");

                                            if (preObj.has("exterior")) {
                                                JSONObject exObj = preObj.getJSONObject("exterior");
                                                infoPojo.setExteriorFrontRight(exObj.getString("front_right"));
                                                infoPojo.setExteriorFrontLeft(exObj.getString("front_left"));
                                                infoPojo.setExteriorBackRight(exObj.getString("back_right"));
                                                infoPojo.setExteriorBackLeft(exObj.getString("back_left"));
                                            }

                                            if (preObj.has("interior")) {
                                                JSONObject interiorObj = preObj.getJSONObject("interior");
                                                infoPojo.setInteriorFrontRight(interiorObj.getString("front_right"));
                                                infoPojo.setInteriorFrontLeft(interiorObj.getString("front_left"));
                                                infoPojo.setInteriorBackRight(interiorObj.getString("back_right"));
                                                infoPojo.setInteriorBackLeft(interiorObj.getString("back_left"));
                                            }

                                            if (photosObj.has("post_inspection")) {

                                                JSONObject postObj = photosObj.getJSONObject("post_inspection");

                                                if (postObj.has("exterior")) {
                                                    JSONObject postExObj = postObj.getJSONObject("exterior");
                                                    infoPojo.setPostExteriorFrontRight(postExObj.getString("front_right"));
                                                    infoPojo.setPostExteriorFrontLeft(postExObj.getString("front_left"));
                                                    infoPojo.setPostExteriorBackRight(postExObj.getString("back_right"));
                                                    infoPojo.setPostExteriorBackLeft(postExObj.getString("back_left"));
                                                }

                                                if (postObj.has("interior")) {

                                                    JSONObject postInteriorObj = postObj.getJSONObject("interior");
                                                    infoPojo.setPostInteriorFrontRight(postInteriorObj.getString("front_right"));
                                                    infoPojo.setPostInteriorFrontLeft(postInteriorObj.getString("front_left"));
                                                    infoPojo.setPostInteriorBackRight(postInteriorObj.getString("back_right"));
                                                    infoPojo.setPostInteriorBackLeft(postInteriorObj.getString("back_left"));
                                                }

                                            }

                                        }

                                        // vehicle and fare_details must be objects holding all the
                                        // keys read here; otherwise the JSONException ends parsing
                                        // of the reply.
                                        JSONObject vehicleObj = historyObj.getJSONObject("vehicle");
                                        infoPojo.setVehicleInfo(vehicleObj.getString("info"));
                                        infoPojo.setVehicleLicensePlate(vehicleObj.getString("license_plate"));
                                        infoPojo.setVehicleVinNumnber(vehicleObj.getString("vin_number"));
                                        infoPojo.setVehicleCaricon(vehicleObj.getString("car_icon"));

                                        JSONObject fareObj = historyObj.getJSONObject("fare_details");
                                        infoPojo.setTotalMins(fareObj.getString("total_time"));
                                        infoPojo.setTotalCost(fareObj.getString("total_cost"));

                                        myHistoryInfoList.add(infoPojo);

                                    }

                                }

                                // Called even when the array was empty, so that loadData can
                                // switch to the empty-state text.
                                loadData(myHistoryInfoList);

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

            // On a network failure there is no retry and no message, and the views keep whatever
            // state they had.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });


    }

    /**
     * A non-empty list shows the title layout and gets a new adapter each time; an empty one hides
     * that layout and shows the empty text. Nothing happens once mContext is null after detach.
     */
    private void loadData(ArrayList<NewHistoryInfoPojo> myHistoryInfoList) {

        if (mContext != null) {

            if (myHistoryInfoList.size() > 0) {

                myMainLAY.setVisibility(View.VISIBLE);
                myEmptyTXT.setVisibility(View.GONE);

                NewHistoryListAdapter adapter = new NewHistoryListAdapter(mContext, myHistoryInfoList);
                myHistoryLV.setAdapter(adapter);

            } else {
                myMainLAY.setVisibility(View.GONE);
                myEmptyTXT.setVisibility(View.VISIBLE);
            }

        }

    }
}
