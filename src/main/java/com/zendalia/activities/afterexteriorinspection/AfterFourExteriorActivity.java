package com.zendalia.activities.afterexteriorinspection;

import android.Manifest.permission;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zendalia.R;
import com.zendalia.activities.login.LoginActivity;
import com.zendalia.activities.login.SplashActivity;
import com.zendalia.camera.CustomCameraActivity;
import com.zendalia.pojo.ExteriorInfoPojo;
import com.zendalia.preference.SharedPreference;
import com.zendalia.reftrofit.APIInterface;
import com.zendalia.reftrofit.ApiClient;
import com.zendalia.textview.BoldCustomTextView;
import com.zendalia.textview.CustomEdittext;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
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

/**
 * Fourth after-rental exterior step: the "front_left" photo and its description. It appends to the
 * after-rental exterior list and goes on to FinalAfterExteriorActivity.
 */
public class AfterFourExteriorActivity extends AppCompatActivity implements View.OnClickListener {
    private static final int PERMISSION_REQUEST_CODE = 1;
    public static Activity myContext;

    private ImageView mySelectedIMG, myCaptureIMG;
    private BoldCustomTextView myDoneBTN;
    private LinearLayout myBackLAY;
    private SharedPreference mySession;
    private ScheduledExecutorService scheduleTaskExecutor;
    ArrayList<ExteriorInfoPojo> myMemberInfoList = null;
    private CustomEdittext myDescriptionET;
    String strImageURI = "";
    private Uri myCameraFileURI;
    private Bitmap mySelectedBitmap;
    private File myFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored instance is not resumed: the flow restarts from SplashActivity.
        if (savedInstanceState != null) {
            startActivity(new Intent(this, SplashActivity.class));
            finish();
        }
        setContentView(R.layout.activity_four_exterior);
        myContext = this;
        if (Build.VERSION.SDK_INT > 8) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }
        classAndWidgetInitialize();
    }

    private void classAndWidgetInitialize() {
        mySession = new SharedPreference(this);
        mySelectedIMG = findViewById(R.id.activity_four_exterior_IMG_selected);
        myCaptureIMG = findViewById(R.id.activity_four_exterior_IMG_capture);
        myDoneBTN = findViewById(R.id.activity_four_exterior_TXT_done);
        myDescriptionET = findViewById(R.id.activity_four_exterior_ET_description);
        myBackLAY = findViewById(R.id.activity_four_exterior_LAY_back);

        myMemberInfoList = mySession.getAfterExteriorInfoPojoDetails();
        clickListener();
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
        HashMap<String, String> header = new HashMap<>();
        header.put("Auth", mySession.getCommonToken());
        HashMap<String, String> body = new HashMap<>();
        body.put("device_token", mySession.getFCMToken());
        apiService.getSessionInfo(header, body).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                try {
                    if (response.body() != null) {
                        String responseStr = response.body().string();
                        Log.e("session info 1In", responseStr);
                        // Status "0" ends the session; the FCM token survives the logout.
                        if (new JSONObject(responseStr).getString("status").equals("0")) {
                            String token = mySession.getFCMToken();
                            mySession.putLoginStatus(false);
                            mySession.clear();
                            mySession.putFCMToken(token);
                            Intent intent = new Intent(AfterFourExteriorActivity.this, LoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        setCapturedImage();
        checkSessionInfo();
    }

    /**
     * The camera screen leaves its capture in the session as a URI string; "" means nothing new.
     * It is reset after use so the same image is not applied again.
     */
    private void setCapturedImage() {
        strImageURI = mySession.getImageURI();
        if (!strImageURI.equals("")) {
            myCameraFileURI = Uri.parse(strImageURI);
            myFile = new File(getPath(myCameraFileURI));
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    ImageDecoder.Source source = ImageDecoder.createSource(getApplicationContext().getContentResolver(), myCameraFileURI);
                    mySelectedBitmap = ImageDecoder.decodeBitmap(source);
                } else {
                    mySelectedBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), myCameraFileURI);
                }
            } catch (IOException e) {
                System.out.println("-------bitmap exception---- " + e.getMessage());
            }
            mySelectedIMG.setImageBitmap(mySelectedBitmap);
            myDoneBTN.setVisibility(View.VISIBLE);
            mySession.putImageURI("");
        }
    }

    private void SelectImage() {
        startActivity(new Intent(this, CustomCameraActivity.class));
    }

    @Override
    protected void onPause() {
        super.onPause();
        scheduleTaskExecutor.shutdown();
    }

    private void clickListener() {
        myCaptureIMG.setOnClickListener(this);
        myDoneBTN.setOnClickListener(this);
        myBackLAY.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishEarlierSteps();
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finishEarlierSteps();
    }

    /**
     * Closes the earlier screens of this flow still alive, so back leaves the whole sequence.
     */
    private void finishEarlierSteps() {
        if (AfterFirstExteriorActivity.myContext != null) {
            AfterFirstExteriorActivity.myContext.finish();
        }
        if (AfterSecondExteriorActivity.myContext != null) {
            AfterSecondExteriorActivity.myContext.finish();
        }
        if (AfterThirdExteriorActivity.myContext != null) {
            AfterThirdExteriorActivity.myContext.finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_four_exterior_IMG_capture:
                askPermission();
                break;

            case R.id.activity_four_exterior_TXT_done:
                ExteriorInfoPojo exteriorInfoPojo = new ExteriorInfoPojo();
                exteriorInfoPojo.setSideAngleName("front_left");
                exteriorInfoPojo.setDescription(myDescriptionET.getText().toString());
                exteriorInfoPojo.setaFIle(myFile);
                exteriorInfoPojo.setBitmap(mySelectedBitmap);
                myMemberInfoList.add(exteriorInfoPojo);
                mySession.putAfterExteriorInfoPojo(myMemberInfoList);
                startActivity(new Intent(this, FinalAfterExteriorActivity.class));
                break;
        }
    }

    /**
     * The camera opens only when read storage, write storage and camera are all granted;
     * otherwise the whole set is requested.
     */
    private void askPermission() {
        if (checkPermissionForReadExtertalStorage() && checkWriteExternalStoragePermission() && checkCameraPermission()) {
            SelectImage();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{
                    permission.CAMERA,
                    permission.WRITE_EXTERNAL_STORAGE,
                    permission.READ_EXTERNAL_STORAGE
            }, PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * The DATA column when the resolver knows the uri, else the uri's own path.
     */
    public String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            String path = cursor.getString(column_index);
            cursor.close();
            return path;
        }
        return uri.getPath();
    }

    private boolean checkCameraPermission() {
        return ContextCompat.checkSelfPermission(this, permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean checkWriteExternalStoragePermission() {
        return ContextCompat.checkSelfPermission(this, permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean checkPermissionForReadExtertalStorage() {
        return ContextCompat.checkSelfPermission(this, permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE && grantResults.length > 0) {
            boolean allGranted = true;
            for (int result : grantResults) {
                allGranted &= result == PackageManager.PERMISSION_GRANTED;
            }
            if (allGranted) {
                SelectImage();
            }
        }
    }
}
