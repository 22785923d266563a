/*
 * Shows the interior inspection photos held in the preference store as a swipeable pager with one
 * editable description field, lets the user retake any photo, and uploads all four photos and
 * their descriptions in one multipart request. The list of ExteriorInfoPojo items is loaded once
 * in onCreate and handed to InteriorReviewAdapter, and the page-change listener and the
 * description TextWatcher keep the field and the current item in step. A retake goes through
 * updateImage, the permission checks and CustomCameraActivity; on the next onResume,
 * setCapturedImage reads the image URI saved in the preference store and writes the decoded bitmap
 * into the item at myPosition. Between onResume and onPause a scheduled task polls the session
 * endpoint every 15 seconds and sends the user to login when the server answers status "0". A
 * successful upload stores the returned token and booking id, finishes the earlier interior
 * screens through their static myContext fields and opens FinalInteriorHintActivity.
 */
package com.zendalia.activities.interiorinspection;

import Utils.ConnectionDetector;
import Utils.ShowProgress;

import android.Manifest;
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
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.zendalia.R;
import com.zendalia.activities.login.LoginActivity;
import com.zendalia.activities.login.SplashActivity;
import com.zendalia.adapters.InteriorReviewAdapter;
import com.zendalia.camera.CustomCameraActivity;
import com.zendalia.commonvalues.BMHelper;
import com.zendalia.pojo.ExteriorInfoPojo;
import com.zendalia.preference.SharedPreference;
import com.zendalia.reftrofit.APIInterface;
import com.zendalia.reftrofit.ApiClient;
import com.zendalia.textview.CustomButton;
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

import me.relex.circleindicator.CircleIndicator;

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
 * Two indexes must not be confused here: myPosition is the item whose photo is being replaced, and
 * mySelectedPosition is the page on screen, which receives description edits.
 */
public class FinalInteriorActivity extends AppCompatActivity {
    private ViewPager myViewPager;
    private InteriorReviewAdapter myAdapter;
    private CircleIndicator myIndicator;
    private CustomEdittext myDescriptionET;
    private CustomButton myConfirmBTN;
    private LinearLayout myBackLAY;
    private RelativeLayout myBorderIMG;
    /**
     * Shared by setData, setCapturedImage, the upload and the delayed update in onActivityResult;
     * replaced in classAndWidgetInitialize by the stored items.
     */
    private ArrayList<ExteriorInfoPojo> myExteriorInfoList = null;
    /**
     * Set by updateImage before the camera opens and kept across recreation through the
     * saved-state bundle, so a photo returned later lands on the item the user tapped.
     */
    private int myPosition = 0;
    private ConnectionDetector myConnectionManager;
    private SharedPreference mySession;
    private ShowProgress myProgress;
    File myImageRoot;
    File myCapturedImage;
    /**
     * The ImageView passed to updateImage; onActivityResult shows the new photo in it at once,
     * before the list is updated.
     */
    private ImageView myBannerIMG;
    private Uri myCameraFileURI;
    private File myFile = null;
    /**
     * Updated in onPageSelected; afterTextChanged writes the description field into the entry at
     * this index.
     */
    private int mySelectedPosition = 0;
    private Bitmap mySelectedBitmap;
    /**
     * Holds the image URI read from the preference store; an empty string means no new photo is
     * waiting.
     */
    String strImageURI = "";
    /**
     * A new executor is made in every onResume and shut down in onPause, so polling only runs
     * while this screen is in front.
     */
    private ScheduledExecutorService scheduleTaskExecutor;     // Session Expired

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null bundle means the activity is being recreated, so the splash screen is started
        // and this instance finishes; setContentView and the widget setup below still run.
        if (savedInstanceState != null) {
            Intent aIntent = new Intent(FinalInteriorActivity.this, SplashActivity.class);
            startActivity(aIntent);
            finish();
        }
        setContentView(R.layout.activity_final_exterior);
        if (Build.VERSION.SDK_INT > 8) {
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        }
        classAndWidgetInitialize();
    }

    /***
     * Declaration of the widget and setClickListener methods.
     */
    private void classAndWidgetInitialize() {
        this.myProgress = new ShowProgress();
        this.myExteriorInfoList = new ArrayList<>();
        this.myConnectionManager = new ConnectionDetector(FinalInteriorActivity.this);
        this.mySession = new SharedPreference(FinalInteriorActivity.this);
        this.myDescriptionET = findViewById(R.id.activity_final_exterior_ET_description);
        this.myIndicator = findViewById(R.id.activity_final_exterior_VWPGR_indicator);
        this.myViewPager = findViewById(R.id.activity_final_exterior_RCL_image);
        this.myConfirmBTN = findViewById(R.id.activity_final_exterior_BTN_confirm);
        this.myBorderIMG = findViewById(R.id.activity_final_exterior_IMG_border);
        this.myBackLAY = findViewById(R.id.activity_final_exterior_LAY_back);
        // Everything later works on this stored list, not on the empty one made above.
        myExteriorInfoList = mySession.getInteriorInfoPojoDetails();
        clickListener();
        // Called from onCreate on the main thread, runOnUiThread runs setData at once, so the
        // adapter exists before onResume calls setCapturedImage, which needs it.
        runOnUiThread(new Runnable() {
            public void run() {
                setData();
            }
        });
    }

    /***
     * SetOnClickListener for all the clickable widget.
     */
    private void clickListener() {
        this.myBackLAY.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes each earlier interior screen that has set its static myContext field,
                // then this one, so going back leaves the whole interior flow.
                if (FirstInteriorActivity.myContext != null) {
                    FirstInteriorActivity.myContext.finish();
                }
                if (SecondInteriorActivity.myContext != null) {
                    SecondInteriorActivity.myContext.finish();
                }
                if (ThirdInteriorActivity.myContext != null) {
                    ThirdInteriorActivity.myContext.finish();
                }
                if (FourInteriorActivity.myContext != null) {
                    FourInteriorActivity.myContext.finish();
                }
                finish();
            }
        });
        this.myConfirmBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uploads only when a connection is reported; otherwise a no-internet alert shows
                // and nothing is sent.
                if (myConnectionManager.isConnectingToInternet()) {
                    newUpdateMethodData();
                } else {
                    BMHelper.showResponseErrorAlert(FinalInteriorActivity.this, getResources().getString(R.string.nointernet_text));
                }
            }
        });
    }

    /**
     * check Session Info Posting to server is done for each 15 seconds
     */
    private void checkSessionInfo() {
        // The pool runs one polling task; an initial delay of 0 sends the first check as soon as
        // the screen resumes, then one every 15 seconds.
        scheduleTaskExecutor = Executors.newScheduledThreadPool(15);
        scheduleTaskExecutor.scheduleAtFixedRate(new Runnable() {
            public void run() {
                getSessionInfo();
            }
        }, 0, 15, TimeUnit.SECONDS);
    }

    /**
     * api calling for Get Session Info
     */
    private void getSessionInfo() {
        APIInterface apiService = ApiClient.getClient().create(APIInterface.class);
        HashMap<String, String> aHashMapHeader = new HashMap<>();
        // The stored common token goes in the Auth header and the FCM token as device_token.
        aHashMapHeader.put("Auth", mySession.getCommonToken());
        HashMap<String, String> aHashMapBody = new HashMap<>();
        aHashMapBody.put("device_token", mySession.getFCMToken());
        apiService.getSessionInfo(aHashMapHeader, aHashMapBody).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response != null && response.body() != null) {
                        String aResponse = response.body().string();
                        JSONObject jsonObject = new JSONObject(aResponse);
                        String strErrorStatus = jsonObject.getString("status");
                        // Status "0" logs the user out: the FCM token is read before clear() and
                        // written back after it so the device token survives, then login opens in
                        // a fresh task that replaces this one. Any other status, and any failed
                        // call, leave the screen as it is.
                        if (strErrorStatus.equals("0")) {
                            String firbaseToken = mySession.getFCMToken();
                            mySession.putLoginStatus(false);
                            mySession.clear();
                            mySession.putFCMToken(firbaseToken);
                            Intent aIntent = new Intent(FinalInteriorActivity.this, LoginActivity.class);
                            aIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(aIntent);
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
        // Runs before polling starts; a photo taken in CustomCameraActivity reaches this screen
        // here, because the camera is started without waiting for a result.
        setCapturedImage();  // Capturing Image method
        checkSessionInfo();
    }

    /**
     * Capturing Image Setting to ArrayList
     */
    private void setCapturedImage() {
        strImageURI = mySession.getImageURI();
        // The stored URI is cleared after use, on success and on decode failure alike, which stops
        // the same photo from being applied again on the next resume.
        if (!strImageURI.equals("")) {
            myCameraFileURI = Uri.parse(strImageURI);
            // getPath turns the URI into a file path through MediaStore, falling back to the URI's
            // own path; the File is kept with the bitmap because the upload takes the part's file
            // name from it.
            myFile = new File(getPath(myCameraFileURI));
            try {
                // API 28 and later decode through ImageDecoder; older versions read the bitmap
                // through MediaStore.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    ImageDecoder.Source source = ImageDecoder.createSource(getApplicationContext().getContentResolver(), myCameraFileURI);
                    // copy(..., true) gives a mutable bitmap in ARGB_8888, which takes 4 bytes per
                    // pixel. A 4000x3000 photo therefore needs about 48 MB.
                    mySelectedBitmap = ImageDecoder.decodeBitmap(source).copy(Bitmap.Config.ARGB_8888, true);
                } else {
                    mySelectedBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), myCameraFileURI);
                }
            } catch (IOException e) {
                System.out.println("-------bitmap exception---- " + e.getMessage());
                // A photo that cannot be decoded leaves the page as it was.
                BMHelper.showResponseErrorAlert(FinalInteriorActivity.this, getResources().getString(R.string.activity_drive_begin_TXT_went_wrong));
                mySession.putImageURI("");
                return;
            }
            // Only the bitmap and file of the item chosen in updateImage are replaced; its
            // description stays. notifyDataSetChanged then lets the pager redraw its pages.
            ExteriorInfoPojo pojo = myExteriorInfoList.get(myPosition);
            pojo.setaFIle(myFile);
            pojo.setBitmap(mySelectedBitmap);
            myExteriorInfoList.set(myPosition, pojo);
            myAdapter.updateInfo(myExteriorInfoList);
            myAdapter.notifyDataSetChanged();
            mySession.putImageURI("");
        }
    }

    /***
     * Opens the custom camera to capture an image.
     */
    private void SelectImage() {
        // Started with startActivity rather than for a result, so onActivityResult is not
        // involved; onResume picks up the photo through the preference store.
        Intent aIntent = new Intent(FinalInteriorActivity.this, CustomCameraActivity.class);
        startActivity(aIntent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // shutdown stops further periodic runs; a request already enqueued can still return and
        // run its callback.
        scheduleTaskExecutor.shutdown();
    }

    @Override
    public void onBackPressed() {
        // super pops this screen first; the earlier interior screens are then finished too, and
        // any error while doing so is only logged.
        super.onBackPressed();
        try {
            if (FirstInteriorActivity.myContext != null) {
                FirstInteriorActivity.myContext.finish();
            }
            if (SecondInteriorActivity.myContext != null) {
                SecondInteriorActivity.myContext.finish();
            }
            if (ThirdInteriorActivity.myContext != null) {
                ThirdInteriorActivity.myContext.finish();
            }
            if (FourInteriorActivity.myContext != null) {
                FourInteriorActivity.myContext.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * api calling for interior inspection.
     */
    private void newUpdateMethodData() {
        // The progress dialog stays until the reply or failure arrives, or until building a photo
        // part throws. The headers carry the stored token and device info.
        this.myProgress.showProgress(FinalInteriorActivity.this);
        HashMap<String, String> request_headers = new HashMap<>();
        request_headers.put("Auth", mySession.getCommonToken());
        request_headers.put("Device-Info", mySession.getDeviceInfo());
        MultipartBody.Part frontRightImage = null, backRightImage = null, backLeftImage = null, frontLeftImage = null;
        try {
            // Entries 0 to 3 are the photos in the order taken: front_right, back_right, back_left
            // and front_left, so the list must hold at least four items. If saving a bitmap
            // throws, nothing is sent and the user is told.
            frontRightImage = MultipartBody.Part.createFormData("front_right", myExteriorInfoList.get(0).getaFIle().getName(), RequestBody.create(MediaType.parse("image/*"), BMHelper.savebitmap(myExteriorInfoList.get(0).getBitmap())));
            backRightImage = MultipartBody.Part.createFormData("back_right", myExteriorInfoList.get(1).getaFIle().getName(), RequestBody.create(MediaType.parse("image/*"), BMHelper.savebitmap(myExteriorInfoList.get(1).getBitmap())));
            backLeftImage = MultipartBody.Part.createFormData("back_left", myExteriorInfoList.get(2).getaFIle().getName(), RequestBody.create(MediaType.parse("image/*"), BMHelper.savebitmap(myExteriorInfoList.get(2).getBitmap())));
            frontLeftImage = MultipartBody.Part.createFormData("front_left", myExteriorInfoList.get(3).getaFIle().getName(), RequestBody.create(MediaType.parse("image/*"), BMHelper.savebitmap(myExteriorInfoList.get(3).getBitmap())));
        } catch (IOException e) {
            e.printStackTrace();
            myProgress.hideProgress();
            BMHelper.showResponseErrorAlert(FinalInteriorActivity.this, getResources().getString(R.string.activity_drive_begin_TXT_went_wrong));
            return;
        }
        // Text parts hold the rental id and each item's description, in the same 0 to 3 order as
        // the photo parts.
        RequestBody rentalIDReq = RequestBody.create(MediaType.parse("text/plain"), mySession.getRentalID());
        RequestBody frontRightDescription = RequestBody.create(MediaType.parse("text/plain"), myExteriorInfoList.get(0).getDescription());
        RequestBody backRightDescription = RequestBody.create(MediaType.parse("text/plain"), myExteriorInfoList.get(1).getDescription());
        RequestBody backLeftDescription = RequestBody.create(MediaType.parse("text/plain"), myExteriorInfoList.get(2).getDescription());
        RequestBody frontLeftDescription = RequestBody.create(MediaType.parse("text/plain"), myExteriorInfoList.get(3).getDescription());
        APIInterface apiService = ApiClient.getClient().create(APIInterface.class);
        // Retrofit matches these arguments by position; this call passes front-left before the two
        // back parts, unlike the list order, so the order must stay aligned with
        // finalinteriorData's parameter list.
        apiService.finalinteriorData(rentalIDReq, frontRightDescription, frontLeftDescription, backRightDescription, backLeftDescription, frontRightImage, frontLeftImage, backRightImage, backLeftImage, request_headers).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                myProgress.hideProgress();
                if (response != null && response.body() != null) {
                    String aResponse = null;
                    try {
                        aResponse = response.body().string();
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(aResponse);
                            String status = jsonObject.getString("status");
                            // Only status "1" moves on: the token in commonArr replaces the stored
                            // one for later calls, content.response is stored as the booking id,
                            // the earlier interior screens finish and the hint screen opens. Any
                            // other status, or unreadable JSON, leaves the user here with the
                            // progress hidden.
                            if (status.equals("1")) {
                                JSONObject commonArray = jsonObject.getJSONObject("commonArr");
                                String token = commonArray.getString("token");
                                mySession.putCommonToken(token);
                                JSONObject contentArray = jsonObject.getJSONObject("content");
                                String rentalId = contentArray.getString("response");
                                mySession.putBookingID(rentalId);
                                if (FirstInteriorActivity.myContext != null) {
                                    FirstInteriorActivity.myContext.finish();
                                }
                                if (SecondInteriorActivity.myContext != null) {
                                    SecondInteriorActivity.myContext.finish();
                                }
                                if (ThirdInteriorActivity.myContext != null) {
                                    ThirdInteriorActivity.myContext.finish();
                                }
                                if (FourInteriorActivity.myContext != null) {
                                    FourInteriorActivity.myContext.finish();
                                }
                                Intent aIntent = new Intent(FinalInteriorActivity.this, FinalInteriorHintActivity.class);
                                startActivity(aIntent);
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        myProgress.hideProgress();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure only hides the progress; no message shows and the user can tap
                // confirm again.
                myProgress.hideProgress();
            }
        });
    }

    /***
     * Set the image in the view pager.
     */
    private void setData() {
        myAdapter = new InteriorReviewAdapter(FinalInteriorActivity.this, myExteriorInfoList);
        myViewPager.setAdapter(myAdapter);
        myIndicator.setViewPager(myViewPager);
        // An offscreen limit equal to the item count keeps every page built, so swiping does not
        // rebuild pages and reload their bitmaps.
        myViewPager.setOffscreenPageLimit(myAdapter.getCount());
        myAdapter.notifyDataSetChanged();
        // The margin is in pixels; a negative value pulls neighbouring pages 130 px over the
        // current one so their edges show at the sides.
        myViewPager.setPageMargin(-130);
        ArrayList<ExteriorInfoPojo> aList = myAdapter.getArrayList();
        // The field starts with item 0's description to match the first page; this reads index 0,
        // so an empty list fails here.
        myDescriptionET.setText(aList.get(0).getDescription());
        myViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageSelected(int position) {
                // mySelectedPosition is set before setText because setText fires afterTextChanged,
                // which writes the field into the item at mySelectedPosition; in the other order
                // the new page's text would overwrite the previous page's description.
                mySelectedPosition = position;
                ArrayList<ExteriorInfoPojo> aList = myAdapter.getArrayList();
                myDescriptionET.setText(aList.get(position).getDescription());
                // Positions 0 to 3 each pick a matching outline drawable; any higher position
                // keeps the previous background.
                if (position == 0) {
                    myBorderIMG.setBackground(getResources().getDrawable(R.drawable.icon_inspection));
                } else if (position == 1) {
                    myBorderIMG.setBackground(getResources().getDrawable(R.drawable.icon_inspection_backright));
                } else if (position == 2) {
                    myBorderIMG.setBackground(getResources().getDrawable(R.drawable.icon_bottom_right_car));
                } else if (position == 3) {
                    myBorderIMG.setBackground(getResources().getDrawable(R.drawable.icon_inspection_frontleft));
                }
            }

            public void onPageScrollStateChanged(int state) {
            }
        });
        myDescriptionET.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Runs on every edit, including text set by onPageSelected, and updates the current
            // item in place in the adapter's list.
            public void afterTextChanged(Editable s) {
                ArrayList<ExteriorInfoPojo> aList = myAdapter.getArrayList();
                ExteriorInfoPojo pojo = aList.get(mySelectedPosition);
                pojo.setDescription(myDescriptionET.getText().toString());
                aList.set(mySelectedPosition, pojo);
            }
        });
    }

    /**
     * Records which item and which ImageView the next photo belongs to before any permission
     * dialog, so the photo can be placed once the camera or the permission prompt returns.
     */
    public void updateImage(int position, ImageView img) {
        myPosition = position;
        myBannerIMG = img;
        askPermission();
    }

    private void askPermission() {
        // The camera opens only when read storage, write storage and CAMERA are all granted.
        // Otherwise all of them are requested together.
        if (checkPermissionForReadExtertalStorage()) {
            if (checkWriteExternalStoragePermission()) {
                if (checkCameraPermission()) {
                    SelectImage();
                } else {
                    requestPermission();
                }
            } else {
                requestPermission();
            }
        } else {
            requestPermission();
        }
    }

    private static final int ANDROID_R_PERMISSION_REQUEST_CODE = 2;

    private void exceptReadPermission() {
        ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE},
                ANDROID_R_PERMISSION_REQUEST_CODE);
    }

    private void requestPermission() {
        // CAMERA is listed twice, so grantResults indices 0 and 1 are both CAMERA, 2 is
        // WRITE_EXTERNAL_STORAGE and 3 is READ_EXTERNAL_STORAGE; onRequestPermissionsResult
        // depends on this order.
        ActivityCompat.requestPermissions(this, new String[]{
                Manifest.permission.CAMERA, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        }, PERMISSION_REQUEST_CODE);
    }

    /**
     * String.valueOf on the resource id yields its decimal number, not the app name text, so the
     * Pictures subfolder is named after that number.
     */
    private static final String IMAGE_DIRECTORY_NAME = String.valueOf(R.string.app_name);

    /**
     * Here we store the file url as it will be null after returning from camera
     * app
     */

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        System.out.println("-------onSaveInstanceState-------------srt------");
        // save file url in bundle as it will be null on screen orientation
        // changes
        outState.putInt("position", myPosition);
        // The keys "position" and "file_uri" must match those read in onRestoreInstanceState; Uri
        // is Parcelable, so it goes into the bundle directly.
        outState.putParcelable("file_uri", myCameraFileURI);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        System.out.println("-------onRestoreInstanceState-------------srt------");
        // get the file url
        myPosition = savedInstanceState.getInt("position");
        myCameraFileURI = savedInstanceState.getParcelable("file_uri");
    }

    /**
     * Creating file uri to store image
     */
    public Uri getOutputMediaFileUri(int type) {
        // Only type 1 yields a file; any other type, or a folder that cannot be made, gives null
        // from getOutputMediaFile.
        return Uri.fromFile(getOutputMediaFile(type));
    }

    /**
     * returning image
     */
    private static File getOutputMediaFile(int type) {
        System.out.println("---------type---------" + type);
        // The folder sits under the shared Pictures directory and is made on first use; if mkdirs
        // fails, null is returned.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), IMAGE_DIRECTORY_NAME);
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("Tag", "Oops! Failed create "
                        + IMAGE_DIRECTORY_NAME + " directory");
                return null;
            }
        }
        // The timestamp has one-second resolution, giving names of the form
        // IMG_yyyyMMdd_HHmmss.jpg, so two calls within the same second get the same path.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        File mediaFile;
        if (type == 1) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
        } else {
            return null;
        }
        return mediaFile;
    }

    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // A filter value of true smooths the resampled pixels; for 90 or 270 degrees the sides
        // swap, so a 400x300 source becomes 300x400.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    private static int REQUEST_TAKE_PHOTO = 22;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only when the result is RESULT_OK and the request code is REQUEST_TAKE_PHOTO (22);
        // cancelled or other results change nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_TAKE_PHOTO) {
                if (requestCode == REQUEST_TAKE_PHOTO) {
                    try {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // inSampleSize 8 decodes at one eighth of each side, so 4000x3000 becomes
                        // 500x375, one sixty-fourth of the pixels.
                        options.inSampleSize = 8;
                        Bitmap bitmap = BitmapFactory.decodeFile(myCameraFileURI.getPath(), options);
                        String filepath = myCameraFileURI.getPath();
                        File imgFile = new File(filepath);
                        ExifInterface exif = new ExifInterface(filepath);
                        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                        Uri selectedImage = Uri.fromFile(imgFile);
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                ImageDecoder.Source source = ImageDecoder.createSource(getApplicationContext().getContentResolver(), selectedImage);
                                mySelectedBitmap = ImageDecoder.decodeBitmap(source);
                            } else {
                                mySelectedBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImage);
                            }
                        } catch (IOException e) {
                            System.out.println("-------bitmap exception---- " + e.getMessage());
                        }
                        // The EXIF orientation tells how far the stored pixels must be turned to
                        // stand upright; ROTATE_90, 180 and 270 rotate the sampled bitmap by that
                        // angle, and any other value, including undefined, keeps it as decoded.
                        switch (orientation) {
                            case ExifInterface.ORIENTATION_ROTATE_180:
                                mySelectedBitmap = rotateImage(bitmap, 180);
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                mySelectedBitmap = rotateImage(bitmap, 90);
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_270:
                                mySelectedBitmap = rotateImage(bitmap, 270);
                                break;
                            default:
                                mySelectedBitmap = bitmap;
                                break;
                        }
                        ByteArrayOutputStream aRotBos = new ByteArrayOutputStream();
                        myBannerIMG.setImageBitmap(mySelectedBitmap);
                        mySelectedBitmap.compress(Bitmap.CompressFormat.JPEG, 50, aRotBos);
                        myFile = new File(getPath(selectedImage));
                        // The list update is posted 100 ms later on this thread's looper, while
                        // the ImageView was set at once above; any exception in this block is only
                        // logged.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ExteriorInfoPojo pojo = myExteriorInfoList.get(myPosition);
                                pojo.setaFIle(myFile);
                                pojo.setBitmap(mySelectedBitmap);
                                myExteriorInfoList.set(myPosition, pojo);
                                myAdapter.updateInfo(myExteriorInfoList);
                            }
                        }, 100);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public String getPath(Uri uri) {
        // A null URI gives a null path.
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

    private static final int PERMISSION_REQUEST_CODE = 1;

    private boolean checkCameraPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean checkAccessCoarseLocationPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean checkWriteExternalStoragePermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean checkPermissionForReadExtertalStorage() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Only PERMISSION_REQUEST_CODE (1) is handled; other request codes change nothing.
            case PERMISSION_REQUEST_CODE:
                // grantResults is empty when the request was interrupted, so the length check
                // skips that case.
                if (grantResults.length > 0) {
                    // Indices follow requestPermission's array, where 0 and 1 are both CAMERA and
                    // 2 is WRITE_EXTERNAL_STORAGE; the camera opens only when these three are
                    // granted.
                    boolean firstCameraAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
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
