/*
 * Runs one step of an interior inspection: the user takes a photo through the custom camera
 * screen, adds a description, and taps Done. Each resume reads a pending image URI from
 * SharedPreference, decodes and shows it, then clears it; Done appends a "back_left" entry built
 * from the photo, its file and the description to the session's interior list and opens
 * FourInteriorActivity. While the screen is resumed, a scheduled task asks the server for session
 * info every 15 seconds and sends the user to login when the status is "0". Back closes this
 * screen together with the first and second interior screens through their static myContext
 * fields.
 */
package com.zendalia.activities.interiorinspection;

import android.Manifest;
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

public class ThirdInteriorActivity extends AppCompatActivity implements View.OnClickListener {

    private SharedPreference mySession;
    public static final int CAMERA_REQUEST = 10;
    /**
     * Request code that onActivityResult must match before it reads the photo at myCameraFileURI.
     */
    private static int REQUEST_TAKE_PHOTO = 22;


    private ImageView mySelectedIMG;

    private BoldCustomTextView myDoneBTN;

    /**
     * CustomTextView to display Activity Title
     */
    private BoldCustomTextView myTitleTXT;

    /**
     * Back Linear Layout
     */
    private LinearLayout myBackLAY;

    /**
     * myNameStr is the capture timestamp text that names myCapturedImage.
     */
    private String myDirectoryNameStr, myNameStr;
    /**
     * Bitmap shown in mySelectedIMG and stored on Done; null when the last decode in
     * setCapturedImage failed.
     */
    private Bitmap mySelectedBitmap;
    /**
     * Path of the current photo on disk, set in setCapturedImage and onActivityResult and stored
     * in the entry on Done.
     */
    private File myFile;
    /**
     * URI of the current photo; kept across recreation through the "file_uri" bundle key.
     */
    private Uri myCameraFileURI;
    /**
     * Code whose results onRequestPermissionsResult handles.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    private static final int ANDROID_R_PERMISSION_REQUEST_CODE = 2;
    private ImageView myCaptureIMG;

    /**
     * Edittext for Enter Description For Interior Inspection
     */
    private CustomEdittext myDescriptionET;

    /**
     * ScheduledExecutorService for Call GET Session Info Api in every 15 seconds
     */
    private ScheduledExecutorService scheduleTaskExecutor;

    int ucropmustbesuccess = 0;

    /**
     * Timestamped .jpg path inside myImageRoot, built once per screen creation.
     */
    File myCapturedImage;
    File myImageRoot;

    /**
     * Snapshot of the session's interior list, loaded once in classAndWidgetInitialize; Done
     * copies it instead of changing it.
     */
    ArrayList<ExteriorInfoPojo> myEarlierSides = null;
    /**
     * An empty string means no photo is waiting to be shown.
     */
    String strImageURI = "";
    private static final String IMAGE_DIRECTORY_NAME = String.valueOf(R.string.app_name);

    /**
     * Latest created instance of this screen; assigned in onCreate and never cleared in this
     * class.
     */
    public static Activity myContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A restored instance hands off to the splash screen; finish only marks the activity to
        // close, so the layout and setup below still run.
        if (savedInstanceState != null) {
            Intent splashIntent = new Intent(this, SplashActivity.class);
            startActivity(splashIntent);
            finish();
        }
        setContentView(R.layout.activity_third_exterior);
        myContext = this;
        if (Build.VERSION.SDK_INT > 8) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }
        classAndWidgetInitialize();
    }

    /**
     * This method used to Inialize all the Views
     */
    private void classAndWidgetInitialize() {
        mySession = new SharedPreference(ThirdInteriorActivity.this);
        mySelectedIMG = (ImageView) findViewById(R.id.activity_third_exterior_IMG_selected);
        myCaptureIMG = (ImageView) findViewById(R.id.activity_third_exterior_IMG_capture);
        myDoneBTN = (BoldCustomTextView) findViewById(R.id.activity_third_exterior_TXT_done);
        myDescriptionET = (CustomEdittext) findViewById(R.id.activity_third_exterior_ET_description);
        myTitleTXT = findViewById(R.id.activity_third_exterior_TXT_title);
        myBackLAY = findViewById(R.id.activity_third_exterior_LAY_back);

        myTitleTXT.setText(getResources().getString(R.string.txt_interior_inspection_title));

        myDirectoryNameStr = getString(R.string.app_name);
        // The folder sits under the public Pictures directory; a plain file with that name is
        // deleted and replaced by a folder, and mkdir failures are ignored.
        myImageRoot = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), myDirectoryNameStr);

        if (!myImageRoot.exists()) {
            myImageRoot.mkdir();
        } else if (!myImageRoot.isDirectory()) {
            myImageRoot.delete();
            myImageRoot.mkdir();
        }
        // Read only here, so entries written to the session after this screen was created are not
        // seen by Done.
        myEarlierSides = mySession.getInteriorInfoPojoDetails();
        myNameStr = dateToString(new Date(), "yyyy-MM-dd-hh-mm-ss");
        myCapturedImage = new File(myImageRoot, myNameStr + ".jpg");
        clickListener();
    }

    /**
     * @param date
     * @param format
     * @return the date formatted with the given format
     */
    public String dateToString(Date date, String format) {
        // Uses the default locale; the "hh" pattern used by the caller is a 12-hour hour field
        // without an AM/PM marker.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat df = new SimpleDateFormat(format);
        return df.format(date);
    }

    /**
     * This method is used to set the listener to activity views
     */
    private void clickListener() {
        myDoneBTN.setOnClickListener(this);
        myCaptureIMG.setOnClickListener(this);
        // Closing the two earlier interior screens as well as this one takes the user out of the
        // whole interior flow, not just one step back.
        myBackLAY.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (FirstInteriorActivity.myContext != null) {
                    FirstInteriorActivity.myContext.finish();
                }
                if (SecondInteriorActivity.myContext != null) {
                    SecondInteriorActivity.myContext.finish();
                }
                finish();
            }
        });
    }

    /**
     * Schedule the task to call getSessionInfo() every 15s
     */
    private void checkSessionInfo() {

        // A new executor is made on every resume and the field is overwritten; onPause shuts the
        // previous one down, so the call order onResume then onPause keeps only one poller alive.
        scheduleTaskExecutor = Executors.newScheduledThreadPool(15);

        // This schedule a task to run every 15s:
        scheduleTaskExecutor.scheduleAtFixedRate(new Runnable() {
            public void run() {
                getSessionInfo();

            }
        }, 0, 15, TimeUnit.SECONDS);
    }

    /**
     * this api is used for get session info from the server with device token and common token
     */
    private void getSessionInfo() {
        // The request sends the common token as the "Auth" header and the FCM token in the body;
        // enqueue keeps network work off the scheduler thread.
        APIInterface apiInterface = ApiClient.getClient().create(APIInterface.class);
        HashMap<String, String> myHeaderMap = new HashMap<>();
        myHeaderMap.put("Auth", mySession.getCommonToken());
        HashMap<String, String> myBodyMap = new HashMap<>();
        myBodyMap.put("device_token", mySession.getFCMToken());
        Call<ResponseBody> call = apiInterface.getSessionInfo(myHeaderMap, myBodyMap);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // A missing "status" key or an unreadable body raises an exception that is
                    // caught and printed, so that poll is skipped.
                    if ((response != null) && (response.body() != null)) {
                        String responseStr = response.body().string();
                        JSONObject myJsonObject = new JSONObject(responseStr);
                        String statusStr = myJsonObject.getString("status");

                        // Status "0" logs the user out; any other value changes nothing.
                        if (statusStr.equals("0")) {
                            // The FCM token is read before clear wipes the preferences and written
                            // back after, so the device token outlives the logout.
                            String DeviceTokenStr = mySession.getFCMToken();
                            mySession.putLoginStatus(false);
                            mySession.clear();
                            mySession.putFCMToken(DeviceTokenStr);
                            Intent loginIntent = new Intent(ThirdInteriorActivity.this, LoginActivity.class);
                            // NEW_TASK with CLEAR_TASK removes every screen of this task,
                            // including this one, so back cannot return to the inspection.
                            loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(loginIntent);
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
        // The photo is loaded before polling starts, so a decode failure alert appears even if the
        // session check later logs out.
        setCapturedImage();
        checkSessionInfo();
    }

    /**
     * This method is used to set captured image to activity this is used both time to page open time or back pressed time
     */
    private void setCapturedImage() {
        // An empty URI returns at once and keeps whatever image and Done state are already on
        // screen.
        strImageURI = mySession.getImageURI();
        if (strImageURI.equals("")) {
            return;
        }
        myCameraFileURI = Uri.parse(strImageURI);
        // getPath queries the MediaStore data column and falls back to the URI's own path when no
        // cursor comes back.
        myFile = new File(getPath(myCameraFileURI));
        try {
            // ImageDecoder is used from Android P on; older versions use
            // MediaStore.Images.Media.getBitmap on the same URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                ImageDecoder.Source source = ImageDecoder.createSource(getApplicationContext().getContentResolver(), myCameraFileURI);
                mySelectedBitmap = ImageDecoder.decodeBitmap(source);
            } else mySelectedBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), myCameraFileURI);


        } catch (IOException e) {
            System.out.println("-------bitmap exception---- " + e.getMessage());
            mySelectedBitmap = null;
            BMHelper.showResponseErrorAlert(ThirdInteriorActivity.this, getResources().getString(R.string.activity_drive_begin_TXT_went_wrong));
        }
        mySelectedIMG.setImageBitmap(mySelectedBitmap);
        // Done is offered only for a photo that could be decoded.
        myDoneBTN.setVisibility(mySelectedBitmap != null ? View.VISIBLE : View.GONE);
        // Clearing the URI means a later resume, such as coming back from FourInteriorActivity,
        // keeps the shown photo instead of decoding it again.
        mySession.putImageURI("");
    }


    private void SelectImage() {
        // Started with startActivity, not for a result, so this screen picks the photo up in
        // onResume through the session image URI.
        Intent cameraIntent = new Intent(ThirdInteriorActivity.this, CustomCameraActivity.class);
        startActivity(cameraIntent);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // shutdown stops further periodic runs; a request already enqueued can still deliver its
        // response.
        scheduleTaskExecutor.shutdown();
    }

    @Override
    public void onBackPressed() {
        // super finishes this screen; the earlier interior screens are then finished too, matching
        // the back layout's behaviour.
        super.onBackPressed();

        if (FirstInteriorActivity.myContext != null) {
            FirstInteriorActivity.myContext.finish();
        }
        if (SecondInteriorActivity.myContext != null) {
            SecondInteriorActivity.myContext.finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_third_exterior_IMG_capture:
                /**
                 * Ask permission to the user to access Camera Permission
                 */
                askPermission();
                break;
            case R.id.activity_third_exterior_TXT_done:

                /**
                 * Store ExteriorInfoPojo details to ExteriorInfoPojo ArrayList
                 */
                ExteriorInfoPojo exteriorInfoPojo = new ExteriorInfoPojo();
                // The side name is fixed to "back_left" for every entry this screen adds.
                exteriorInfoPojo.setSideAngleName("back_left");
                // The description may be empty; it is stored as typed.
                exteriorInfoPojo.setDescription(myDescriptionET.getText().toString());
                exteriorInfoPojo.setaFIle(myFile);
                exteriorInfoPojo.setBitmap(mySelectedBitmap);

                /**
                 * Add a single item to Arraylist
                 */
                ArrayList<ExteriorInfoPojo> sides = new ArrayList<>(myEarlierSides);
                sides.add(exteriorInfoPojo);

                /**
                 * Store Arraylist to Session
                 */
                mySession.putInteriorInfoPojo(sides);
                /**
                 * Move to FourInteriorActivity Activity
                 */
                Intent interiorIntent = new Intent(ThirdInteriorActivity.this, FourInteriorActivity.class);
                // This screen is not finished, so back from the next step returns here.
                startActivity(interiorIntent);
        }
    }

    /**
     * This method is used to ask permission for Camera
     */
    private void askPermission() {

        // All three permissions must be held before the camera screen opens.
        if (checkPermissionForReadExtertalStorage() && checkWriteExternalStoragePermission() && checkCameraPermission()) {
            /**
             * Move To SelectImage method
             */
            SelectImage();
        } else {
            /**
             * Request the Permission
             */
            requestPermission();
        }
    }

    private void exceptReadPermission() {
        ActivityCompat.requestPermissions(
                this,
                new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                },
                ANDROID_R_PERMISSION_REQUEST_CODE
        );
    }

    /**
     * This method is used to request Permissions if user doesn't enables the permissions
     */
    private void requestPermission() {
        // CAMERA is listed twice, and grant results follow this order by position: index 0 and 1
        // are camera, 2 is write storage and 3 is read storage.
        ActivityCompat.requestPermissions(
                this,
                new String[]{Manifest.permission.CAMERA,
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                },
                PERMISSION_REQUEST_CODE
        );
    }

    /**
     * Creating file uri to store image/video
     */
    public Uri getOutputMediaFileUri(int type) {
        // A null file from getOutputMediaFile, for a type other than 1 or a failed mkdirs, makes
        // Uri.fromFile throw NullPointerException.
        return Uri.fromFile(getOutputMediaFile(type));
    }

    /**
     * returning image / video
     */
    @SuppressLint("SimpleDateFormat")
    private static File getOutputMediaFile(int type) {
        System.out.println("---------type---------" + type);
        File mediaStorageDir = new File(
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                IMAGE_DIRECTORY_NAME);

        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("Tag", "Oops! Failed create " + IMAGE_DIRECTORY_NAME + " directory");
                return null;
            }
        }

        @SuppressLint("SimpleDateFormat") String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.getDefault()).format(new Date());

        File mediaFile;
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
        // Save file url in bundle
        outState.putParcelable("file_uri", myCameraFileURI);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        System.out.println("-------onRestoreInstanceState-------------srt------");
        // get the file url
        myCameraFileURI = savedInstanceState.getParcelable("file_uri");
    }

    /**
     * Rotates the whole bitmap about its origin with filtering; for 90 or 270 degrees the size
     * swaps, so 400x300 becomes 300x400.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {

            if (requestCode == REQUEST_TAKE_PHOTO) {

                /**
                 * Camera Result working
                 */
                if (requestCode == REQUEST_TAKE_PHOTO) {
                    try {
                        Bitmap myBitmap = null;
                        String filePath;
                        File vFile = null;
                        int orientation = 0;
                        BitmapFactory.Options sampleoptions = new BitmapFactory.Options();
                        // A sample size of 8 decodes every eighth pixel per side, so a 4000x3000
                        // photo becomes 500x375.
                        sampleoptions.inSampleSize = 8;
                        myBitmap = BitmapFactory.decodeFile(myCameraFileURI.getPath(), sampleoptions);

                        filePath = myCameraFileURI.getPath();
                        vFile = new File(filePath);
                        ExifInterface exif = new ExifInterface(filePath);
                        // ORIENTATION_UNDEFINED is the fallback when the file has no orientation
                        // tag, and it goes to the default branch below.
                        orientation = exif.getAttributeInt(
                                ExifInterface.TAG_ORIENTATION,
                                ExifInterface.ORIENTATION_UNDEFINED);
                        Uri myFileUri = Uri.fromFile(vFile);
                        try {
                            // This full-size decode is replaced by the switch below, which assigns
                            // mySelectedBitmap from the sampled myBitmap in every branch.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                ImageDecoder.Source source = ImageDecoder.createSource(getApplicationContext().getContentResolver(), myFileUri);
                                mySelectedBitmap = ImageDecoder.decodeBitmap(source);
                            } else mySelectedBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), myFileUri);


                        } catch (IOException e) {
                            System.out.println("-------bitmap exception---- " + e.getMessage());
                        }
                        switch (orientation) {
                            // Normal, undefined and flipped orientations keep the sampled bitmap
                            // as it is.
                            default:
                                mySelectedBitmap = myBitmap;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                mySelectedBitmap = rotateImage(myBitmap, 90);
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_270:
                                mySelectedBitmap = rotateImage(myBitmap, 270);
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_180:
                                mySelectedBitmap = rotateImage(myBitmap, 180);
                                break;
                        }
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        mySelectedBitmap.compress(Bitmap.CompressFormat.JPEG, 50, bytes);
                        mySelectedIMG.setImageBitmap(mySelectedBitmap);
                        myDoneBTN.setVisibility(View.VISIBLE);

                        myFile = new File(getPath(myFileUri));
                    } catch (Exception Ex) {
                        Ex.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * This method is used to get path from uri of Camera
     *
     * @param uri
     * @return myPath
     */
    public String getPath(Uri uri) {
        if (uri == null) {
            return null;
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        @SuppressWarnings("deprecation")
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        }
        // Used when the resolver gives no cursor, for example for a plain file path.
        return uri.getPath();
    }

    /**
     * This method is used to check for is Permission for Camera Granted or Not if Camera Permission Granted it will return true or else it will return false
     *
     * @return true or false depends upon the permission
     */
    private boolean checkCameraPermission() {
        int result = ContextCompat.checkSelfPermission(ThirdInteriorActivity.this, Manifest.permission.CAMERA);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * This method is used to check for is Permission for Camera Granted or Not if Camera Permission Granted it will return true or else it will return false
     *
     * @return true or false depends upon the permission
     */
    private boolean checkAccessCoarseLocationPermission() {
        int result = ContextCompat.checkSelfPermission(ThirdInteriorActivity.this, Manifest.permission.CAMERA);
        return result == PackageManager.PERMISSION_GRANTED;
    }


    private boolean checkWriteExternalStoragePermission() {
        int result = ContextCompat.checkSelfPermission(ThirdInteriorActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * This method is used to check for is Permission the Read External Storage Granted or Not if Read External Permission Granted it will return true or else it will return false
     *
     * @return true or false depends upon the permission
     */
    public boolean checkPermissionForReadExtertalStorage() {
        int result = ContextCompat.checkSelfPermission(ThirdInteriorActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * this method is used to Overide the onRequestPermissionResult method
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only PERMISSION_REQUEST_CODE is handled; an empty result array, as when the request is
        // cancelled, does nothing.
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0) {
                    // Indices follow the order in requestPermission: two camera entries, then
                    // write storage; the read storage result at index 3 is not examined.
                    boolean firstCameraAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean cameraAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    boolean storageAccepted = grantResults[2] == PackageManager.PERMISSION_GRANTED;

                    // If any checked permission is denied, nothing happens and the user must tap
                    // capture again to be asked.
                    if (firstCameraAccepted && cameraAccepted && storageAccepted) {
                        /**
                         * Move To SelectImage method
                         */
                        SelectImage();
                    }
                }
                break;
        }
    }
}
