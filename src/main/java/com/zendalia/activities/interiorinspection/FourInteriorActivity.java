/*
 * Fourth interior-inspection step, where the user photographs one area and describes it. The photo
 * comes back through an image URI kept in SharedPreference, which onResume decodes, shows and then
 * clears. onActivityResult also covers a photo returned for request code 22. Done appends this
 * entry to the interior list saved by the earlier screens, stores it back and opens
 * FinalInteriorActivity. While the screen is visible, a scheduled task polls the session status
 * and sends the user to login when the server reports status "0". Back navigation also finishes
 * the first three interior screens through their static myContext references.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

/**
 * Handles the capture image and the Done button in onClick, while the back layout gets its own
 * anonymous listener.
 */
public class FourInteriorActivity extends AppCompatActivity implements View.OnClickListener {

    private CustomEdittext myDescriptionET;
    private ImageView mySelectedIMG, myCaptureIMG;
    private Uri myCameraFileURI;
    ArrayList<ExteriorInfoPojo> myEarlierSides = null;
    @SuppressLint("StaticFieldLeak")
    public static Activity myContext;
    private SharedPreference mySession;
    private LinearLayout myBackLAY;
    private BoldCustomTextView myDoneBTN, myTitleTXT;
    /**
     * File behind the current photo, taken from the path of its URI; it is attached to the Done
     * entry alongside the bitmap.
     */
    private File myFile;
    private static final int PERMISSION_REQUEST_CODE = 1;
    private static final int ANDROID_R_PERMISSION_REQUEST_CODE = 2;
    /**
     * Only request code that onActivityResult acts on, and only together with RESULT_OK.
     */
    private static int REQUEST_TAKE_PHOTO = 22;
    private Bitmap mySelectedBitmap;
    String strImageURI = "";
    int ucropmustbesuccess = 0;
    File myCapturedImage, myImageRoot;
    private String myNameStr;
    /**
     * A new executor is built on every onResume and shut down on every onPause, so polling runs
     * only while the screen is in the foreground.
     */
    private ScheduledExecutorService scheduleTaskExecutor;
    private String myDirectoryNameStr;
    public static final int CAMERA_REQUEST = 10;

    private static final String IMAGE_DIRECTORY_NAME = String.valueOf(R.string.app_name);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any recreation with saved state opens the splash screen and finishes this instance, but
        // onCreate does not return here, so the layout and widgets are still set up for the
        // finishing instance.
        if(savedInstanceState != null) {
            startActivity(new Intent(this, SplashActivity.class));
            finish();
        }
        setContentView(R.layout.activity_four_exterior);
        myContext = this;
        // An empty VmPolicy builder installs a policy with no checks enabled, replacing any
        // earlier VM policy for the process; SDK_INT > 8 holds on every device this code can
        // target.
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
        myTitleTXT = findViewById(R.id.activity_four_exterior_TXT_title);
        myBackLAY = findViewById(R.id.activity_four_exterior_LAY_back);
        myTitleTXT.setText(getResources().getString(R.string.txt_interior_inspection_title));

        myDirectoryNameStr = getString(R.string.app_name);

        // Photos live in the app-named folder under the shared Pictures directory; if a plain file
        // already holds that name, it is deleted and replaced by a directory.
        myImageRoot = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), myDirectoryNameStr);

        if (!myImageRoot.exists()) {
            myImageRoot.mkdir();
        } else {
            if (myImageRoot.isDirectory()) {
            } else {
                myImageRoot.delete();
                myImageRoot.mkdir();
            }
        }

        // Holds the entries saved by the earlier interior screens; Done saves them with this
        // screen's entry appended.
        myEarlierSides = mySession.getInteriorInfoPojoDetails();
        // hh is the 12-hour clock, so 14:05:09 and 02:05:09 produce the same time part,
        // "02-05-09".
        myNameStr = dateToString(new Date(), "yyyy-MM-dd-hh-mm-ss");
        myCapturedImage = new File(myImageRoot, myNameStr + ".jpg");

        clickListener();
    }

    /**
     * SimpleDateFormat is built per call with the default locale, so no formatter is shared
     * between threads.
     */
    public String dateToString(Date date, String format) {
        SimpleDateFormat df = new SimpleDateFormat(format);
        return df.format(date);
    }

    private void clickListener() {
        myCaptureIMG.setOnClickListener(this);
        myDoneBTN.setOnClickListener(this);
        // Leaving through the back layout closes each earlier interior screen whose static
        // reference is still set, then this one, so the whole inspection flow is dismissed
        // together.
        myBackLAY.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (FirstInteriorActivity.myContext != null) {
                    FirstInteriorActivity.myContext.finish();
                }
                if (SecondInteriorActivity.myContext != null) {
                    SecondInteriorActivity.myContext.finish();
                }
                if (ThirdInteriorActivity.myContext != null) {
                    ThirdInteriorActivity.myContext.finish();
                }
                finish();
            }
        });
    }

    // Polls the session status every 15 seconds while the screen is visible
    private void checkSessionInfo() {
        // The first poll runs at once (delay 0) and then every 15 seconds; each run only enqueues
        // a Retrofit call, so the runnable returns quickly.
        scheduleTaskExecutor = Executors.newScheduledThreadPool(15);
        scheduleTaskExecutor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                getSessionInfo();
            }
        }, 0, 15, TimeUnit.SECONDS);
    }

    /**
     * Sends the common token in the "Auth" header and the FCM token as device_token; the reply
     * arrives on Retrofit's callback, not on the executor thread.
     */
    private void getSessionInfo() {
        APIInterface apiInterface = ApiClient.getClient().create(APIInterface.class);
        HashMap<String, String> head_param = new HashMap<>();
        head_param.put("Auth", mySession.getCommonToken());
        HashMap<String, String> param = new HashMap<>();
        param.put("device_token", mySession.getFCMToken());

        Call<ResponseBody> call = apiInterface.getSessionInfo(head_param, param);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response != null) {
                        if (response.body() != null) {
                            String result = response.body().string();

                            JSONObject object = new JSONObject(result);
                            // getString throws JSONException when "status" is missing, which the
                            // catch below swallows, leaving the session untouched.
                            if (object.getString("status").equals("0")) {
                                // The FCM token is read before clear() and written back
                                // afterwards, so it survives the logout while all other stored
                                // values are wiped.
                                String fcmToken = mySession.getFCMToken();
                                mySession.putLoginStatus(false);
                                mySession.clear();

                                mySession.putFCMToken(fcmToken);

                                Intent intent = new Intent(FourInteriorActivity.this, LoginActivity.class);
                                // CLEAR_TASK with NEW_TASK removes every activity in the task,
                                // this one included, before login is shown.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        }
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
            }

            // Network failures are ignored; the next scheduled poll simply tries again.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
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
     * An empty stored URI means there is no new photo; after handling, the URI is reset to "" so a
     * later resume does not decode the same photo again.
     */
    private void setCapturedImage() {
        strImageURI = mySession.getImageURI();
        if (!strImageURI.equals("")) {
            myCameraFileURI = Uri.parse(strImageURI);
            // The real path comes from the MediaStore DATA column when the URI resolves through a
            // cursor, otherwise from the URI's own path.
            String realPath = getPath(myCameraFileURI);
            myFile = new File(realPath);
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    ImageDecoder.Source source = ImageDecoder.createSource(getApplicationContext().getContentResolver(), myCameraFileURI);
                    mySelectedBitmap = ImageDecoder.decodeBitmap(source);
                } else {
                    mySelectedBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), myCameraFileURI);
                }
            } catch (IOException e) {
                // On a decode failure the photo is dropped and Done is hidden until a retake.
                System.out.println("-------bitmap exception---- " + e.getMessage());
                mySelectedBitmap = null;
                BMHelper.showResponseErrorAlert(this, getResources().getString(R.string.activity_drive_begin_TXT_went_wrong));
            }
            mySelectedIMG.setImageBitmap(mySelectedBitmap);
            myDoneBTN.setVisibility(mySelectedBitmap != null ? View.VISIBLE : View.GONE);
            mySession.putImageURI("");
        }
    }

    /**
     * The camera is started with a plain startActivity, not for a result, so its photo reaches
     * this screen only through the session URI that setCapturedImage reads.
     */
    private void SelectImage() {
        startActivity(new Intent(this, CustomCameraActivity.class));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // shutdown stops future polls, but a call already enqueued can still complete and trigger
        // the logout redirect.
        scheduleTaskExecutor.shutdown();
    }

    @Override
    public void onBackPressed() {
        // super finishes this screen first; the earlier interior screens are then finished as
        // well, so back leaves the whole flow.
        super.onBackPressed();
        if (FirstInteriorActivity.myContext != null) {
            FirstInteriorActivity.myContext.finish();
        }
        if (SecondInteriorActivity.myContext != null) {
            SecondInteriorActivity.myContext.finish();
        }
        if (ThirdInteriorActivity.myContext != null) {
            ThirdInteriorActivity.myContext.finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_four_exterior_IMG_capture:
                askPermission();
                break;

            case R.id.activity_four_exterior_TXT_done:
                // Each press copies myEarlierSides afresh, so with three earlier entries the saved
                // list always holds four, even if Done is pressed twice.
                ExteriorInfoPojo myExteriorInfoPojo = new ExteriorInfoPojo();
                // The side name is the fixed key "front_left", whatever the description says.
                myExteriorInfoPojo.setSideAngleName("front_left");
                myExteriorInfoPojo.setDescription(myDescriptionET.getText().toString());
                myExteriorInfoPojo.setaFIle(myFile);
                myExteriorInfoPojo.setBitmap(mySelectedBitmap);
                ArrayList<ExteriorInfoPojo> sides = new ArrayList<>(myEarlierSides);
                sides.add(myExteriorInfoPojo);
                mySession.putInteriorInfoPojo(sides);
                startActivity(new Intent(this, FinalInteriorActivity.class));
                break;
        }
    }

    /**
     * Opens the camera only when read storage, write storage and camera are already granted;
     * otherwise it asks for them and onRequestPermissionsResult decides.
     */
    private void askPermission() {
        // All three must be granted.
        if (checkPermissionForReadExtertalStorage() && checkWriteExternalStoragePermission() && checkCameraPermission()) {
            SelectImage();
        } else {
            requestPermission();
        }
    }

    private void exceptReadPermission() {
        ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                ANDROID_R_PERMISSION_REQUEST_CODE);
    }

    private void requestPermission() {
        // CAMERA appears twice, so the result array holds four entries: camera, camera, write
        // storage, read storage.
        ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                PERMISSION_REQUEST_CODE);
    }

    public Uri getOutputMediaFileUri(int type) {
        return Uri.fromFile(getOutputMediaFile(type));
    }

    /**
     * Returns null when the folder cannot be created or when type is anything but 1.
     */
    private static File getOutputMediaFile(int type) {
        System.out.println("---------type---------" + type);
        // External sdcard location
        File mediaStorageDir = new File(
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                IMAGE_DIRECTORY_NAME);
        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("Tag", "Oops! Failed create " + IMAGE_DIRECTORY_NAME
                        + " directory");
                return null;
            }
        }
        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.getDefault()).format(new Date());
        File mediaFile;
        // Type 1 gives a name like IMG_yyyyMMdd_HHmmss.jpg on the 24-hour clock, so 14:05:09
        // becomes 140509.
        if (type == 1) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "IMG_" + timeStamp + ".jpg");
        } else {
            return null;
        }
        return mediaFile;
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        System.out.println("-------onSaveInstanceState-------------srt------");
        outState.putParcelable("file_uri", myCameraFileURI);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        System.out.println("-------onRestoreInstanceState-------------srt------");
        myCameraFileURI = savedInstanceState.getParcelable("file_uri");
    }

    /**
     * With filtering on, a 90 or 270 degree turn swaps the dimensions, so a 400x300 source gives a
     * 300x400 bitmap.
     */
    public static Bitmap rotateImage(final Bitmap source, final float angle) {
        final Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK
                && requestCode == REQUEST_TAKE_PHOTO) {
            if (requestCode == REQUEST_TAKE_PHOTO) {
                try {
                    final BitmapFactory.Options options = new BitmapFactory.Options();
                    // A sample size of 8 decodes at one eighth of the width and height, so a
                    // 4000x3000 photo becomes 500x375, or one sixty-fourth of the pixels.
                    options.inSampleSize = 8;
                    final Bitmap bitmap = BitmapFactory.decodeFile(myCameraFileURI.getPath(), options);
                    final String path = myCameraFileURI.getPath();
                    File imgFile = new File(path);
                    ExifInterface exif = new ExifInterface(path);
                    // A missing tag gives ORIENTATION_UNDEFINED, which matches no case and falls to
                    // the default, so the image is shown unrotated.
                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                    Uri mImageUri = Uri.fromFile(imgFile);
                    // This full-size decode goes into mySelectedBitmap, but the switch reassigns
                    // that field in every branch, so the bitmap shown is the sampled and rotated
                    // one.
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            ImageDecoder.Source source = ImageDecoder.createSource(getApplicationContext().getContentResolver(), mImageUri);
                            mySelectedBitmap = ImageDecoder.decodeBitmap(source);
                        } else {
                            mySelectedBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), mImageUri);
                        }
                    } catch (IOException e) {
                        System.out.println("-------bitmap exception---- " + e.getMessage());
                    }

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

                        case ExifInterface.ORIENTATION_NORMAL:
                        default:
                            mySelectedBitmap = bitmap;
                    }

                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // Quality 50 on a 0 to 100 scale; the bytes stay in the local stream only.
                    mySelectedBitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
                    mySelectedIMG.setImageBitmap(mySelectedBitmap);
                    myDoneBTN.setVisibility(View.VISIBLE);
                    // The file attached on Done is resolved from the same file URI that was
                    // decoded above.
                    myFile = new File(getPath(mImageUri));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns null for a null URI; otherwise it reads the first row of the DATA column, or falls
     * back to the URI path when the query gives no cursor.
     */
    public String getPath(Uri uri) {
        if (uri == null) {
            return null;
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        if (cursor != null) {
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        }
        return uri.getPath();
    }

    private boolean checkCameraPermission() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    private boolean checkAccessCoarseLocationPermission() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    private boolean checkWriteExternalStoragePermission() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Like the other checks, this returns true only for PERMISSION_GRANTED; any other result
     * counts as missing.
     */
    public boolean checkPermissionForReadExtertalStorage() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * Only request code 1 is handled, and a denial does nothing, so the user must tap capture
     * again to be asked once more.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0) {
                boolean firstCameraAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                // Indexes 0 and 1 are the two CAMERA entries and index 2 is write storage; the
                // read storage result at index 3 is not consulted here.
                boolean cameraAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                boolean storageAccepted = grantResults[2] == PackageManager.PERMISSION_GRANTED;
                if (firstCameraAccepted && cameraAccepted && storageAccepted) {
                    SelectImage();
                }
            }
        }
    }
}
