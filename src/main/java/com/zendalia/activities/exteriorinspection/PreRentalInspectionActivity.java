package com.zendalia.activities.exteriorinspection;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.zendalia.R;
import com.zendalia.activities.homepage.ReportSupportActivity;
import com.zendalia.activities.interiorinspection.FirstInteriorActivity;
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

/**
 * Interior twin of RentalInspectionActivity, shown once the exterior photos are saved. It shows
 * the year, plate and name of the vehicle stored in the session, and leads to the interior photos
 * and to support. While in the foreground it polls the session every 15 s.
 */
public class PreRentalInspectionActivity extends AppCompatActivity implements View.OnClickListener {

    private CustomTextView myNumberTXT, myYearTXT, myReportHereTXT, myVehicleNameTXT;
    private CustomButton myNextInspectionBTN;
    private LinearLayout myBackLAY;
    private SharedPreference mySession;
    private ScheduledExecutorService scheduleTaskExecutor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rental_inspection);
        classAndWidgetInitialize();
    }

    private void classAndWidgetInitialize() {
        mySession = new SharedPreference(this);
        myNextInspectionBTN = findViewById(R.id.activity_rental_inspection_BTN_next_inspection);
        myReportHereTXT = findViewById(R.id.activity_rental_inspection_TXT_report_here);
        myYearTXT = findViewById(R.id.activity_rental_inspection_TXT_year);
        myNumberTXT = findViewById(R.id.pre_rental_inspection_car_number_TXT);
        myBackLAY = findViewById(R.id.activity_rental_inspection_LAY_sub_header);
        myVehicleNameTXT = findViewById(R.id.activity_rental_inspection_TXT_blink);
        clickListener();
        // Vehicle details come from the session, not from the launching intent.
        VehicleDetailPojo aVehicleObject = mySession.getVehicleDetails();
        myYearTXT.setText(aVehicleObject.getVehicleYear());
        myNumberTXT.setText(aVehicleObject.getVehicleLicensePlate());
        myVehicleNameTXT.setText(aVehicleObject.getVehicleName());
    }

    private void clickListener() {
        myNextInspectionBTN.setOnClickListener(this);
        myReportHereTXT.setOnClickListener(this);
        myBackLAY.setOnClickListener(this);
    }

    private void checkSessionInfo() {
        scheduleTaskExecutor = Executors.newScheduledThreadPool(15);
        scheduleTaskExecutor.scheduleAtFixedRate(new Runnable() {
            public void run() {
                getSessionInfo();
            }
        }, 0, 15, TimeUnit.SECONDS);
    }

    private void getSessionInfo() {
        APIInterface apiService = ApiClient.getClient().create(APIInterface.class);
        HashMap<String, String> aTokenMap = new HashMap<>();
        aTokenMap.put("Auth", mySession.getCommonToken());
        HashMap<String, String> aParm = new HashMap<>();
        aParm.put("device_token", mySession.getFCMToken());
        apiService.getSessionInfo(aTokenMap, aParm).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.body() != null) {
                        String aResponse = response.body().string();
                        Log.e("session info prerent", "" + aResponse);
                        // Status "0" signs the user out; the FCM token is kept across clear().
                        if (new JSONObject(aResponse).getString("status").equals("0")) {
                            String aFCMToken = mySession.getFCMToken();
                            mySession.putLoginStatus(false);
                            mySession.clear();
                            mySession.putFCMToken(aFCMToken);
                            Intent intent = new Intent(PreRentalInspectionActivity.this, LoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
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
        scheduleTaskExecutor.shutdown();
    }

    @Override
    public void onClick(View aView) {
        switch (aView.getId()) {
            case R.id.activity_rental_inspection_BTN_next_inspection:
                startActivity(new Intent(this, FirstInteriorActivity.class));
                break;
            case R.id.activity_rental_inspection_TXT_report_here:
                startActivity(new Intent(this, ReportSupportActivity.class));
                break;
            case R.id.activity_rental_inspection_LAY_sub_header:
                onBackPressed();
                break;
        }
    }

    /**
     * True only when the app's first task holds exactly this activity.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private boolean checkLastOnStack() {
        ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            List<ActivityManager.AppTask> appTasks = am.getAppTasks();
            if (appTasks != null && !appTasks.isEmpty()) {
                ActivityManager.RecentTaskInfo taskObject = appTasks.get(0).getTaskInfo();
                return taskObject.numActivities == 1
                        && taskObject.topActivity.getClassName().equalsIgnoreCase(getClass().getName());
            }
        }
        return false;
    }

    /**
     * Leaving as the last activity lands on LocateCarActivity, as from RentalInspectionActivity.
     */
    @Override
    public void onBackPressed() {
        if (checkLastOnStack()) {
            startActivity(new Intent(PreRentalInspectionActivity.this, LocateCarActivity.class));
        }
        finish();
    }
}
