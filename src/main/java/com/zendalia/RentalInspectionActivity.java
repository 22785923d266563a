/*
 * Shows the vehicle stored in the session (year, plate, name) before a rental inspection and
 * routes to the inspection hint screen, a support report screen, or back. Back works from both the
 * header area and the system button. It opens LocateCarActivity when this activity is the only one
 * in its task, and otherwise just finishes. While resumed, it polls the server every 15 seconds
 * for session validity; on status "0" it clears stored preferences except the push token and
 * restarts at login.
 */
package com.zendalia;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.zendalia.activities.exteriorinspection.LocateCarActivity;
import com.zendalia.activities.homepage.ReportSupportActivity;
import com.zendalia.activities.login.LoginActivity;
import com.zendalia.pojo.VehicleDetailPojo;
import com.zendalia.preference.SharedPreference;
import com.zendalia.reftrofit.APIInterface;
import com.zendalia.reftrofit.ApiClient;
import com.zendalia.textview.CustomButton;
import com.zendalia.textview.CustomTextView;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RentalInspectionActivity extends AppCompatActivity implements View.OnClickListener {

    private CustomTextView myNumberTXT,myYearTXT,myReportHereTXT,myVehicleNameTXT;
    private CustomButton myNextInspectionBTN;
    private LinearLayout myBackLAY;
    private SharedPreference mySession;
    /**
     * Created anew in each onResume and shut down in each onPause.
     */
    private ScheduledExecutorService scheduleTaskExecutor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rental_inspection);
        classAndWidgetInitialize();
    }

    private void classAndWidgetInitialize(){
        mySession = new SharedPreference(this);
        myNextInspectionBTN = findViewById(R.id.activity_rental_inspection_BTN_next_inspection);
        myReportHereTXT = findViewById(R.id.activity_rental_inspection_TXT_report_here);
        myYearTXT = findViewById(R.id.activity_rental_inspection_TXT_year);
        myNumberTXT = findViewById(R.id.pre_rental_inspection_car_number_TXT);
        // Tapping this header area acts as the back control.
        myBackLAY = findViewById(R.id.activity_rental_inspection_LAY_sub_header);

        myVehicleNameTXT = findViewById(R.id.activity_rental_inspection_TXT_blink);
        clickListener();
        // All three labels are filled from this one snapshot of the stored vehicle details.
        VehicleDetailPojo aVehicleObject = mySession.getVehicleDetails();
        // Whichever branch runs, the label receives the stored year as it is, so an empty year
        // leaves the label blank. The plate and name below follow the same pattern.
        if(aVehicleObject.getVehicleYear().equals("")){
            if(aVehicleObject.getVehicleYear()!=null){
                myYearTXT.setText(aVehicleObject.getVehicleYear());
            }
        }else{
            myYearTXT.setText(aVehicleObject.getVehicleYear());
        }
        if(aVehicleObject.getVehicleLicensePlate().equals("")){
            if(aVehicleObject.getVehicleLicensePlate()!=null){
                myNumberTXT.setText(aVehicleObject.getVehicleLicensePlate());
            }
        }else{
            myNumberTXT.setText(aVehicleObject.getVehicleLicensePlate());
        }
        if(aVehicleObject.getVehicleName().equals("")){
            if(aVehicleObject.getVehicleName()!=null){
                myVehicleNameTXT.setText(aVehicleObject.getVehicleName());
            }
        }else{
            myVehicleNameTXT.setText(aVehicleObject.getVehicleName());
        }

    }

    private void clickListener(){
        myNextInspectionBTN.setOnClickListener(this);
        myReportHereTXT.setOnClickListener(this);
        myBackLAY.setOnClickListener(this);
    }

    /**
     * Calls getSessionInfo immediately and then every 15 seconds on a pool of 15 threads, until
     * onPause shuts the executor down.
     */
    private void checkSessionInfo(){
        scheduleTaskExecutor= Executors.newScheduledThreadPool(15);
        scheduleTaskExecutor.scheduleAtFixedRate(new Runnable() {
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
                            // Only status "0" ends the session. Other statuses, empty bodies and
                            // failed calls leave everything as it is.
                            if(status.equals("0")){
                                // Kept aside across clear so the push token remains stored after
                                // logout.
                                String aFCMToken = mySession.getFCMToken();
                                mySession.putLoginStatus(false);
                                mySession.clear();
                                mySession.putFCMToken(aFCMToken);
                                Intent intent = new Intent(RentalInspectionActivity.this, LoginActivity.class);
                                // Starts login in a fresh task and removes this one, so pressing
                                // back from login cannot reopen this screen.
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
        // Prevents further scheduled checks while paused; the next onResume starts a new executor.
        scheduleTaskExecutor.shutdown();
    }
    @Override
    public void onClick(View aView) {
        switch (aView.getId()){
            case R.id.activity_rental_inspection_BTN_next_inspection:
                startActivity(new Intent(this,InspectionHintActivity.class));
                break;
            case R.id.activity_rental_inspection_TXT_report_here:
                startActivity(new Intent(this, ReportSupportActivity.class));
                break;
            case R.id.activity_rental_inspection_LAY_sub_header:
                // Uses the same routing as onBackPressed. When this is the task's only activity,
                // the locator is started before finishing so the task still has a screen.
                // Otherwise, finishing reveals the activity below.
                if (checkLastOnStack()) {
                    startActivity(new Intent(RentalInspectionActivity.this, LocateCarActivity.class));
                    finish();
                } else {
                    finish();
                }
                break;

        }
    }
    /**
     * getAppTasks exists from Lollipop on, hence the annotation. The method inspects only the
     * first task the app owns. It returns true only when that task holds exactly one activity
     * whose top class name matches this class, compared ignoring case. For example, with
     * LocateCarActivity under this screen, numActivities is 2 and the result is false. With this
     * screen alone, it is 1, the names match, and the result is true.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private boolean checkLastOnStack() {
        boolean aIsLastOnstack = false;
        ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        // A null or empty result at any step keeps the default false, which leads callers to a
        // plain finish.
        if (am != null) {
            List<ActivityManager.AppTask> appTasks = am.getAppTasks();
            if (appTasks != null && !appTasks.isEmpty()) {
                int stackNumber = appTasks.get(0).getTaskInfo().numActivities;
                if (stackNumber == 1) {
                    ActivityManager.RecentTaskInfo taskObject = appTasks.get(0).getTaskInfo();
                    String aTopActivity = taskObject.topActivity.getClassName();
                    String aThisActivity = getClass().getName();
                    if(aTopActivity.equalsIgnoreCase(aThisActivity)) {
                        aIsLastOnstack = true;
                    }
                }
            }
        }
        return aIsLastOnstack;
    }

    @Override
    public void onBackPressed() {
        if (checkLastOnStack()) {
            // Started before finish so the new activity joins the task before this one leaves it.
            startActivity(new Intent(RentalInspectionActivity.this, LocateCarActivity.class));
            finish();
        } else {
            finish();
        }
    }
}
