/*
 * Lets the user photograph an item, crop it to a square and upload it for the rental stored in the
 * session. The capture and retake buttons check runtime permissions, asking for them if needed,
 * and then start the camera with a file Uri from getOutputMediaFileUri. onActivityResult sends the
 * photo to UCrop, and a successful crop fills mySelectedBitmap and myFile, shows the preview and
 * the lower buttons, and hides the capture button. The next button posts the bitmap and rental ID
 * through updatePluginData and, on status 1, stores the returned token and opens
 * BelongingsFinalActivity. The camera Uri is kept across activity recreation through the saved
 * instance state.
 */
package com.zendalia.activities.drivestart;

import Utils.ShowProgress;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zendalia.R;
import com.zendalia.commonvalues.BMHelper;
import com.zendalia.preference.SharedPreference;
import com.zendalia.reftrofit.APIInterface;
import com.zendalia.reftrofit.ApiClient;
import com.zendalia.textview.CustomButton;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.util.BitmapLoadUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The single onClick serves all four clickable views, telling them apart by view id.
 */
public class PrePluginActivity extends AppCompatActivity implements View.OnClickListener {

    private LinearLayout myBackLAY;
    private CardView myCardVW;
    private ImageView mySelectedIMG;
    private CustomButton myCaptureBTN, myRetakeBTN, myNextBTN;
    /**
     * Set only after a successful crop, and updateImageData reads its name for the upload part, so
     * it must be non-null before the next button is used.
     */
    private File myFile = null;
    /**
     * The cropped image as loaded from the UCrop output; this bitmap, not the file on disk, is
     * what is shown and uploaded.
     */
    private Bitmap mySelectedBitmap;
    private LinearLayout myBottomLAY;
    private SharedPreference mySession;

    private static final int PERMISSION_REQUEST_CODE = 1;
    private static final int MEDIA_TYPE_IMAGE = 1;

    private ShowProgress myProgress;
    /**
     * Where the camera writes the full-size photo; onActivityResult reads its path, and
     * onSaveInstanceState keeps it across recreation.
     */
    private Uri myCameraFileURI;
    /**
     * Request code for the camera intent; UCrop results come back under UCrop.REQUEST_CROP, and
     * onActivityResult tells the two apart by these values.
     */
    private static int REQUEST_TAKE_PHOTO = 22;
    private String myDirectoryNameStr;
    File myImageRoot;
    private String myNameStr;
    File myCapturedImage;

    // Directory name to store captured images
    private static final String IMAGE_DIRECTORY_NAME = String.valueOf(R.string.app_name);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preplugin);

        if (android.os.Build.VERSION.SDK_INT > 8) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }

        classAndWidgetInitialize();
    }

    private void classAndWidgetInitialize() {

        myProgress = new ShowProgress();
        mySession = new SharedPreference(this);
        myCaptureBTN = findViewById(R.id.activity_preplugin_BTN_takephoto);
        mySelectedIMG = findViewById(R.id.activity_preplugin_IMG_select);
        myBottomLAY = findViewById(R.id.activity_preplugin_LAY_bottom);
        myCardVW = findViewById(R.id.layout_inflate_reviews_list_item_CRD_image);
        myRetakeBTN = findViewById(R.id.activity_preplugin_BTN_retake);
        myNextBTN = findViewById(R.id.activity_preplugin_BTN_next);
        myBackLAY = findViewById(R.id.activity_preplugin_LAY_back);

        myDirectoryNameStr = getString(R.string.app_name);
        // Makes sure a folder named after the app exists under the public Pictures directory; if a
        // plain file holds that name, it is deleted first so that mkdir can create the folder. The
        // mkdir results are not checked.
        myImageRoot = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), myDirectoryNameStr);
        if (!myImageRoot.exists()) {
            myImageRoot.mkdir();
        } else {
            if (!myImageRoot.isDirectory()) {
                myImageRoot.delete();
                myImageRoot.mkdir();
            }
        }
        // The pattern uses hh, the 12-hour clock with no AM/PM marker, so a morning and an evening
        // time give the same digits, e.g. 09 for both 9 AM and 9 PM.
        myNameStr = dateToString(new Date(), "yyyy-MM-dd-hh-mm-ss");
        myCapturedImage = new File(myImageRoot, myNameStr + ".jpg");

        clickListener();
    }

    /**
     * Uses the device's default locale, and builds a new formatter on each call so that nothing is
     * shared between calls.
     */
    public String dateToString(Date date, String format) {
        SimpleDateFormat df = new SimpleDateFormat(format);
        return df.format(date);
    }

    private void clickListener() {

        myCaptureBTN.setOnClickListener(this);
        myRetakeBTN.setOnClickListener(this);
        myNextBTN.setOnClickListener(this);
        myBackLAY.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_preplugin_BTN_takephoto:
                // Below API 23, permissions are granted at install time, so the camera opens
                // directly.
                if (Build.VERSION.SDK_INT >= 23) {
                    // checkCameraPermission and checkAccessCoarseLocationPermission both test CAMERA,
                    // so this condition needs camera, write-storage and read-storage permission.
                    if (checkPermissionForReadExtertalStorage() && checkWriteExternalStoragePermission() && checkCameraPermission() &&
                            checkAccessCoarseLocationPermission()) {
                        SelectImage();
                    } else {
                        requestPermission();
                    }
                } else {
                    SelectImage();
                }
                break;
            // Retake follows the same path as capture, and each call gets a newly timestamped file
            // from getOutputMediaFile.
            case R.id.activity_preplugin_BTN_retake:
                if (Build.VERSION.SDK_INT >= 23) {
                    if (checkPermissionForReadExtertalStorage() && checkWriteExternalStoragePermission() && checkCameraPermission() &&
                            checkAccessCoarseLocationPermission()) {
                        SelectImage();
                    } else {
                        requestPermission();
                    }
                } else {
                    SelectImage();
                }
                break;
            case R.id.activity_preplugin_BTN_next:

                updateImageData();

                break;
            case R.id.activity_preplugin_LAY_back:
                finish();
                break;
        }
    }

    /**
     * Shows a progress dialog, then sends the cropped bitmap as multipart part "file" under
     * myFile's name, together with the rental ID as plain text and a map holding the Auth token
     * and Device-Info. If BMHelper.savebitmap throws IOException, the file part stays null and the
     * call is still sent.
     */
    private void updateImageData() {

        myProgress.showProgress(this);

        HashMap<String, String> aDeviceDetails = new HashMap<>();
        aDeviceDetails.put("Auth", mySession.getCommonToken());
        aDeviceDetails.put("Device-Info", mySession.getDeviceInfo());

        MultipartBody.Part aUploadFile = null;
        RequestBody aRentalID = null;

        try {
            aUploadFile = MultipartBody.Part.createFormData("file", myFile.getName(), RequestBody.create(MediaType.parse("image/*"), BMHelper.savebitmap(mySelectedBitmap)));
        } catch (IOException e) {
            e.printStackTrace();
        }

        aRentalID = RequestBody.create(MediaType.parse("text/plain"), mySession.getRentalID());

        APIInterface apiService =
                ApiClient.getClient().create(APIInterface.class);

        Call<ResponseBody> call = apiService.updatePluginData(aRentalID, aUploadFile, aDeviceDetails);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {

                // The dialog is hidden before parsing, so it closes even when the body cannot be
                // read or parsed.
                myProgress.hideProgress();
                try {
                    if (response != null && response.body() != null) {
                        String aResponse = response.body().string();

                        try {
                            JSONObject aResponseObj = new JSONObject(aResponse);
                            // Only status "1" moves on: the returned token replaces the stored
                            // one, the next screen starts and this one finishes. Any other status,
                            // or a JSON error, leaves the user on this screen with no message.
                            if (aResponseObj.getString("status").equals("1")) {

                                JSONObject aCommonArray = aResponseObj.getJSONObject("commonArr");
                                mySession.putCommonToken(aCommonArray.getString("token"));

                                Intent aPrepluginIntent = new Intent(PrePluginActivity.this, BelongingsFinalActivity.class);
                                startActivity(aPrepluginIntent);
                                finish();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        myProgress.hideProgress();

                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // On a network failure the dialog closes and nothing else happens, so the next
                // button can be pressed again.
                myProgress.hideProgress();
            }
        });
    }

    /**
     * Asks for four entries in a fixed order, and onRequestPermissionsResult reads the answers by
     * position, so a change to this array also means changing the indexes read there.
     */
    private void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE},
                PERMISSION_REQUEST_CODE);
    }

    private boolean checkCameraPermission() {
        int aCamera = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        return aCamera == PackageManager.PERMISSION_GRANTED;
    }

    private boolean checkAccessCoarseLocationPermission() {
        int aCamera = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        return aCamera == PackageManager.PERMISSION_GRANTED;
    }

    private boolean checkWriteExternalStoragePermission() {

        int aWriteExternal = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return aWriteExternal == PackageManager.PERMISSION_GRANTED;
    }

    public boolean checkPermissionForReadExtertalStorage() {
        int aReadExternal = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        return aReadExternal == PackageManager.PERMISSION_GRANTED;
    }

    // Handling Permission Request Response Method
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // Index 1 is not read because it repeats the camera request at index 0; the length
            // check makes sure index 3 exists before it is read.
            case PERMISSION_REQUEST_CODE:
                // The results are camera, camera, write and read storage. If any is denied, or the
                // result is empty, the screen closes.
                if (grantResults.length > 3
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[2] == PackageManager.PERMISSION_GRANTED
                        && grantResults[3] == PackageManager.PERMISSION_GRANTED) {
                    SelectImage();
                } else {
                    finish();
                }
                break;
        }
    }

    /**
     * Opens the system camera and asks it to write the photo to a new file Uri; REQUEST_TAKE_PHOTO
     * lets onActivityResult pick up the result. If the Pictures folder cannot be made, an error
     * alert is shown instead and the camera does not start.
     */
    private void SelectImage() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        myCameraFileURI = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
        if (myCameraFileURI == null) {
            BMHelper.showResponseErrorAlert(this, getString(R.string.activity_drive_begin_TXT_went_wrong));
            return;
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, myCameraFileURI);

        // start the image capture Intent
        startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // RESULT_ERROR is let through so that a failed crop reaches the error branch below; a
        // cancelled camera or crop matches neither code and is ignored.
        if (resultCode == Activity.RESULT_OK || resultCode == UCrop.RESULT_ERROR) {
            if (requestCode == REQUEST_TAKE_PHOTO || requestCode == UCrop.REQUEST_CROP) {


                if (requestCode == REQUEST_TAKE_PHOTO) {

                    try {

                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // Decodes at one eighth of the width and height, so a 4000x3000 photo
                        // becomes 500x375.
                        options.inSampleSize = 8;
                        final Bitmap bitmap = BitmapFactory.decodeFile(myCameraFileURI.getPath(), options);

                        String aImagePath = myCameraFileURI.getPath();
                        final File cameraFile = new File(aImagePath);
                        final ExifInterface exif;
                        try {
                            exif = new ExifInterface(cameraFile.getPath());
                            // Reads the EXIF orientation, treating a missing tag as normal, and
                            // turns it into degrees, e.g. ORIENTATION_ROTATE_90 gives 90, which
                            // then goes into a local rotation matrix.
                            final int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                            final int rotationInDegrees = BitmapLoadUtils.exifToDegrees(orientation);

                            Matrix matrix = new Matrix();
                            if (orientation != 0f) {
                                matrix.preRotate(rotationInDegrees);
                            }
                        } catch (IOException e) {
                            Log.e("TAG", "Failed to get Exif data", e);
                        }

                        Uri aCropUri = Uri.fromFile(cameraFile);

                        UCrop.Options aOption = new UCrop.Options();
                        aOption.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
                        aOption.setToolbarColor(getResources().getColor(R.color.colorPrimary));
                        aOption.setActiveWidgetColor(ContextCompat.getColor(this, R.color.colorPrimary));

                        // Source and destination are the same Uri, so the crop overwrites the
                        // camera file in place; a 4 by 4 ratio is a square, and the output is
                        // capped at 5000 pixels on each side.
                        UCrop.of(aCropUri, aCropUri)
                                .withAspectRatio(4, 4)
                                .withMaxResultSize(5000, 5000)
                                .withOptions(aOption)
                                .start(PrePluginActivity.this);

                    } catch (Exception aException) {
                        aException.printStackTrace();
                    }

                }
                // A successful crop loads the bitmap from UCrop's output Uri. If loading fails, an
                // alert is shown and the preview and myFile keep their previous state.
                if (requestCode == UCrop.REQUEST_CROP && resultCode == Activity.RESULT_OK) {
                    final Uri resultUri = UCrop.getOutput(data);
                    System.out.println("---cropped img-URI-------------srt-" + resultUri);

                    try {
                        mySelectedBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);
                        System.out.println("---cropped img---bmp-----------srt-" + mySelectedBitmap);

                    } catch (IOException e) {
                        e.printStackTrace();
                        BMHelper.showResponseErrorAlert(this, getString(R.string.activity_drive_begin_TXT_went_wrong));
                        return;
                    }
                    ByteArrayOutputStream aBaos = new ByteArrayOutputStream();
                    mySelectedBitmap.compress(Bitmap.CompressFormat.JPEG,50, aBaos);

                    myCardVW.setVisibility(View.VISIBLE);
                    mySelectedIMG.setImageBitmap(mySelectedBitmap);
                    myBottomLAY.setVisibility(View.VISIBLE);
                    myCaptureBTN.setVisibility(View.GONE);
                    // myFile gets the path resolved from the crop output Uri, and its name is
                    // later used as the upload file name.
                    myFile = new File(getPath(resultUri));

                } else if (resultCode == UCrop.RESULT_ERROR) {
                    final Throwable cropError = UCrop.getError(data);
                    System.out.println("======== cropError===========" + cropError);
                }

            }
        }
    }

    /**
     * Resolves a Uri to a file path: null gives null, a query that returns a cursor gives the DATA
     * column of the first row, and no cursor falls back to the Uri's own path part.
     */
    public String getPath(Uri uri) {
        if (uri == null) {
            return null;
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        }
        return uri.getPath();
    }

    /* Creating file uri to store image; null when the folder cannot be made
     */
    public Uri getOutputMediaFileUri(int type) {
        File aFile = getOutputMediaFile(type);
        return aFile == null ? null : Uri.fromFile(aFile);
    }

    /* returning image file
     */
    private static File getOutputMediaFile(int type) {

        System.out.println("---------type---------" + type);

        // External sdcard location
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), IMAGE_DIRECTORY_NAME);

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            // When the folder is missing and cannot be made, null is returned, and SelectImage
            // turns that into an error alert.
            if (!mediaStorageDir.mkdirs()) {
                Log.d("Tag", "Oops! Failed create " + IMAGE_DIRECTORY_NAME + " directory");
                return null;
            }
        }

        // Create a media file name

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.getDefault()).format(new Date());
        File mediaFile;
        // The name is IMG_ plus a yyyyMMdd_HHmmss stamp on the 24-hour clock, so two captures
        // within the same second map to the same file; any type other than MEDIA_TYPE_IMAGE gives
        // null.
        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "IMG_" + timeStamp + ".jpg");
        } else {
            return null;
        }
        return mediaFile;
    }

    /**
     * The camera app may cause this activity to be destroyed and recreated while it runs. Saving
     * the Uri lets onActivityResult still find the photo, because it calls
     * myCameraFileURI.getPath() and would throw on null.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        System.out.println("-------onSaveInstanceState-------------srt------");
        // save file url in bundle
        outState.putParcelable("file_uri", myCameraFileURI);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Puts back the camera Uri saved in onSaveInstanceState, which onActivityResult reads to
        // find the photo.
        super.onRestoreInstanceState(savedInstanceState);
        System.out.println("-------onRestoreInstanceState-------------srt------");
        // get the file url
        myCameraFileURI = (Uri) savedInstanceState.getParcelable("file_uri");
    }

}
