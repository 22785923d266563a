/*
 * Shows guidance before the exterior photo step and opens FirstExteriorImageActivity from its next
 * button. When the session's mobo key state is "on", Bluetooth is required: the system enable
 * prompt is requested on create, and again from the button whenever the adapter is off. While the
 * screen is resumed, a scheduled task asks the server every 15 seconds whether the session is
 * still valid. A status of "0" wipes stored preferences except the push token and restarts the app
 * at the login screen in a new task.
 */
package com.zendalia;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.zendalia.activities.exteriorinspection.FirstExteriorImageActivity;
import com.zendalia.activities.login.LoginActivity;
import com.zendalia.preference.SharedPreference;
import com.zendalia.reftrofit.APIInterface;
import com.zendalia.reftrofit.ApiClient;
import com.zendalia.textview.CustomButton;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InspectionHintActivity extends AppCompatActivity implements View.OnClickListener {

    private CustomButton myNextPhotosBTN;
    private LinearLayout myBackLAY;
    BluetoothAdapter myBluetoothAdapter;
    /**
     * Request code passed with the system Bluetooth enable prompt.
     */
    static final int REQUEST_BLUETOOTH = 0xc1;
    SharedPreference mySession;
    /**
     * Replaced with a new executor on every onResume and shut down on every onPause, so polling
     * runs only while the screen is in the foreground.
     */
    private ScheduledExecutorService scheduleTaskExecutor;

    /**
     * Holds the most recently created instance. It is overwritten on every onCreate and cleared
     * when that instance is destroyed.
     */
    public static Activity myContext;
    private static final int PERMISSION_REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_before_inspection_hint);
        InspectionHintActivity.myContext = this;
        // Must come before the mobo key check, because this call creates mySession.
        classAndWidgetInitialize();
        if(mySession.getMoboKeyState().equalsIgnoreCase("on")){
            enabledBlueTooth();
        }
    }

    private void classAndWidgetInitialize(){
        myNextPhotosBTN = findViewById(R.id.activity_before_inspection_hint_BTN_next_photos);
        myBackLAY = findViewById(R.id.activity_before_inspection_hint_LAY_back);
        myBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Created before clickListener, and onCreate reads it right after this method returns.
        mySession = new SharedPreference(this);
        clickListener();
    }

    private void clickListener(){
        myNextPhotosBTN.setOnClickListener(this);

        myBackLAY.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void enabledBlueTooth(){
        // Opens the system dialog asking the user to turn Bluetooth on, tagged with
        // REQUEST_BLUETOOTH.
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(enableBtIntent, REQUEST_BLUETOOTH);
    }

    private void checkSessionInfo(){
        // A pool of 15 threads serves a single repeating task. The first run happens immediately
        // (delay 0) and then every 15 seconds, for example at 0, 15 and 30 seconds after resume.
        scheduleTaskExecutor= Executors.newScheduledThreadPool(15);
        scheduleTaskExecutor.scheduleAtFixedRate(new Runnable() {
            // The request is enqueued asynchronously, so each scheduled run only starts a call and
            // returns.
            public void run() {
                getSessionInfo();
            }
        }, 0, 15, TimeUnit.SECONDS);
    }
    private void getSessionInfo(){
        APIInterface apiService = ApiClient.getClient().create(APIInterface.class);
        HashMap<String, String> aTokenMap = new HashMap<>();
        aTokenMap.put("Auth", mySession.getCommonToken());
        HashMap<String, String> aParm = new HashMap<>();
        aParm.put("device_token", mySession.getFCMToken());
        Call<ResponseBody> call = apiService.getSessionInfo(aTokenMap,aParm);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if(response !=null){
                        if(response.body() !=null){
                            String aResponse = response.body().string();
                            JSONObject object = new JSONObject(aResponse);
                            String status = object.getString("status");
                            // Only status "0" acts. Any other status, a missing body or a failed
                            // call leaves the session untouched.
                            if(status.equals("0")){
                                // The push token is read before clear and written back after it,
                                // so it is the one preference that survives the logout.
                                String aFCMToken = mySession.getFCMToken();
                                mySession.putLoginStatus(false);
                                mySession.clear();
                                mySession.putFCMToken(aFCMToken);
                                Intent intent = new Intent(InspectionHintActivity.this, LoginActivity.class);
                                // Clearing the task removes this screen and everything below it,
                                // so pressing back from login cannot return to the inspection
                                // flow.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            }
                        }
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        checkSessionInfo();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops further scheduled runs. A request already enqueued can still deliver its response.
        scheduleTaskExecutor.shutdown();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Compared with this so that an older instance destroyed after a newer one was created
        // leaves the newer reference in place.
        if (myContext == this) {
            myContext = null;
        }
    }

    @Override
    public void onClick(View aView) {
        switch (aView.getId()){
            case R.id.activity_before_inspection_hint_BTN_next_photos:
                // Compared ignoring case, so "ON" and "On" also require Bluetooth; any other value
                // skips the check.
                if(mySession.getMoboKeyState().equalsIgnoreCase("on")){
                    if(myBluetoothAdapter.isEnabled()){
                        startActivity(new Intent(InspectionHintActivity.this,FirstExteriorImageActivity.class));
                    }else{
                        enabledBlueTooth();
                    }

                }else{
                    startActivity(new Intent(InspectionHintActivity.this,FirstExteriorImageActivity.class));
                }
                break;
        }
    }
}
