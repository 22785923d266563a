package com.zendalia.activities.exteriorinspection;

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
import com.zendalia.commonvalues.BMHelper;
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
 * One photo step of an inspection: the camera's capture of one side and its description. Done
 * adds the side to the list of the steps before it (the first step starts the list anew) and goes on
 * to the next step; back leaves the flow together with its earlier screens still open. Each step is
 * a subclass that names its layout, side, next screen and list.
 */
public abstract class InspectionStepActivity extends AppCompatActivity implements View.OnClickListener {
    private final int myLayout;
    private final String mySideName;
    private final Class<? extends Activity> myNextStep;
    private final int myTitle;

    /**
     * @param layout one of the activity_*_exterior layouts; the views are found by its id prefix
     * @param title  the title's string, or 0 to keep the layout's
     */
    protected InspectionStepActivity(int layout, String sideName, Class<? extends Activity> nextStep, int title) {
        myLayout = layout;
        mySideName = sideName;
        myNextStep = nextStep;
        myTitle = title;
    }

    /** The sides taken in the earlier steps of this flow. */
    protected abstract ArrayList<ExteriorInfoPojo> earlierSides(SharedPreference session);

    protected abstract void saveSides(SharedPreference session, ArrayList<ExteriorInfoPojo> sides);

    /** The earlier screens of this flow, null where not open. */
    protected abstract Activity[] earlierSteps();

    private static final int PERMISSION_REQUEST_CODE = 1;

    private ImageView mySelectedIMG, myCaptureIMG;
    private BoldCustomTextView myDoneBTN, myTitleTXT;
    private LinearLayout myBackLAY;
    private SharedPreference mySession;
    private ScheduledExecutorService scheduleTaskExecutor;
    ArrayList<ExteriorInfoPojo> myEarlierSides = null;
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
        setContentView(myLayout);
        if (Build.VERSION.SDK_INT > 8) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }
        classAndWidgetInitialize();
    }

    private void classAndWidgetInitialize() {
        mySession = new SharedPreference(this);
        mySelectedIMG = findViewById(viewId("IMG_selected"));
        // The second layout names its capture view IMG_submit.
        int capture = viewId("IMG_capture");
        myCaptureIMG = findViewById(capture != 0 ? capture : viewId("IMG_submit"));
        myDoneBTN = findViewById(viewId("TXT_done"));
        myDescriptionET = findViewById(viewId("ET_description"));
        myBackLAY = findViewById(viewId("LAY_back"));
        myTitleTXT = findViewById(viewId("TXT_title"));
        if (myTitle != 0) {
            myTitleTXT.setText(getResources().getString(myTitle));
        }

        myEarlierSides = earlierSides(mySession);
        clickListener();
    }

    /** The id named layout name + "_" + name, or 0 when the layout has none. */
    private int viewId(String name) {
        return getResources().getIdentifier(getResources().getResourceEntryName(myLayout) + "_" + name, "id", getPackageName());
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
                        // Status "0" ends the session; the FCM token survives the logout.
                        if (new JSONObject(responseStr).getString("status").equals("0")) {
                            String token = mySession.getFCMToken();
                            mySession.putLoginStatus(false);
                            mySession.clear();
                            mySession.putFCMToken(token);
                            Intent intent = new Intent(InspectionStepActivity.this, LoginActivity.class);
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
                mySelectedBitmap = null;
                BMHelper.showResponseErrorAlert(this, getResources().getString(R.string.activity_drive_begin_TXT_went_wrong));
            }
            mySelectedIMG.setImageBitmap(mySelectedBitmap);
            // Done is offered only for a photo that could be decoded.
            myDoneBTN.setVisibility(mySelectedBitmap != null ? View.VISIBLE : View.GONE);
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
        for (Activity step : earlierSteps()) {
            if (step != null) {
                step.finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == myCaptureIMG) {
            askPermission();
        } else if (v == myDoneBTN) {
            ExteriorInfoPojo exteriorInfoPojo = new ExteriorInfoPojo();
            exteriorInfoPojo.setSideAngleName(mySideName);
            exteriorInfoPojo.setDescription(myDescriptionET.getText().toString());
            exteriorInfoPojo.setaFIle(myFile);
            exteriorInfoPojo.setBitmap(mySelectedBitmap);
            ArrayList<ExteriorInfoPojo> sides = new ArrayList<>(myEarlierSides);
            sides.add(exteriorInfoPojo);
            saveSides(mySession, sides);
            startActivity(new Intent(this, myNextStep));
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
