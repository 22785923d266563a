/*
 * Shows the saved after-drive exterior photos as ViewPager pages, lets the user retake any photo
 * and edit each page's description, then sends all four in one multipart request with the rental
 * ID. The list loaded from SharedPreference is shared by the adapter, the description TextWatcher,
 * the retake paths and the upload, which reads entries 0 to 3 by fixed index. A retake runs
 * updateImage, then the permission check, then CustomCameraActivity, and the new photo is picked
 * up in onResume from the image URI held in the session. While the screen is resumed, a scheduled
 * task polls the session endpoint every 15 seconds and sends the user to login when the server
 * answers status "0". A status "1" upload stores the new token and booking ID and finishes the
 * four earlier capture screens.
 */
package com.zendalia.activities.afterexteriorinspection;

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
import com.zendalia.activities.drivestart.PreBelongingsActivity;
import com.zendalia.activities.login.LoginActivity;
import com.zendalia.activities.login.SplashActivity;
import com.zendalia.adapters.FinalAfterExteriorReviewAdapter;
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
 * Review screen for the four after-drive exterior photos. Each photo is a ViewPager page with an
 * editable description. All four are uploaded together, and on status "1" the screen moves on to
 * PreBelongingsActivity (the plug-in photo, then BelongingsFinalActivity).
 */
public class FinalAfterExteriorActivity extends AppCompatActivity {

    private final static int PERMISSION_REQUEST_CODE=1;
    private final static int ANDROID_R_PERMISSION_REQUEST_CODE=2;

    private LinearLayout myBackLAY;
    /**
     * Loaded from the session in classAndWidgetInitialize and then shared by reference with the
     * adapter; the upload expects at least four entries, each with a file, a bitmap and a
     * description.
     */
    private ArrayList<ExteriorInfoPojo> myExteriorInfoList=null;

    private RelativeLayout myBorderIMG;

    private ViewPager myViewPager;
    private CircleIndicator myIndicator;
    private FinalAfterExteriorReviewAdapter myAdapter;

    private Uri myCameraFileURI;
    private final static String IMAGE_DIRECTORY_NAME = String.valueOf(R.string.app_name);
    /**
     * myPosition is the page whose photo is being retaken, set by updateImage; mySelectedPosition
     * is the page currently shown, which receives description edits. The two can differ.
     */
    private int myPosition,mySelectedPosition=0;
    private static int REQUEST_TAKE_PHOTO = 22;
    private Bitmap mySelectedBitmap;
    private CustomEdittext myDescriptionET;
    private CustomButton myConfirmBTN;
    private ShowProgress myProgress;
    private File myFile=null;
    private ConnectionDetector myConnectionManager;
    private SharedPreference mySession;
    /**
     * Holds the image URI read from the session in setCapturedImage; an empty string means no new
     * photo is waiting.
     */
    String strImageURI = "";
    /**
     * Created in onResume and shut down in onPause, so polling runs only while the screen is in
     * the foreground.
     */
    private ScheduledExecutorService scheduleTaskExecutor;
    private String myDirectoryNameStr,myNameStr;
    /**
     * Banner view of the page being retaken, handed in by updateImage and filled directly in
     * onActivityResult.
     */
    File myImageRoot,myCapturedImage;
    private ImageView myBannerIMG;

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // A restored instance is restarted from the splash screen. finish() does not return from
        // onCreate, so the layout and setup below still run for this instance.
        if (savedInstanceState != null) {
            startActivity(new Intent(this, SplashActivity.class));
            finish();
        }

        setContentView(R.layout.activity_final_exterior);

        if (Build.VERSION.SDK_INT > 8)
        {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }

        classAndWidgetInitialize();

    }

    /**
     * Method to call all the activity classes and widgets
     */
    private void classAndWidgetInitialize()
    {
        myProgress = new ShowProgress();
        myExteriorInfoList=new ArrayList<>();
        myConnectionManager=new ConnectionDetector(this);
        mySession = new SharedPreference(this);

        myDescriptionET=findViewById(R.id.activity_final_exterior_ET_description);
        myIndicator=findViewById(R.id.activity_final_exterior_VWPGR_indicator);
        myViewPager=findViewById(R.id.activity_final_exterior_RCL_image);
        myBorderIMG=findViewById(R.id.activity_final_exterior_IMG_border);
        myConfirmBTN=findViewById(R.id.activity_final_exterior_BTN_confirm);
        myBackLAY=findViewById(R.id.activity_final_exterior_LAY_back);

        // Replaces the empty list created just above with the after-drive entries stored in the
        // session.
        myExteriorInfoList=mySession.getAfterExteriorInfoPojoDetails();

        // onCreate runs on the UI thread, so runOnUiThread runs setData at once rather than
        // posting it. That means myAdapter exists before onResume calls setCapturedImage, which
        // uses it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setData();
            }
        });

        myConfirmBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The upload is only attempted when a connection is reported; otherwise the
                // no-internet alert is shown and nothing is sent.
                if (myConnectionManager.isConnectingToInternet()) {
                    newUpdateMethodData();

                } else {
                    BMHelper.showResponseErrorAlert(FinalAfterExteriorActivity.this, getResources().getString(R.string.nointernet_text));
                }
            }
        });

        clickListener();

    }

    private void checkSessionInfo()
    {
        // The delay of 0 makes the first check run at once. Each check is an asynchronous Retrofit
        // call, so a pool thread is busy only long enough to enqueue it.
        scheduleTaskExecutor = Executors.newScheduledThreadPool(15);

// This schedules a task to run every 15 seconds:
        scheduleTaskExecutor.scheduleAtFixedRate(new Runnable() {
            public void run() {

                getSessionInfo();

            }
        }, 0, 15, TimeUnit.SECONDS);
    }

    private void getSessionInfo()
    {
        APIInterface apiService = ApiClient.getClient().create(APIInterface.class);
        HashMap<String,String > headerMap=new HashMap<>();
        // The common token goes in the "Auth" header and the FCM token is the only form parameter.
        headerMap.put("Auth",mySession.getCommonToken());

        HashMap<String,String > params=new HashMap<>();
        params.put("device_token",mySession.getFCMToken());
        Call<ResponseBody> call = apiService.getSessionInfo(headerMap,params);
        call.enqueue(new retrofit2.Callback<ResponseBody>()
        {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
            {
                try
                {
                    if(response!=null && response.body()!=null)
                    {
                        String myResponseStr = response.body().string();
                        JSONObject jsonObject=new JSONObject(myResponseStr);
                        String myStatusStr = jsonObject.getString("status");

                        // Status "0" means the session has ended. The session is cleared, but the
                        // FCM token is read first and written back so it survives the clear. The
                        // new task flags then remove every screen in the task before login opens.
                        // Any other status, or an empty body, leaves the session alone.
                        if(myStatusStr.equals("0"))
                        {
                            String tempFCMToken = mySession.getFCMToken();
                            mySession.putLoginStatus(false);
                            mySession.clear();
                            mySession.putFCMToken(tempFCMToken);

                            Intent intent = new Intent(FinalAfterExteriorActivity.this, LoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }
                    }
                }
                catch (JSONException | IOException e) {
                    e.printStackTrace();
                }

            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t)
            {

            }
        });

    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // A photo taken in CustomCameraActivity comes back through the session URI, so it is
        // applied here on every resume before polling restarts.
        setCapturedImage();

        checkSessionInfo();
    }

    private void setCapturedImage()
    {
        strImageURI=mySession.getImageURI();
        // Only a non-empty stored URI triggers the update. Clearing it afterwards (and in the
        // error branch) stops the same photo from being applied again on the next resume.
        if(!strImageURI.equals(""))
        {
            myCameraFileURI=Uri.parse(strImageURI);
            myFile = new File(getPath(myCameraFileURI));
            try {
                // ImageDecoder is used on API 28 and above; older devices fall back to
                // MediaStore.Images.Media.getBitmap.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    mySelectedBitmap = ImageDecoder.decodeBitmap(ImageDecoder.createSource(getApplicationContext().getContentResolver(), myCameraFileURI));
                } else {
                    mySelectedBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), myCameraFileURI);
                }
            } catch (IOException e) {
                System.out.println("-------bitmap exception---- " + e.getMessage());
                // A photo that cannot be decoded leaves the slot as it was.
                BMHelper.showResponseErrorAlert(FinalAfterExteriorActivity.this, getResources().getString(R.string.activity_drive_begin_TXT_went_wrong));
                mySession.putImageURI("");
                return;
            }

            // The photo goes into the slot chosen by the last updateImage call (myPosition), not
            // the page currently shown. The adapter is then refreshed so the page redraws.
            ExteriorInfoPojo exteriorInfoPojo=myExteriorInfoList.get(myPosition);
            exteriorInfoPojo.setaFIle(myFile);
            exteriorInfoPojo.setBitmap(mySelectedBitmap);
            myExteriorInfoList.set(myPosition,exteriorInfoPojo);
            myAdapter.updateInfo(myExteriorInfoList);
            myAdapter.notifyDataSetChanged();

            mySession.putImageURI("");
        }
    }

    private void SelectImage()
    {
        // Started with startActivity, not for a result, so onActivityResult never sees this
        // capture. The result arrives only through the session URI that onResume reads.
        Intent intent=new Intent(FinalAfterExteriorActivity.this,CustomCameraActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with checkSessionInfo in onResume. A new executor is made on each resume, so this
        // shutdown must run on every pause to stop the old one.
        scheduleTaskExecutor.shutdown();
    }

    private void clickListener()
    {
        myBackLAY.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // The four earlier capture screens are reached through static references. Each
                    // one is checked for null because a screen may already be gone.
                    if (AfterFirstExteriorActivity.myContext != null)
                        AfterFirstExteriorActivity.myContext.finish();

                    if (AfterSecondExteriorActivity.myContext != null)
                        AfterSecondExteriorActivity.myContext.finish();

                    if (AfterThirdExteriorActivity.myContext != null)
                        AfterThirdExteriorActivity.myContext.finish();

                    if (AfterFourExteriorActivity.myContext != null)
                        AfterFourExteriorActivity.myContext.finish();

                    finish();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    public void onBackPressed()
    {
        // super.onBackPressed closes this screen first. The earlier capture screens are then
        // finished too, so going back leaves the whole exterior flow rather than returning to the
        // fourth capture.
        super.onBackPressed();

        try {
            if (AfterFirstExteriorActivity.myContext != null)
                AfterFirstExteriorActivity.myContext.finish();

            if (AfterSecondExteriorActivity.myContext != null)
                AfterSecondExteriorActivity.myContext.finish();

            if (AfterThirdExteriorActivity.myContext != null)
                AfterThirdExteriorActivity.myContext.finish();

            if (AfterFourExteriorActivity.myContext != null)
                AfterFourExteriorActivity.myContext.finish();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void newUpdateMethodData()
    {
        myProgress.showProgress(this);
        // Each part starts as null, but the catch below returns on any IOException, so the request
        // is only built once all four parts exist.
        MultipartBody.Part frontRightImage=null,frontLeftImage=null,backRightImage=null,backLeftImage=null;

        HashMap<String, String> headerMapCheck = new HashMap<>();
        headerMapCheck.put("Auth", mySession.getCommonToken());
        // The upload sends both the auth token and the device info stored in the session.
        headerMapCheck.put("Device-Info",mySession.getDeviceInfo());

        // Only IOException from BMHelper.savebitmap is caught here. An entry without a file or
        // bitmap throws past this block, and the progress dialog stays open.
        try {

            // Entries 0 to 3 are the photos in the order taken: front_right, back_right, back_left
            // and front_left, each sent under its side's name. The part's file name comes from the
            // entry's file, and the content from
            // BMHelper.savebitmap of its bitmap.
            frontRightImage=MultipartBody.Part.createFormData("front_right", myExteriorInfoList.get(0).getaFIle().getName(), RequestBody.create(MediaType.parse("image/*"), BMHelper.savebitmap(myExteriorInfoList.get(0).getBitmap())));
            frontLeftImage=MultipartBody.Part.createFormData("front_left", myExteriorInfoList.get(3).getaFIle().getName(), RequestBody.create(MediaType.parse("image/*"), BMHelper.savebitmap(myExteriorInfoList.get(3).getBitmap())));
            backRightImage=MultipartBody.Part.createFormData("back_right",myExteriorInfoList.get(1).getaFIle().getName(), RequestBody.create(MediaType.parse("image/*"),BMHelper.savebitmap(myExteriorInfoList.get(1).getBitmap())));
            backLeftImage=MultipartBody.Part.createFormData("back_left",myExteriorInfoList.get(2).getaFIle().getName(), RequestBody.create(MediaType.parse("image/*"),BMHelper.savebitmap(myExteriorInfoList.get(2).getBitmap())));
        } catch (IOException e) {
            e.printStackTrace();
            myProgress.hideProgress();
            BMHelper.showResponseErrorAlert(FinalAfterExteriorActivity.this, getResources().getString(R.string.activity_drive_begin_TXT_went_wrong));
            return;
        }

        // Each description goes under the same side as its image. For example, front_left takes
        // both its description and its image from entry 3.
        RequestBody rentalIDReq = RequestBody.create(MediaType.parse("text/plain"), mySession.getRentalID());
        RequestBody frontRightExterior = RequestBody.create(MediaType.parse("text/plain"),myExteriorInfoList.get(0).getDescription());
        RequestBody frontLeftExterior = RequestBody.create(MediaType.parse("text/plain"),myExteriorInfoList.get(3).getDescription());
        RequestBody backRightExterior = RequestBody.create(MediaType.parse("text/plain"),myExteriorInfoList.get(1).getDescription());
        RequestBody backLeftExterior = RequestBody.create(MediaType.parse("text/plain"),myExteriorInfoList.get(2).getDescription());

        APIInterface apiService = ApiClient.getClient().create(APIInterface.class);
        // The argument order must match APIInterface.finalPostexteriorData: the rental ID, the
        // four descriptions, the four images, then the header map.
        Call<ResponseBody> call = apiService.finalPostexteriorData(rentalIDReq,frontRightExterior,frontLeftExterior,backRightExterior,backLeftExterior,frontRightImage,frontLeftImage,backRightImage,backLeftImage,headerMapCheck);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
            {

                // The progress dialog is hidden at once, so a non-"1" status or a JSON error only
                // closes the dialog and leaves the user on this screen.
                myProgress.hideProgress();
                if(response!=null && response.body() !=null) {
                    try {
                        String aResponsVal=response.body().string();

                        try {
                            JSONObject jsonObject=new JSONObject(aResponsVal);
                            String myStatusValStr=jsonObject.getString("status");
                            if(myStatusValStr.equals("1"))
                            {

                                // A status "1" response carries a refreshed token under
                                // commonArr.token and the booking ID under content.response. Both
                                // are saved before the screen changes, so the next screen uses
                                // them.
                                JSONObject jsonObjectCommon=jsonObject.getJSONObject("commonArr");
                                mySession.putCommonToken(jsonObjectCommon.getString("token"));

                                JSONObject jsonObjectResponse=jsonObject.getJSONObject("content");
                                mySession.putBookingID(jsonObjectResponse.getString("response"));

                                // The four capture screens are finished before
                                // PreBelongingsActivity starts, so back navigation from the next
                                // step cannot return to them.
                                if (AfterFirstExteriorActivity.myContext != null)
                                    AfterFirstExteriorActivity.myContext.finish();

                                if (AfterSecondExteriorActivity.myContext != null)
                                    AfterSecondExteriorActivity.myContext.finish();

                                if (AfterThirdExteriorActivity.myContext != null)
                                    AfterThirdExteriorActivity.myContext.finish();

                                if (AfterFourExteriorActivity.myContext != null)
                                    AfterFourExteriorActivity.myContext.finish();

                                Intent intent =new Intent(FinalAfterExteriorActivity.this, PreBelongingsActivity.class);
                                startActivity(intent);
                                FinalAfterExteriorActivity.this.finish();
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
                myProgress.hideProgress();
            }
        });

    }

    private void setData()
    {
        // The adapter is given the same list object, so edits made through
        // myAdapter.getArrayList() change the entries that newUpdateMethodData uploads.
        myAdapter = new FinalAfterExteriorReviewAdapter(FinalAfterExteriorActivity.this,myExteriorInfoList);
        myViewPager.setAdapter(myAdapter);
        myIndicator.setViewPager(myViewPager);
        // The limit is set to the page count, so every page stays built. With four photos, no page
        // is destroyed while swiping, and each banner ImageView passed to updateImage stays
        // attached.
        myViewPager.setOffscreenPageLimit(myAdapter.getCount());
        myAdapter.notifyDataSetChanged();

        // A negative page margin makes neighbouring pages overlap the current one by 130 pixels,
        // so their edges show on either side.
        myViewPager.setPageMargin(-130);

        final ArrayList<ExteriorInfoPojo>  myList = myAdapter.getArrayList();
        // The first description is set before the TextWatcher is added below, so this initial
        // setText writes nothing back.
        myDescriptionET.setText(myList.get(0).getDescription());

        myViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            @Override
            public void onPageSelected(int position)
            {
                // mySelectedPosition is updated before setText. The setText then fires
                // afterTextChanged, which writes the same text back into the new page's entry. If
                // the order were reversed, the new page's text would overwrite the previous page's
                // description.
                mySelectedPosition=position;
                final ArrayList<ExteriorInfoPojo>  mytempList = myAdapter.getArrayList();
                myDescriptionET.setText(mytempList.get(position).getDescription());

                // Each of pages 0 to 3 gets its own border drawable. Any other position leaves the
                // last border in place.
                if(position==0)
                {
                    myBorderIMG.setBackground(getResources().getDrawable(R.drawable.icon_inspection));
                }
                else if(position==1)
                {
                    myBorderIMG.setBackground(getResources().getDrawable(R.drawable.icon_inspection_backright));
                }
                else if(position==2)
                {
                    myBorderIMG.setBackground(getResources().getDrawable(R.drawable.icon_bottom_right_car));
                }
                else if(position==3)
                {
                    myBorderIMG.setBackground(getResources().getDrawable(R.drawable.icon_inspection_frontleft));
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });

        myDescriptionET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Every edit is written straight into the entry for the page shown, so nothing
                // extra is needed to keep descriptions before the upload.
                ArrayList<ExteriorInfoPojo>  mytempList = myAdapter.getArrayList();
                ExteriorInfoPojo exteriorInfoPojo=mytempList.get(mySelectedPosition);

                exteriorInfoPojo.setDescription(myDescriptionET.getText().toString());
                mytempList.set(mySelectedPosition,exteriorInfoPojo);
            }
        });

    }

    /**
     * Public entry for retaking a photo. It records which slot and which banner view the next
     * captured photo belongs to, then checks permissions.
     */
    public void updateImage(int pos, ImageView myBannerIMG)
    {
        myPosition=pos;
        this.myBannerIMG=myBannerIMG;
        askPermission();
    }

    private void askPermission()
    {
            // The camera opens only when read storage, write storage and CAMERA are all granted.
            if (checkPermissionForReadExtertalStorage() && checkWriteExternalStoragePermission() && checkCameraPermission())
            {
                SelectImage();
            } else
            {
                requestPermission();
            }
    }

    private void exceptReadPermission()
    {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE},
                ANDROID_R_PERMISSION_REQUEST_CODE);
    }

    private void requestPermission()

    {
        // CAMERA appears twice, so grantResults indices 0 and 1 are both camera and index 2 is
        // WRITE_EXTERNAL_STORAGE. onRequestPermissionsResult relies on this order.
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.CAMERA,Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE},
                PERMISSION_REQUEST_CODE);
    }

    public Uri getOutputMediaFileUri(int type)
    {
        return Uri.fromFile(getOutputMediaFile(type));
    }


    /**
     * Builds a path in a folder named IMAGE_DIRECTORY_NAME under the public Pictures directory,
     * creating the folder if needed. It returns null when the folder cannot be made or when type
     * is not 1.
     */
    private static File getOutputMediaFile(int type)
    {
        System.out.println("---------type---------" + type);

        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), IMAGE_DIRECTORY_NAME);

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("Tag", "Oops! Failed create " + IMAGE_DIRECTORY_NAME + " directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        File mediaFile;
        if (type == 1)
        {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
        }
        else
        {
            return null;
        }

        return mediaFile;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        System.out.println("-------onSaveInstanceState-------------srt------");

        // Saves the retake slot and the camera URI. onRestoreInstanceState reads them back under
        // the same keys.
        outState.putInt("position",myPosition);
        outState.putParcelable("file_uri", myCameraFileURI);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        System.out.println("-------onRestoreInstanceState-------------srt------");

        myPosition=savedInstanceState.getInt("position");
        myCameraFileURI=savedInstanceState.getParcelable("file_uri");
    }

    /**
     * Rotates about the origin; createBitmap then moves the result into view and filters it. For
     * example, a 500x375 source turned 90 degrees comes back as 375x500.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK)
        {
            // Only REQUEST_TAKE_PHOTO (22) with RESULT_OK is handled. Any other code or a
            // cancelled result leaves every slot unchanged.
            if (requestCode == REQUEST_TAKE_PHOTO)
            {
                // successfully captured the image
                if (requestCode == REQUEST_TAKE_PHOTO)
                {
                    try {

                        // downsized to avoid running out of memory on large images
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // inSampleSize 8 decodes one pixel in eight along each side, so a
                        // 4000x3000 photo becomes 500x375, which is 1/64 of the memory.
                        options.inSampleSize = 8;
                        Bitmap bitmap=BitmapFactory.decodeFile(myCameraFileURI.getPath(), options);
                        String filePath = myCameraFileURI.getPath();
                        File imgFile = new  File(filePath);
                        ExifInterface ei = new ExifInterface(filePath);
                        // The EXIF orientation defaults to ORIENTATION_UNDEFINED when the tag is
                        // missing, which reaches the default branch and keeps the bitmap
                        // unrotated.
                        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

                        Uri mySelectedUri = Uri.fromFile(imgFile);

                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                mySelectedBitmap = ImageDecoder.decodeBitmap(ImageDecoder.createSource(getApplicationContext().getContentResolver(), mySelectedUri));
                            } else {
                                mySelectedBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), mySelectedUri);
                            }
                        } catch (IOException e) {
                            System.out.println("-------bitmap exception---- " + e.getMessage());
                        }

                        // Every branch assigns mySelectedBitmap from the downsampled bitmap,
                        // rotated by 90, 180 or 270 degrees, or left as it is.
                        switch (orientation) {

                            case ExifInterface.ORIENTATION_ROTATE_90:
                                mySelectedBitmap = rotateImage(bitmap, 90);
                                break;

                            case ExifInterface.ORIENTATION_ROTATE_270:
                                mySelectedBitmap = rotateImage(bitmap, 270);
                                break;

                            case ExifInterface.ORIENTATION_ROTATE_180:
                                mySelectedBitmap = rotateImage(bitmap, 180);
                                break;

                            default:
                                mySelectedBitmap = bitmap;
                                break;
                        }

                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        // The banner shows the new photo at once, while the list entry is updated
                        // 100 ms later in the posted runnable.
                        myBannerIMG.setImageBitmap(mySelectedBitmap);

                        mySelectedBitmap.compress(Bitmap.CompressFormat.JPEG, 50, bytes);

                        myFile = new File(getPath(mySelectedUri));

                        // The runnable reads myPosition, myFile and mySelectedBitmap when it runs,
                        // not when it is posted, so it uses whatever they hold 100 ms later. Only
                        // updateInfo is called, with no notifyDataSetChanged.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run()
                            {
                                ExteriorInfoPojo exteriorInfoPojo=myExteriorInfoList.get(myPosition);
                                exteriorInfoPojo.setaFIle(myFile);
                                exteriorInfoPojo.setBitmap(mySelectedBitmap);
                                myExteriorInfoList.set(myPosition,exteriorInfoPojo);
                                myAdapter.updateInfo(myExteriorInfoList);
                        }
                        },100);


                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }
        }
    }

    /**
     * Looks up the file path in the MediaStore DATA column of the first row. If the query returns
     * no cursor, it uses the URI's own path. A null URI gives null.
     */
    public String getPath(Uri uri) {
        if( uri == null ) {
            return null;
        }
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        if( cursor != null ){
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        }
        return uri.getPath();
    }

    private boolean checkCameraPermission() {
        int permissionState = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        return permissionState == PackageManager.PERMISSION_GRANTED;
    }

    private boolean checkAccessCoarseLocationPermission() {
        int permissionState = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        return permissionState == PackageManager.PERMISSION_GRANTED;
    }


    private boolean checkWriteExternalStoragePermission() {
        int permissionState = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return permissionState == PackageManager.PERMISSION_GRANTED;
    }


    public boolean checkPermissionForReadExtertalStorage() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,  String[] permissions, int[] grantResults) {
        // Only requests made with PERMISSION_REQUEST_CODE are handled. The camera opens only when
        // the first three results, both CAMERA entries and WRITE_EXTERNAL_STORAGE, were granted. A
        // denial does nothing, and the user must tap again to be asked.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0) {
                boolean firstCameraAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                boolean cameraAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                boolean storageAccepted = grantResults[2] == PackageManager.PERMISSION_GRANTED;

                if (firstCameraAccepted && cameraAccepted && storageAccepted) {
                    SelectImage();
                }
            }
        }

    }


}
