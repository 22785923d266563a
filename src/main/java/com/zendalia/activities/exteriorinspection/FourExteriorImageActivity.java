/*
 * Runs the fourth exterior photo step of an inspection. The user opens a custom camera, and the
 * resulting photo is shown in a preview. Done then appends a "front_left" side, with its
 * description, file and bitmap, to the list of sides kept in the shared preference and opens the
 * final exterior screen. The photo is picked up from the session's stored image URI, which
 * onResume reads and then clears; onActivityResult also handles request code 22 by decoding a file
 * URI and applying EXIF rotation. While the screen is in the foreground, a scheduled task polls
 * the session API every fifteen seconds and sends the user to login when the server reports status
 * "0".
 */
package com.zendalia.activities.exteriorinspection;

import android.Manifest.permission;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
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

import com.zendalia.InspectionHintActivity;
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FourExteriorImageActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request code used by requestPermission; it is the only code that onRequestPermissionsResult
     * acts on.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * Request code used by exceptReadPermission; results under it match no case in
     * onRequestPermissionsResult, so nothing follows.
     */
    private static final int ANDROID_R_PERMISSION_REQUEST_CODE = 2;
    /**
     * Request code that onActivityResult matches before it decodes a returned photo.
     */
    private static int REQUEST_TAKE_PHOTO = 22;
    public static final int CAMERA_REQUEST = 10;
    /**
     * Static reference to the current instance, set in onCreate; the back handlers here use the
     * same kind of field on the earlier step screens to finish them.
     */
    public static Activity myContext;
    private static final String IMAGE_DIRECTORY_NAME = String.valueOf(R.string.app_name);
    int ucropmustbesuccess = 0;

    private ImageView mySelectedIMG, myCaptureIMG;
    private BoldCustomTextView myDoneBTN;
    private LinearLayout myBackLAY;
    private SharedPreference mySession;
    private ScheduledExecutorService scheduleTaskExecutor;
    ArrayList<ExteriorInfoPojo> myEarlierSides = null;
    private CustomEdittext myDescriptionET;
    String strImageURI = "";
    /**
     * URI of the latest photo; it is saved and restored with instance state under "file_uri" and
     * read by onActivityResult.
     */
    private Uri myCameraFileURI;
    private String myNameStr;
    File myCapturedImage, myImageRoot;
    /**
     * Photo shown in the preview and stored with the side on Done; it is null after a failed
     * decode in setCapturedImage.
     */
    private Bitmap mySelectedBitmap;
    /**
     * File resolved from the photo URI through getPath and attached to the side on Done.
     */
    private File myFile;
    private String myDirectoryNameStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated instance is sent back to the splash screen; finish() only schedules closing,
        // so the rest of onCreate still runs.
        if (savedInstanceState != null) {
            startActivity(new Intent(this, SplashActivity.class));
            finish();
        }
        setContentView(R.layout.activity_four_exterior);
        myContext = this;
        if (Build.VERSION.SDK_INT > 8) {
            // Installs a VM policy with no checks enabled, replacing any VM-level StrictMode
            // detection for the whole process.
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
        myDirectoryNameStr = getString(R.string.app_name);

        // Target folder is Pictures/<app name> on shared external storage.
        myImageRoot = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), myDirectoryNameStr);
        if (!myImageRoot.exists()) {
            myImageRoot.mkdir();
        } else if (!myImageRoot.isDirectory()) {
            myImageRoot.delete();
            myImageRoot.mkdir();
        }

        // Sides captured in earlier steps. The Done button writes them back with this side
        // appended.
        myEarlierSides = mySession.getExteriorInfoPojoDetails();
        // The hour uses the 12-hour field hh with no AM/PM marker, so the same clock time in the
        // morning and the evening gives the same name.
        myNameStr = dateToString(new Date(), "yyyy-MM-dd-hh-mm-ss");
        myCapturedImage = new File(myImageRoot, myNameStr + ".jpg");
        clickListener();
    }

    @SuppressLint("SimpleDateFormat")
    public String dateToString(Date date, String format) {
        // No Locale is passed, so the device's default locale is used.
        SimpleDateFormat df = new SimpleDateFormat(format);
        return df.format(date);
    }

    private void checkSessionInfo() {
        // A new executor is made on every resume, and onPause shuts down the one from the latest
        // resume. The first poll runs at once (delay 0), and the next ones follow every 15
        // seconds.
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
        // The Auth header carries the common session token, and the body carries the FCM device
        // token.
        header.put("Auth", mySession.getCommonToken());
        HashMap<String, String> body = new HashMap<>();
        body.put("device_token", mySession.getFCMToken());

        Call<ResponseBody> call = apiService.getSessionInfo(header, body);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                try
                {
                    if (response != null && response.body() != null)
                    {
                        String responseStr = response.body().string();
                        JSONObject jsonObject = new JSONObject(responseStr);
                        // Any status other than "0" leaves the session as it is; a missing
                        // "status" key throws JSONException, which is only logged.
                        String status = jsonObject.getString("status");
                        if (status.equals("0"))
                        {
                            // The FCM token is read before clear() and written back after it, so
                            // the device token survives logout while all other session data is
                            // wiped.
                            String token = mySession.getFCMToken();
                            mySession.putLoginStatus(false);
                            mySession.clear();
                            mySession.putFCMToken(token);
                            Intent intent = new Intent(FourExteriorImageActivity.this, LoginActivity.class);
                            // NEW_TASK together with CLEAR_TASK removes this and every other
                            // activity in the task, so Back cannot return to the inspection.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }
                    }
                }
                catch (JSONException | IOException e)
                {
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

    private void setCapturedImage() {
        strImageURI = mySession.getImageURI();
        // An empty string means no photo URI has been handed over since the last resume.
        if (!strImageURI.equals("")) {

            myCameraFileURI = Uri.parse(strImageURI);
            // getPath falls back to the URI's own path when the media query yields no cursor.
            myFile = new File(getPath(myCameraFileURI));

            try {
                // ImageDecoder exists from API 28; older versions use the MediaStore helper.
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
            // The URI is cleared after a successful or failed decode, so the next resume does not
            // reload the same photo.
            mySession.putImageURI("");
        }
    }

    /**
     * Opens the custom camera without awaiting a result; setCapturedImage picks up a photo URI
     * from the session on the next resume.
     */
    private void SelectImage() {
        Intent cameraINT = new Intent(FourExteriorImageActivity.this, CustomCameraActivity.class);
        startActivity(cameraINT);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Shutting down stops further polls; a call already enqueued still completes.
        scheduleTaskExecutor.shutdown();
    }

    private void clickListener() {
        myCaptureIMG.setOnClickListener(this);
        myDoneBTN.setOnClickListener(this);
        myBackLAY.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes every earlier step screen whose static instance is set, then this one,
                // which ends the whole exterior flow.
                if (InspectionHintActivity.myContext != null) {
                    InspectionHintActivity.myContext.finish();
                }
                if (FirstExteriorImageActivity.myContext != null) {
                    FirstExteriorImageActivity.myContext.finish();
                }
                if (SecondExteriorImageActivity.myContext != null) {
                    SecondExteriorImageActivity.myContext.finish();
                }
                if (ThirdExteriorImageActivity.myContext != null) {
                    ThirdExteriorImageActivity.myContext.finish();
                }

                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super finishes this screen, and the calls below then close the earlier step screens, as
        // the back-arrow handler does.
        super.onBackPressed();
        if (InspectionHintActivity.myContext != null) {
            InspectionHintActivity.myContext.finish();
        }
        if (FirstExteriorImageActivity.myContext != null) {
            FirstExteriorImageActivity.myContext.finish();
        }
        if (SecondExteriorImageActivity.myContext != null) {
            SecondExteriorImageActivity.myContext.finish();
        }
        if (ThirdExteriorImageActivity.myContext != null) {
            ThirdExteriorImageActivity.myContext.finish();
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
                // This step always records the "front_left" side.
                exteriorInfoPojo.setSideAngleName("front_left");
                exteriorInfoPojo.setDescription(myDescriptionET.getText().toString());
                exteriorInfoPojo.setaFIle(myFile);
                exteriorInfoPojo.setBitmap(mySelectedBitmap);
                // myEarlierSides is copied, not appended to, so pressing Done twice stores the
                // earlier sides plus one entry each time rather than accumulating duplicates.
                ArrayList<ExteriorInfoPojo> sides = new ArrayList<>(myEarlierSides);
                sides.add(exteriorInfoPojo);
                mySession.putExteriorInfoPojo(sides);
                // Unlike back navigation, Done leaves the step screens open beneath the final
                // screen.
                Intent finalExteriorINT = new Intent(this, FinalExteriorActivity.class);
                startActivity(finalExteriorINT);
                break;
        }

    }

    private void askPermission() {
        // Read storage, write storage and camera are checked in that order; any missing one
        // triggers the same full request, and the camera opens only when all three are granted.
        if (!checkPermissionForReadExtertalStorage()) {
            requestPermission();
        } else if (!checkWriteExternalStoragePermission()) {
            requestPermission();
        } else if (!checkCameraPermission()) {
            requestPermission();
        } else {
            SelectImage();
        }
    }

    /**
     * Requests the three permissions under code 2, which the result handler does not act on.
     */
    private void exceptReadPermission() {
        ActivityCompat.requestPermissions(this, new String[]{
                permission.CAMERA,
                permission.WRITE_EXTERNAL_STORAGE,
                permission.READ_EXTERNAL_STORAGE
        }, ANDROID_R_PERMISSION_REQUEST_CODE);
    }

    private void requestPermission() {
        // CAMERA appears twice, so grantResults indices 0 and 1 are both camera, 2 is write
        // storage and 3 is read storage.
        ActivityCompat.requestPermissions(this, new String[]{
                permission.CAMERA,
                permission.CAMERA,
                permission.WRITE_EXTERNAL_STORAGE,
                permission.READ_EXTERNAL_STORAGE
        }, PERMISSION_REQUEST_CODE);
    }

    /**
     * Get uri for store the image
     */
    public Uri getOutputMediaFileUri(int type) {
        return Uri.fromFile(getOutputMediaFile(type));
    }

    /**
     * Create a folder for store image after capture
     */
    private static File getOutputMediaFile(int type) {
        System.out.println("---------type---------" + type);
        File mediaStorageDir = new File(
                Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES),
                IMAGE_DIRECTORY_NAME);
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("Tag", "Oops! Failed create "
                        + IMAGE_DIRECTORY_NAME + " directory");
                return null;
            }
        }
        @SuppressLint("SimpleDateFormat")
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.getDefault()).format(
                new Date());
        File mediaFile;
        // Only type 1 yields a file named IMG_yyyyMMdd_HHmmss.jpg, with a 24-hour hour field; any
        // other type, or a folder that cannot be created, returns null.
        if (type == 1) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "IMG_" + timeStamp + ".jpg");
        } else {
            return null;
        }
        return mediaFile;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        System.out.println("-------onSaveInstanceState-------------srt------");
        // Saved so onRestoreInstanceState can put the photo URI back, though onCreate sends any
        // recreated instance to the splash screen.
        outState.putParcelable("file_uri", myCameraFileURI);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        System.out.println("-------onRestoreInstanceState-------------srt------");
        myCameraFileURI = savedInstanceState.getParcelable("file_uri");
    }

    /**
     * Returns a new bitmap rotated about the origin with filtering; for 90 or 270 degrees, width
     * and height swap, so 400x300 becomes 300x400.
     */
    public static Bitmap rotateImage(Bitmap src, float degree) {
        // create new matrix object
        Matrix matrix = new Matrix();
        // setup rotation degree
        matrix.postRotate(degree);
        // return new bitmap rotated using matrix
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored.
        if (resultCode == RESULT_OK) {

            if (requestCode == REQUEST_TAKE_PHOTO) {
                if (requestCode == REQUEST_TAKE_PHOTO) {
                    try {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // A sample size of 8 decodes one pixel in eight per side, for example a
                        // 4000x3000 photo becomes 500x375.
                        options.inSampleSize = 8;
                        Bitmap bitmap = BitmapFactory.decodeFile(myCameraFileURI.getPath(), options);
                        String filePath = myCameraFileURI.getPath();
                        File file = new File(filePath);

                        // The EXIF orientation tag defaults to UNDEFINED when absent, which takes
                        // the default branch below with no rotation.
                        ExifInterface exif = new ExifInterface(filePath);
                        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

                        Uri uriForFile = Uri.fromFile(file);

                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                ImageDecoder.Source source = ImageDecoder.createSource(getApplicationContext().getContentResolver(), uriForFile);
                                mySelectedBitmap = ImageDecoder.decodeBitmap(source);
                            } else {
                                mySelectedBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uriForFile);
                            }
                        } catch (IOException e) {
                            System.out.println("-------bitmap exception---- " + e.getMessage());
                        }

                        // Every branch assigns from the sampled bitmap, so the preview gets the
                        // one-eighth decode rotated to match EXIF; for example, ROTATE_90 on
                        // 500x375 gives 375x500.
                        switch (orientation) {
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                mySelectedBitmap = rotateImage(bitmap, 90);
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_180:
                                mySelectedBitmap = rotateImage(bitmap, 180);
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_270:
                                mySelectedBitmap = rotateImage(bitmap, 270);
                                break;
                            default:
                                mySelectedBitmap = bitmap;
                        }

                        ByteArrayOutputStream stream = new ByteArrayOutputStream();

                        mySelectedBitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);

                        mySelectedIMG.setImageBitmap(mySelectedBitmap);

                        myDoneBTN.setVisibility(View.VISIBLE);
                        // The file is resolved through getPath, the same way setCapturedImage does
                        // it.
                        myFile = new File(getPath(uriForFile));



                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }
    }

    //get actual image path
    public String getPath(Uri uri) {

        // A null URI gives a null path.
        if (uri == null) {
            return null;
        }
        // managedQuery ties the cursor to this activity's lifecycle; the DATA column holds the
        // file-system path of a media-store image.
        Cursor cursor = managedQuery(uri, new String[]{
                        MediaStore.Images.Media.DATA},
                null, null, null);
        if (cursor != null) {
            int columnIndex = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(columnIndex);
        }
        // When the query yields no cursor, the URI's own path component is returned as is.
        return uri.getPath();
    }

    /*-- PERMISSION --*/
    private boolean checkCameraPermission() {
        int result = ContextCompat.checkSelfPermission(this, permission.CAMERA);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    private boolean checkAccessCoarseLocationPermission() {
        int result = ContextCompat.checkSelfPermission(this, permission.CAMERA);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    private boolean checkWriteExternalStoragePermission() {
        int result = ContextCompat.checkSelfPermission(this, permission.WRITE_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;
    }
    public boolean checkPermissionForReadExtertalStorage() {
        int result = ContextCompat.checkSelfPermission(this, permission.READ_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // An empty result array means the request was interrupted, so nothing happens.
                if (grantResults.length > 0) {
                    boolean firstCameraAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    // Indices follow the order in requestPermission, so the read-storage result at
                    // index 3 is not part of this check.
                    boolean cameraAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    boolean storageAccepted = grantResults[2] == PackageManager.PERMISSION_GRANTED;
                    if (firstCameraAccepted && cameraAccepted && storageAccepted) {
                        SelectImage();
                    }
                }
                break;
        }
    }


}
