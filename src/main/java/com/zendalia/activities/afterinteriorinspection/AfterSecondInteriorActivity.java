/*
 * Runs one step of the interior photo flow. The user opens the custom camera, the photo it leaves
 * in the session is shown, and Done saves that photo with a description as the "back_right" entry
 * before opening AfterThirdInteriorActivity. On each resume, setCapturedImage picks up and clears
 * the image URI stored in SharedPreference. checkSessionInfo then starts a 15-second poll of the
 * session API that logs the user out when the server reports status "0", and onPause stops that
 * poll. Back, by button or key, finishes this screen and the earlier flow screens through their
 * static myContext fields.
 */
package com.zendalia.activities.afterinteriorinspection;

import android.Manifest;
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
import com.zendalia.activities.afterexteriorinspection.AfterPhotoHintActivity;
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

public class AfterSecondInteriorActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Static handle to the running instance, the same kind of field this class uses to reach
     * AfterFirstInteriorActivity and AfterPhotoHintActivity and finish them.
     */
    public static Activity myContext;
    File myImageRoot;
    File myCapturedImage;
    /**
     * Entries saved by earlier steps, read once from the session in classAndWidgetInitialize; Done
     * copies this list rather than changing it.
     */
    ArrayList<ExteriorInfoPojo> myEarlierSides = null;
    /**
     * Last value read from the session's image URI; an empty string means no new photo is waiting.
     */
    String strImageURI = "";
    private String myDirectoryNameStr;
    private ImageView mySelectedIMG, myCaptureIMG;
    private ScheduledExecutorService scheduleTaskExecutor;
    private BoldCustomTextView myDoneBTN;
    private static final String IMAGE_DIRECTORY_NAME = String.valueOf(R.string.app_name);
    private static final int PERMISSION_REQUEST_CODE = 1;
    private static final int ANDROID_R_PERMISSION_REQUEST_CODE = 2;
    private BoldCustomTextView myTitleTXT;
    /**
     * URI of the photo being handled; written to the instance state bundle and read by
     * onActivityResult.
     */
    private Uri myCameraFileURI;
    private SharedPreference mySession;
    private CustomEdittext myDescriptionET;
    private String myNameStr;
    /**
     * The only request code onActivityResult acts on; results with other codes are ignored.
     */
    private static int REQUEST_TAKE_PHOTO = 22;
    /**
     * Bitmap and file of the shown photo; both go into the entry that Done saves.
     */
    private Bitmap mySelectedBitmap;
    private File myFile;
    private LinearLayout myBackLAY;

    /*region // Override method used for  oncreate */

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity restarts the app from the splash screen
        if (savedInstanceState != null) {
            startActivity(new Intent(this, SplashActivity.class));
            // finish() does not return from onCreate, so the layout and widgets below are still
            // set up for this closing instance.
            this.finish();
        }
        setContentView(R.layout.activity_second_exterior);

        myContext = this;
        // Every API level from 9 on passes this test, so the policy is set on all newer devices.
        if (Build.VERSION.SDK_INT > 8) {

            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();

            StrictMode.setVmPolicy(builder.build());
        }

        /*
         * Method to initialize the class and Widgets
         */
        classAndWidgetInitialize();
    }

    /*endregion*/

    /*region // Method to initialize the class and Widgets */

    private void classAndWidgetInitialize() {
        // The session store must exist before the image URI, tokens and earlier entries are read
        // from it.
        mySession = new SharedPreference(this);
        mySelectedIMG = findViewById(R.id.activity_second_exterior_IMG_selected);
        myDoneBTN = findViewById(R.id.activity_second_exterior_TXT_done);
        myCaptureIMG = findViewById(R.id.activity_second_exterior_IMG_submit);
        myDescriptionET = findViewById(R.id.activity_second_exterior_ET_description);
        myBackLAY = findViewById(R.id.activity_second_exterior_LAY_back);
        myTitleTXT= findViewById(R.id.activity_second_exterior_TXT_title);
        // The layout's ids carry exterior names; the title is switched to the interior text here.
        myTitleTXT.setText(getResources().getString(R.string.txt_interior_inspection_title));


        myDirectoryNameStr = getString(R.string.app_name);
        myImageRoot =
                new File(
                        Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_PICTURES), myDirectoryNameStr);
        // mkdir makes only the last folder, so it needs the public Pictures folder to exist; a
        // plain file with the folder's name is deleted and replaced by a directory.
        if (!myImageRoot.exists()) {
            myImageRoot.mkdir();
        } else if (!myImageRoot.isDirectory()) {
            myImageRoot.delete();
            myImageRoot.mkdir();
        }

        myEarlierSides = mySession.getAfterInteriorInfoPojoDetails();
        // The pattern uses hh, a 12-hour clock, so a time of 14:05:09 gives a name ending
        // 02-05-09.
        myNameStr = dateToString(new Date(), "yyyy-MM-dd-hh-mm-ss");
        myCapturedImage = new File(myImageRoot, myNameStr + ".jpg");
        clickListener();
    }

    /*endregion*/

    /*region// method for declare the date format */

    public String dateToString(Date date, String format) {
        SimpleDateFormat df;
        String stringDate = "";
        // The one-argument constructor formats with the device's default locale.
        df = new SimpleDateFormat(format);
        stringDate = df.format(date);
        return stringDate;
    }


    /*endregion */

    /*region // Method for check Token info */

    private void checkSessionInfo() {
        // A fresh executor is made on every resume and onPause shuts it down, so each visible
        // period gets its own poll.
        scheduleTaskExecutor = Executors.newScheduledThreadPool(15);
        // The first run starts at once (delay 0), then one runs every 15 seconds; each run only
        // enqueues an asynchronous call, so runs do not wait for earlier responses.
        scheduleTaskExecutor.scheduleAtFixedRate(new Runnable() {
            public void run() {
                // Call API
                getSessionInfo();
            }
        }, 0, 15, TimeUnit.SECONDS);

    }

    private void getSessionInfo() {
        APIInterface myApiInterface = ApiClient.getClient().create(APIInterface.class);
        HashMap<String, String> myHeaderMap = new HashMap<>();
        // The stored common token goes in the Auth header and the FCM device token in the body.
        myHeaderMap.put("Auth", mySession.getCommonToken());
        HashMap<String, String> myBodyMap = new HashMap<>();
        myBodyMap.put("device_token", mySession.getFCMToken());
        Call<ResponseBody> myUserCall = myApiInterface.getSessionInfo(myHeaderMap, myBodyMap);
        myUserCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response != null) {
                        if(response.body()!=null) {
                            // A ResponseBody can be read only once, so the text is kept in
                            // responseStr.
                            String responseStr = response.body().string();
                            JSONObject myJsonObject = new JSONObject(responseStr);
                            // getString throws JSONException when status is absent, which the
                            // catch below only prints; any value other than "0" leaves the session
                            // as it is.
                            if (myJsonObject.getString("status").equals("0")) {

                                // The FCM token is read before clear() and written back
                                // afterwards, so it survives the wiped session.
                                String devicetoken=  mySession.getFCMToken();
                                mySession.putLoginStatus(false);
                                mySession.clear();
                                mySession.putFCMToken(devicetoken);
                                Intent myIntent = new Intent(AfterSecondInteriorActivity.this, LoginActivity.class);
                                // NEW_TASK with CLEAR_TASK removes every activity in the task,
                                // this one included, so back cannot return into the flow.
                                myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(myIntent);

                            }
                        }
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
            }

            // Network failures are ignored; the next scheduled run tries again while the executor
            // is running.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    /*endregion*/

    /*region // Override method for while activity resume */

    @Override
    protected void onResume() {
        super.onResume();
        // The image is checked before the poll starts, so a photo left in the session shows as
        // soon as this screen returns.
        setCapturedImage();
        checkSessionInfo();
    }

    /*endregion*/

    /*region// method for set captured image */

    private void setCapturedImage() {
        // The photo arrives through the session, not an activity result; the value is cleared at
        // the end so the same photo is not decoded again on the next resume.
        strImageURI = mySession.getImageURI();
        if (!strImageURI.equals("")) {
            myCameraFileURI = Uri.parse(strImageURI);
            // getPath turns the URI into a file path, and that file is what Done stores next to
            // the bitmap.
            myFile = new File(getPath(myCameraFileURI));
            try {
                // ImageDecoder is used from Android 9 (P) on; older versions fall back to the
                // MediaStore helper.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    ImageDecoder.Source source =
                            ImageDecoder.createSource(
                                    this.getApplicationContext().getContentResolver(), myCameraFileURI);
                    mySelectedBitmap = ImageDecoder.decodeBitmap(source);
                } else {
                    mySelectedBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), myCameraFileURI);
                }
            } catch (IOException e) {
                // If decoding fails, the photo is dropped and Done is hidden until a retake.
                System.out.println("-------bitmap exception---- " + e.getMessage());
                mySelectedBitmap = null;
                BMHelper.showResponseErrorAlert(this, getResources().getString(R.string.activity_drive_begin_TXT_went_wrong));
            }
            mySelectedIMG.setImageBitmap(mySelectedBitmap);
            myDoneBTN.setVisibility(mySelectedBitmap != null ? View.VISIBLE : View.GONE);
            mySession.putImageURI("");
        }
    }

    private void SelectImage() {
        // The camera is started with startActivity, not for a result; this screen looks for the
        // photo in the session URI when it resumes.
        Intent myIntent = new Intent(AfterSecondInteriorActivity.this, CustomCameraActivity.class);
        startActivity(myIntent);
    }

    /*endregion*/

    /*region // Override method for while activity pause */

    @Override
    protected void onPause() {
        super.onPause();
        // shutdown stops further scheduled runs, but a call already enqueued can still complete
        // and log the user out.
        scheduleTaskExecutor.shutdown();
    }

    /*endregion*/

    /*region // Method to click action*/

    private void clickListener() {
        myDoneBTN.setOnClickListener(this);
        myCaptureIMG.setOnClickListener(this);
        myBackLAY.setOnClickListener(this);
    }

    /*endregion*/

    /*region // implementation to view listener */

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // The camera opens only after askPermission finds, or asks for, the needed
            // permissions.
            case R.id.activity_second_exterior_IMG_submit:
               askPermission();
                break;

            case R.id.activity_second_exterior_TXT_done:
                // Each press saves the earlier sides with this one appended, so pressing again
                // replaces this side's entry rather than adding another.
                ExteriorInfoPojo exteriorInfoPojo = new ExteriorInfoPojo();
                exteriorInfoPojo.setSideAngleName("back_right");
                exteriorInfoPojo.setDescription(myDescriptionET.getText().toString());
                exteriorInfoPojo.setaFIle(myFile);
                exteriorInfoPojo.setBitmap(mySelectedBitmap);
                // The list read at start is copied and this entry is appended, so with two earlier
                // entries the saved list holds three.
                ArrayList<ExteriorInfoPojo> sides = new ArrayList<>(myEarlierSides);
                sides.add(exteriorInfoPojo);
                mySession.putAfterInteriorInfoPojo(sides);
                Intent nextIntent = new Intent(AfterSecondInteriorActivity.this, AfterThirdInteriorActivity.class);
                startActivity(nextIntent);

                break;

            case R.id.activity_second_exterior_LAY_back:
                // The static fields are null for screens never opened or already cleared, hence
                // the checks.
                if (AfterFirstInteriorActivity.myContext != null) {
                    AfterFirstInteriorActivity.myContext.finish();
                }
                if (AfterPhotoHintActivity.myContext != null) {
                    AfterPhotoHintActivity.myContext.finish();
                }
                finish();
                break;
            default:
                break;
        }
    }



    /*endregion*/

    @Override
    public void onBackPressed() {
        // super finishes this screen first; the earlier flow screens are then closed as the back
        // button does.
        super.onBackPressed();
        try {
            if (AfterFirstInteriorActivity.myContext != null) {
                AfterFirstInteriorActivity.myContext.finish();
            }
            if (AfterPhotoHintActivity.myContext != null) {
                AfterPhotoHintActivity.myContext.finish();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*region // Method to access permission in mobile */

    private void askPermission() {
        // All three checks must pass.
        if(checkPermissionForReadExtertalStorage() && checkWriteExternalStoragePermission() && checkCameraPermission()){
            SelectImage();
        }
        else requestPermission();
    }

    private void exceptReadPermission() {
        ActivityCompat.requestPermissions(
                this,
                new String[]{
                        Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                }, ANDROID_R_PERMISSION_REQUEST_CODE);
    }

    /**
     * The order of this array sets the order of grantResults in onRequestPermissionsResult.
     */
    private void requestPermission() {
        ActivityCompat.requestPermissions(
                this,
                new String[] {
                        Manifest.permission.CAMERA,
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                },
                PERMISSION_REQUEST_CODE);
    }

    public Uri getOutputMediaFileUri(int type) {
        return Uri.fromFile(getOutputMediaFile(type));
    }

    /**
     * Chooses, but does not create, a file in Pictures/IMAGE_DIRECTORY_NAME named IMG_ plus a
     * yyyyMMdd_HHmmss stamp and .jpg; type 1 is the only type handled, and any other type gives
     * null.
     */
    private static File getOutputMediaFile(int type) {

        System.out.println("---------type---------" + type);
        // External sdcard location
        File mediaStorageDir =
                new File(
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                        IMAGE_DIRECTORY_NAME);

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            // mkdirs also creates missing parents; on failure null is returned instead of a path
            // inside a folder that does not exist.
            if (!mediaStorageDir.mkdirs()) {
                Log.d(
                        "Tag",
                        "Oops! Failed create " + IMAGE_DIRECTORY_NAME + " directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        File mediaFile;

        if (type == 1) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
        } else {
            return null;
        }
        return mediaFile;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        System.out.println("-------onSaveInstanceState-------------srt------");
        // Stored under "file_uri" and read back with the same key in onRestoreInstanceState.
        outState.putParcelable("file_uri", myCameraFileURI);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        System.out.println("-------onRestoreInstanceState-------------srt------");
        myCameraFileURI = savedInstanceState.getParcelable("file_uri");
    }

    /**
     * Rotates about the origin with filtering; createBitmap sizes the result to the rotated
     * bounds, so 90 or 270 turns a 400x300 bitmap into 300x400, and the source bitmap is left as
     * it is.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {

        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(
                source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // if the result is capturing Image
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_TAKE_PHOTO) {
                if (requestCode == REQUEST_TAKE_PHOTO) {
                    try {

                        Bitmap bitmap;
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // inSampleSize 8 keeps one pixel in eight along each side, so a 4000x3000
                        // photo decodes to 500x375, keeping memory use low.
                        options.inSampleSize = 8;
                        bitmap = BitmapFactory.decodeFile(myCameraFileURI.getPath(), options);

                        final String path = myCameraFileURI.getPath();
                        final File imageFile = new File(path);

                        // Orientation is read from the file path
                        ExifInterface exif;

                        exif = new ExifInterface(path);

                        // A missing tag gives ORIENTATION_UNDEFINED, which falls to the default
                        // branch below and leaves the bitmap unrotated; mirrored values do the
                        // same.
                        int orientation =
                                exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

                        Uri imageUri = Uri.fromFile(imageFile);

                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                ImageDecoder.Source source =
                                        ImageDecoder.createSource(
                                                this.getApplicationContext().getContentResolver(), imageUri);
                                mySelectedBitmap = ImageDecoder.decodeBitmap(source);
                            } else {
                                mySelectedBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                            }
                        } catch (IOException e) {
                            System.out.println("-------bitmap exception---- " + e.getMessage());
                        }

                        // Rotation is applied to the sampled bitmap decoded above, and the result
                        // becomes the shown bitmap.
                        switch (orientation) {
                            case ExifInterface.ORIENTATION_ROTATE_270:
                                mySelectedBitmap = rotateImage(bitmap, 270);
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                mySelectedBitmap = rotateImage(bitmap, 90);
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_180:
                                mySelectedBitmap = rotateImage(bitmap, 180);
                                break;
                            default:
                                mySelectedBitmap = bitmap;
                                break;
                        }
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        mySelectedBitmap.compress(Bitmap.CompressFormat.JPEG, 50, bytes);
                        mySelectedIMG.setImageBitmap(mySelectedBitmap);
                        myDoneBTN.setVisibility(View.VISIBLE);

                        myFile = new File(getPath(imageUri));


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

        }
    }

    /**
     * Queries the content resolver for the MediaStore DATA column of the URI and returns the first
     * row's value; when no cursor comes back it returns the URI's own path, and a null URI gives
     * null.
     */
    public String getPath(Uri uri) {
        if (uri == null) {
            return null;
        }
        // managedQuery ties the cursor to this activity's lifecycle, so it is not closed here.
        Cursor cursor = managedQuery(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        }
        return uri.getPath();
    }

    /*endregion*/

    /*region // Method explain Permission required   */

    private boolean checkCameraPermission() {
        return ContextCompat.checkSelfPermission(this,Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean checkAccessCoarseLocationPermission() {
        return ContextCompat.checkSelfPermission(this,Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean checkWriteExternalStoragePermission() {
        return ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean checkPermissionForReadExtertalStorage() {
        return ContextCompat.checkSelfPermission(this,Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults array, as when the request is cancelled, is skipped; otherwise the
        // results follow the request array, where 0 and 1 are the two CAMERA entries and 2 is
        // WRITE_EXTERNAL_STORAGE.
        if (requestCode == PERMISSION_REQUEST_CODE && grantResults.length > 0) {
            boolean firstCameraAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            boolean cameraAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
            boolean storageAccepted = grantResults[2] == PackageManager.PERMISSION_GRANTED;
            if (firstCameraAccepted && cameraAccepted && storageAccepted) {
                // With those three granted, the camera opens straight away without a second tap.
                SelectImage();
            }
        }
    }

    /*endregion*/

}
