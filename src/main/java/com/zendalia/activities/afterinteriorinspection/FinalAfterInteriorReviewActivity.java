/*
 * Shows the after-trip interior photo entries kept in the session as pages of a ViewPager, lets
 * the user edit each page's description and retake its photo, and uploads four photos with their
 * descriptions as one multipart request. onCreate loads the list from SharedPreference, wires the
 * listeners and builds the adapter. updateImage records which page is being retaken before the
 * camera screen opens; on the next onResume, setCapturedImage reads the image URI left in the
 * session and stores the decoded bitmap in that entry. While the activity is resumed, a scheduled
 * task polls the server every 15 seconds and sends the user to login once the session is reported
 * ended. After a successful upload, the earlier interior screens are finished through their static
 * myContext fields and the exterior flow starts.
 */
package com.zendalia.activities.afterinteriorinspection;

import Utils.ConnectionDetector;
import Utils.ShowProgress;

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
import android.os.Handler;
import android.os.Looper;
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
import com.zendalia.activities.afterexteriorinspection.AfterFirstExteriorActivity;
import com.zendalia.activities.afterexteriorinspection.AfterPhotoHintActivity;
import com.zendalia.activities.login.LoginActivity;
import com.zendalia.activities.login.SplashActivity;
import com.zendalia.adapters.FinalAfterInteriorReviewAdapter;
import com.zendalia.camera.CustomCameraActivity;
import com.zendalia.commonvalues.BMHelper;
import com.zendalia.pojo.ExteriorInfoPojo;
import com.zendalia.preference.SharedPreference;
import com.zendalia.reftrofit.APIInterface;
import com.zendalia.reftrofit.ApiClient;
import com.zendalia.textview.CustomButton;
import com.zendalia.textview.CustomEdittext;
import com.google.gson.Gson;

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

public class FinalAfterInteriorReviewActivity extends AppCompatActivity {


    /**
     * Used only by getOutputMediaFile, as the folder name under the public Pictures directory.
     */
    private static final String IMAGE_DIRECTORY_NAME = String.valueOf(R.string.app_name);



    /**
     * Request code passed by requestPermission; it is the only code onRequestPermissionsResult
     * acts on.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * Request code passed by exceptReadPermission; onRequestPermissionsResult has no case for it.
     */
    private static final int ANDROID_R_PERMISSION_REQUEST_CODE = 2;



    /**
     * Built once in setData; setCapturedImage and onActivityResult both use it, so they rely on
     * setData having run during onCreate.
     */
    private FinalAfterInteriorReviewAdapter myAdapter;
    private LinearLayout myBackLAY;
    private CustomButton myConfirmBTN;

    private ShowProgress  myProgress;
    /**
     * Index of the page whose photo is being retaken. updateImage sets it before the camera opens,
     * and the capture handlers read it to choose which entry receives the new file and bitmap. It
     * is also saved and restored with the instance state.
     */
    private int myPosition;


    /**
     * One entry per page, each carrying a description, a file and a bitmap.
     * classAndWidgetInitialize replaces it with the list stored in the session, and the upload
     * reads indices 0 to 3 from it.
     */
    private ArrayList<ExteriorInfoPojo> myExteriorInfoList = null;
    private CustomEdittext myDescriptionET;

    private File myFile = null;
    /**
     * Bitmap of the most recent capture, written by setCapturedImage or onActivityResult just
     * before it is stored in the entry at myPosition.
     */
    private Bitmap  mySelectedBitmap;
    private String myDirectoryNameStr,myNameStr;
    /**
     * ImageView handed in by updateImage; onActivityResult shows the new capture in it at once.
     */
    private ImageView myBannerIMG;
    private RelativeLayout myBorderIMG;
    private CircleIndicator myIndicator;
    File myCapturedImage;
    /**
     * Page currently shown. onPageSelected updates it, and the description watcher writes into the
     * entry at this index. It starts at 0 to match the text loaded from entry 0 in setData.
     */
    private int mySelectedPosition = 0;
    /**
     * Last value read from the session in setCapturedImage; an empty string means no capture is
     * waiting.
     */
    String strImageURI = "";
    private SharedPreference mySession;
    private ViewPager myViewPager;

    private ConnectionDetector myConnectionManager;
    /**
     * onActivityResult handles only results that carry this request code.
     */
    private static int REQUEST_TAKE_PHOTO = 22;
    Gson gson = new Gson();
    /**
     * checkSessionInfo creates a new one on each onResume, and onPause shuts it down.
     */
    private ScheduledExecutorService scheduleTaskExecutor;

    
    /**
     * URI of the latest capture. setCapturedImage parses it from the session, onActivityResult
     * reads its path as a file path, and it is saved and restored with the instance state.
     */
    private Uri myCameraFileURI;
    private Handler mainThreadHandler = new Handler(Looper.getMainLooper());


    /**
     * Set in onCreate. It is public and static, so any class can reach this activity through it;
     * this class uses the same kind of field on the earlier screens to finish them.
     */
    public static Activity myContext;


    @Override
    protected void onCreate(Bundle aSavedInstanceState) {
        super.onCreate(aSavedInstanceState);

        // A restored instance starts the splash screen instead. finish() does not return from
        // onCreate, so the layout and widgets below are still set up on this instance before it
        // closes.
        if (aSavedInstanceState != null) {
            startActivity(new Intent(FinalAfterInteriorReviewActivity.this, SplashActivity.class));
            finish();
        }

        setContentView(R.layout.activity_final_exterior);

        myContext=this;


        System.out.println("------->>> oncreate called---");

        // A VmPolicy built from an empty builder enables no checks, so this replaces any earlier
        // VM policy with one that reports nothing. The condition holds on every API level above 8.
        if (android.os.Build.VERSION.SDK_INT > 8) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }


        // Runs after setContentView because classAndWidgetInitialize looks its widgets up with
        // findViewById.
        classAndWidgetInitialize();
    }




    /**
     * used to initialize the widget and class.
     *
     * */
    private void classAndWidgetInitialize(){

        myProgress=new ShowProgress();
        myExteriorInfoList = new ArrayList<>();
        myConnectionManager=new ConnectionDetector(this);
        mySession=new SharedPreference(this);

        myDescriptionET=(CustomEdittext)findViewById(R.id.activity_final_exterior_ET_description);
        myIndicator=(CircleIndicator)findViewById(R.id.activity_final_exterior_VWPGR_indicator);
        myViewPager=(ViewPager) findViewById(R.id.activity_final_exterior_RCL_image);
        myConfirmBTN=(CustomButton)findViewById(R.id.activity_final_exterior_BTN_confirm) ;
        myBackLAY=(LinearLayout)findViewById(R.id.activity_final_exterior_LAY_back) ;
        myBorderIMG=(RelativeLayout) findViewById(R.id.activity_final_exterior_IMG_border);

        // The session list replaces the empty list created just above; every later read of
        // myExteriorInfoList uses this one.
        myExteriorInfoList = mySession.getAfterInteriorInfoPojoDetails();

        // Only the confirm button and the back layout are wired here; the page and text listeners
        // are added in setData.
        clickListener();

        // onCreate runs on the main thread, where runOnUiThread executes the Runnable at once
        // instead of queuing it. That way myAdapter exists before onResume calls setCapturedImage.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                setData();
            }
        });





    }



    //================= check the session =================//

    /**
     * to check next session info to check user available status
     * * */
    private void checkSessionInfo() {


        // Each call builds a new pool. The task runs at once (delay 0) and then every 15 seconds
        // until onPause calls shutdown. Each run only enqueues a Retrofit call, so the network
        // work itself runs asynchronously outside this pool.
        scheduleTaskExecutor = Executors.newScheduledThreadPool(15);

        scheduleTaskExecutor.scheduleAtFixedRate(new Runnable() {
            public void run() {
                getSessionInfo();
            }
        }, 0, 15, TimeUnit.SECONDS);
    }

    /**
     * to check session info
     * * */
    private void getSessionInfo() {

        // Sends the FCM device token with the Auth header. Only a body whose "status" is "0"
        // triggers anything: the session is wiped and login opens. Any other status, a null body,
        // a parse error or a network failure leaves the screen as it is.
        APIInterface apiInterface = ApiClient.getClient().create(APIInterface.class);


        HashMap<String, String> headers = new HashMap<>();
        headers.put("Auth", mySession.getCommonToken());


        HashMap<String, String> params = new HashMap<>();
        params.put("device_token", mySession.getFCMToken());


        Call<ResponseBody> call = apiInterface.getSessionInfo(headers, params);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                try {
                    if (response != null) {
                        if (response.body() != null) {

                            String jsonData = response.body().string();

                            JSONObject jsonObject = new JSONObject(jsonData);

                            String status_cod;
                            status_cod = jsonObject.getString("status");

                            if (status_cod.equals("0")) {


                                // The token is read before clear and written back after it, so the
                                // device token is kept across the wipe.
                                String fcmTokenStr=mySession.getFCMToken();

                                mySession.putLoginStatus(false);
                                mySession.clear();

                                mySession.putFCMToken(fcmTokenStr);
                                Intent aIntent = new Intent(FinalAfterInteriorReviewActivity.this, LoginActivity.class);
                                // NEW_TASK together with CLEAR_TASK clears the existing task
                                // before login starts in it, so the screens already in that task,
                                // this one included, are removed.
                                aIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(aIntent);
                            }


                        }


                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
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


        System.out.println("------->>> onresume called---");

        // Runs on every resume. After onCreate it finds an empty URI unless one was left in the
        // session.
        setCapturedImage();

        // Paired with shutdown in onPause, so polling runs only while the screen is in the
        // foreground.
        checkSessionInfo();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.out.println("------->>> onresume called---");
    }


    /**
     * used to set the captured image
     *
     * */
    private void setCapturedImage(){

        // A non-empty URI in the session marks a capture to apply. The value is reset to an empty
        // string on both the success path and the failure path, so the next onResume does not
        // apply the same photo again.
        strImageURI = mySession.getImageURI();

        if(!strImageURI.equals("")){
            myCameraFileURI = Uri.parse(strImageURI);
            // getPath turns the URI into a file path through the MediaStore DATA column, or falls
            // back to the URI's own path when no cursor comes back.
            myFile = new File(getPath(myCameraFileURI));

            try {
                // ImageDecoder exists from API 28 (P); older devices decode through
                // MediaStore.Images.Media.getBitmap.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    mySelectedBitmap = ImageDecoder.decodeBitmap(ImageDecoder.createSource(getApplicationContext().getContentResolver(), myCameraFileURI));
                }
                else {
                    mySelectedBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), myCameraFileURI);
                }
            }  catch (IOException e) {
                System.out.println("-------bitmap exception---- "+e.getMessage());
                // A capture that cannot be decoded leaves the page as it was.
                BMHelper.showResponseErrorAlert(FinalAfterInteriorReviewActivity.this,getResources().getString(R.string.activity_drive_begin_TXT_went_wrong));
                mySession.putImageURI("");
                return;
            }


            // myPosition was set by updateImage before the camera opened.
            ExteriorInfoPojo aInfo=myExteriorInfoList.get(myPosition);
            // Example: retaking page 2 puts the new file and bitmap into entry 2 and leaves
            // entries 0, 1 and 3 untouched.
            aInfo.setaFIle(myFile);
            aInfo.setBitmap(mySelectedBitmap);
            myExteriorInfoList.set(myPosition,aInfo);
            // The adapter gets the updated list, and the ViewPager is told its data changed so the
            // retaken photo can be shown.
            myAdapter.updateInfo(myExteriorInfoList);
            myAdapter.notifyDataSetChanged();
            // Cleared only after the entry is updated; the failure path above clears it as well.
            mySession.putImageURI("");
        }


    }

    /**
     * used to open the camera screen
     *
     * */
    private void SelectImage() {

        // Uses startActivity, not startActivityForResult, so onActivityResult is not called for
        // this launch. The capture comes back through the session URI that setCapturedImage reads
        // on the next onResume.
        Intent aIntent=new Intent(FinalAfterInteriorReviewActivity.this,CustomCameraActivity.class);
        startActivity(aIntent);

    }

    @Override
    protected void onPause() {
        super.onPause();

        System.out.println("------->>> onPause called---");

        // Stops further runs of the session poll, though a call already enqueued can still
        // complete. The next onResume creates a new executor.
        scheduleTaskExecutor.shutdown();


    }

    /**
     * used to set the click listener.
     *
     * */
    private void clickListener(){

        // The upload starts only when ConnectionDetector reports a connection; otherwise an alert
        // is shown and nothing is sent.
        myConfirmBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (myConnectionManager.isConnectingToInternet()) {
                    newUpdateMethodData();
                } else {

                    BMHelper.showResponseErrorAlert(FinalAfterInteriorReviewActivity.this,getResources().getString(R.string.nointernet_text));
                }
            }
        });

        myBackLAY.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each earlier interior screen and the photo hint screen is finished if its static
                // reference is set, and then this screen closes, so the back arrow leaves the
                // whole interior flow at once.
                if(AfterFirstInteriorActivity.myContext != null){
                    AfterFirstInteriorActivity.myContext.finish();
                }

                if(AfterSecondInteriorActivity.myContext != null){
                    AfterSecondInteriorActivity.myContext.finish();
                }


                if(AfterThirdInteriorActivity.myContext != null){
                    AfterThirdInteriorActivity.myContext.finish();
                }


                if(AfterPhotoHintActivity.myContext != null){
                    AfterPhotoHintActivity.myContext.finish();
                }

                if(AfterFourInteriorActivity.myContext != null){
                    AfterFourInteriorActivity.myContext.finish();
                }


                FinalAfterInteriorReviewActivity.this.finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity; the earlier screens are then finished the
        // same way as from the back arrow, and any exception is only printed.
        super.onBackPressed();

        try{
            if(AfterFirstInteriorActivity.myContext != null){
                AfterFirstInteriorActivity.myContext.finish();
            }

            if(AfterSecondInteriorActivity.myContext != null){
                AfterSecondInteriorActivity.myContext.finish();
            }


            if(AfterThirdInteriorActivity.myContext != null){
                AfterThirdInteriorActivity.myContext.finish();
            }


            if(AfterPhotoHintActivity.myContext != null){
                AfterPhotoHintActivity.myContext.finish();
            }

            if(AfterFourInteriorActivity.myContext != null){
                AfterFourInteriorActivity.myContext.finish();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }



    /**
     * used to do the image uploading.
     *
     *
     *
     * **/
    private void newUpdateMethodData(){
        // The progress dialog is hidden on every path out: the IOException branch below,
        // onResponse and onFailure.
        myProgress.showProgress(FinalAfterInteriorReviewActivity.this);

        HashMap<String, String> headers = new HashMap<>();
        headers.put("Auth", mySession.getCommonToken());
        // Both headers go into one map, which is passed as the last argument of the call.
        headers.put("Device-Info", mySession.getDeviceInfo());



        // Declared outside the try so the parts built inside it can be passed to the call after
        // it.
        MultipartBody.Part frontRightImage = null;
        MultipartBody.Part frontLeftImage =null;


        MultipartBody.Part backRightImage=null;
        MultipartBody.Part backLeftImage=null;



        try {
            // Entries 0 to 3 are the photos in the order taken: front_right, back_right, back_left
            // and front_left, each sent under its side's name. The list must hold at least four
            // entries, each with a file and a bitmap. The
            // file supplies only the part's name; the content comes from BMHelper.savebitmap on
            // the bitmap.
            frontRightImage = MultipartBody.Part.createFormData("front_right", myExteriorInfoList.get(0).getaFIle().getName(), RequestBody.create(MediaType.parse("image/*"), BMHelper.savebitmap(myExteriorInfoList.get(0).getBitmap())));
            frontLeftImage = MultipartBody.Part.createFormData("front_left", myExteriorInfoList.get(3).getaFIle().getName(), RequestBody.create(MediaType.parse("image/*"), BMHelper.savebitmap(myExteriorInfoList.get(3).getBitmap())));
            // Example: the entry at index 1 becomes the "back_right" part and the entry at index 2
            // the "back_left" part, whatever order these four lines run in.
            backRightImage=MultipartBody.Part.createFormData("back_right",myExteriorInfoList.get(1).getaFIle().getName(),RequestBody.create(MediaType.parse("image/*"),BMHelper.savebitmap(myExteriorInfoList.get(1).getBitmap())));
            backLeftImage=MultipartBody.Part.createFormData("back_left",myExteriorInfoList.get(2).getaFIle().getName(),RequestBody.create(MediaType.parse("image/*"),BMHelper.savebitmap(myExteriorInfoList.get(2).getBitmap())));

        } catch (IOException e) {

            // If any part throws, nothing is sent and the user is told.
            e.printStackTrace();
            myProgress.hideProgress();
            BMHelper.showResponseErrorAlert(FinalAfterInteriorReviewActivity.this,getResources().getString(R.string.activity_drive_begin_TXT_went_wrong));
            return;
        }



        // Each text field is its own text/plain request body; the rental ID comes from the
        // session.
        RequestBody rentalIDReq = RequestBody.create(MediaType.parse("text/plain"), mySession.getRentalID());

        // Each description goes with its side, as the image parts.
        RequestBody frontRightDescription=RequestBody.create(MediaType.parse("text/plain"),myExteriorInfoList.get(0).getDescription());
        RequestBody frontLeftDescription=RequestBody.create(MediaType.parse("text/plain"),myExteriorInfoList.get(3).getDescription());
        RequestBody backRightDescription=RequestBody.create(MediaType.parse("text/plain"),myExteriorInfoList.get(1).getDescription());
        RequestBody backLeftDescription=RequestBody.create(MediaType.parse("text/plain"),myExteriorInfoList.get(2).getDescription());



        APIInterface apiInterface = ApiClient.getClient().create(APIInterface.class);

        // Retrofit binds arguments by position, so this order must match the parameters of
        // APIInterface.finalAfterinteriorData: rental ID, the four descriptions, the four image
        // parts, then the header map.
        Call<ResponseBody> call = apiInterface.finalAfterinteriorData( rentalIDReq,frontRightDescription,frontLeftDescription,backRightDescription,backLeftDescription,
                frontRightImage, frontLeftImage,backRightImage,backLeftImage,
                 headers);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {


                // Hidden before parsing, so the dialog closes even when the body is null or cannot
                // be read.
                myProgress.hideProgress();

                if (response != null) {

                    try {
                        if (response.body() != null) {

                            String aResponse = response.body().string();

                            try {
                                JSONObject aJsonObject = new JSONObject(aResponse);
                                String status_success;
                                status_success = aJsonObject.getString("status");

                                // Only status "1" counts as success. Any other status, or a null
                                // body, leaves the user on this screen with the dialog closed and
                                // no message.
                                if (status_success.equals("1")) {

                                    // The server returns a new token in commonArr.token and a
                                    // booking ID in content.response; both replace the session
                                    // values before the next screen opens.
                                    JSONObject aTokenInfo = aJsonObject.getJSONObject("commonArr");

                                    mySession.putCommonToken(aTokenInfo.getString("token"));

                                    JSONObject aContentInfo = aJsonObject.getJSONObject("content");

                                    mySession.putBookingID(aContentInfo.getString("response"));


                                    // The earlier interior screens are finished before the
                                    // exterior flow starts and this screen finishes, so none of
                                    // them is left beneath the exterior flow.
                                    if(AfterFirstInteriorActivity.myContext != null){
                                        AfterFirstInteriorActivity.myContext.finish();
                                    }

                                    if(AfterSecondInteriorActivity.myContext != null){
                                        AfterSecondInteriorActivity.myContext.finish();
                                    }


                                    if(AfterThirdInteriorActivity.myContext != null){
                                        AfterThirdInteriorActivity.myContext.finish();
                                    }


                                    if(AfterPhotoHintActivity.myContext != null){
                                        AfterPhotoHintActivity.myContext.finish();
                                    }

                                    if(AfterFourInteriorActivity.myContext != null){
                                        AfterFourInteriorActivity.myContext.finish();
                                    }


                                    Intent aIntent=new Intent(FinalAfterInteriorReviewActivity.this,AfterFirstExteriorActivity.class);
                                    startActivity(aIntent);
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

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

                // A network failure only closes the dialog; no alert is shown and the entries stay
                // in place for another attempt.
                myProgress.hideProgress();


            }
        });

    }

    /**
     * used to define the adapter and hook the viewpager
     *
     *
     * **/
    private void setData() {

        // The adapter receives the same list object that myExteriorInfoList holds.
        myAdapter = new FinalAfterInteriorReviewAdapter(FinalAfterInteriorReviewActivity.this, myExteriorInfoList);

        myViewPager.setAdapter(myAdapter);
        myIndicator.setViewPager(myViewPager);
        // Setting the limit to the page count keeps every page created. With four entries the
        // limit is 4, so each page's views stay alive while the user swipes.
        myViewPager.setOffscreenPageLimit(myAdapter.getCount());


        myAdapter.notifyDataSetChanged();
        // A negative margin pulls the neighbouring pages 130 pixels over the current one, so their
        // edges show at the sides.
        myViewPager.setPageMargin(-130);

        ArrayList<ExteriorInfoPojo> aList = myAdapter.getArrayList();

        // The first page shows at start, matching the initial value 0 of mySelectedPosition. The
        // TextWatcher is added later in this method, so this setText does not write back into the
        // list.
        myDescriptionET.setText(aList.get(0).getDescription());


        myViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

                // The index must change before the setText below, because setText fires the
                // watcher, which writes the text into the entry at mySelectedPosition. Example: if
                // the order were reversed, swiping from page 0 to page 1 would copy page 1's
                // description into entry 0.
                mySelectedPosition = position;

                //adding text in edit text
                ArrayList<ExteriorInfoPojo> aList = myAdapter.getArrayList();


                myDescriptionET.setText(aList.get(position).getDescription());

                // Positions 0 to 3 each pick a border drawable; any other position keeps the
                // previous background.
                if(position==0){
                    myBorderIMG.setBackground(getResources().getDrawable(R.drawable.icon_inspection));
                }
                else if(position==1){
                    myBorderIMG.setBackground(getResources().getDrawable(R.drawable.icon_inspection_backright));
                }
                else if(position==2){
                    myBorderIMG.setBackground(getResources().getDrawable(R.drawable.icon_bottom_right_car));
                }
                else if(position==3){
                    myBorderIMG.setBackground(getResources().getDrawable(R.drawable.icon_inspection_frontleft));
                }


            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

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
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Runs on every edit, including the setText in onPageSelected. It stores the full
                // text in the entry at mySelectedPosition of the adapter's list, so each page
                // keeps its own description.
                ArrayList<ExteriorInfoPojo> aList = myAdapter.getArrayList();

                ExteriorInfoPojo aInfo=aList.get(mySelectedPosition );
                aInfo.setDescription(myDescriptionET.getText().toString());

                aList.set(mySelectedPosition,aInfo);

            }
        });

    }


    /**
     * used to update the captured image
     *
     * */
    public void updateImage(int aPosition, ImageView aBannerIMG) {
        // Both values are stored before askPermission because the camera may open only after the
        // permission dialog, and the capture handlers read them then.
        myPosition = aPosition;
        myBannerIMG = aBannerIMG;

       askPermission();

    }


    /**
     * Runtime permission handling
     * * */
    private void askPermission() {
        // All three must be granted to skip the prompt.
        if (checkPermissionForReadExtertalStorage() &&
                checkWriteExternalStoragePermission() &&
                checkCameraPermission()) {

            // With all three permissions granted the camera opens at once; otherwise it opens from
            // onRequestPermissionsResult once the user grants them.
            SelectImage();

        } else {
            requestPermission();
        }
    }

    /**
     * Asks for camera, write storage and read storage under ANDROID_R_PERMISSION_REQUEST_CODE.
     */
    private void exceptReadPermission() {
        ActivityCompat.requestPermissions(FinalAfterInteriorReviewActivity.this,
                new String[]{Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE}, ANDROID_R_PERMISSION_REQUEST_CODE);
    }

    /**
     * CAMERA is listed twice, so in the result indices 0 and 1 both refer to camera, index 2 to
     * write storage and index 3 to read storage.
     */
    private void requestPermission() {
        ActivityCompat.requestPermissions(FinalAfterInteriorReviewActivity.this,
                new String[]{Manifest.permission.CAMERA,
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
    }



    /*
     * Returning the media Uri
     * */
    public Uri getOutputMediaFileUri(int type) {
        return Uri.fromFile(getOutputMediaFile(type));
    }

    /*
     * returning image / video
     */
    private static File getOutputMediaFile(int type) {

        System.out.println("---------type---------"+type);

        // External sdcard location
        File mediaStorageDir = new File(
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                IMAGE_DIRECTORY_NAME);

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            // If the folder is missing and mkdirs fails, null is returned and no file name is
            // built.
            if (!mediaStorageDir.mkdirs()) {
                Log.d("Tag", "Oops! Failed create "
                        + IMAGE_DIRECTORY_NAME + " directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());

        File mediaFile=null;
        if (type == 1) {
              mediaFile = new File(mediaStorageDir.getPath()
                            + File.separator + "IMG_"
                            + timeStamp + "" + ".jpg");
        }
        return mediaFile;
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Position and URI are kept so a recreated instance knows which page a capture belongs to;
        // onRestoreInstanceState reads them back.
        outState.putInt("position", myPosition);
        System.out.println("-------onSaveInstanceState-------------srt------");
        outState.putParcelable("file_uri", myCameraFileURI);
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        System.out.println("-------onRestoreInstanceState-------------srt------");

        myPosition=savedInstanceState.getInt("position");
        myCameraFileURI = savedInstanceState.getParcelable("file_uri");

    }


    /**
     * Rotates with a Matrix and lets createBitmap fit and filter the result. For 90 or 270
     * degrees, width and height swap, so a 400 by 300 source gives 300 by 400.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }
    /**
     * Acts only on RESULT_OK with REQUEST_TAKE_PHOTO; all other results are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        if (resultCode == RESULT_OK) {

            if (requestCode == REQUEST_TAKE_PHOTO) {

                if (requestCode == REQUEST_TAKE_PHOTO) {

                    try {
                        BitmapFactory.Options aBitOptions=new BitmapFactory.Options();
                        // A sample size of 8 keeps one pixel in eight along each side, so a 4000
                        // by 3000 photo loads as 500 by 375.
                        aBitOptions.inSampleSize=8;
                        Bitmap bitmap = BitmapFactory.decodeFile(myCameraFileURI.getPath(),aBitOptions);

                        String aFilePath=myCameraFileURI.getPath();
                        File aFile = new File(aFilePath);
                        // The orientation tag says how far the saved photo must turn to display
                        // upright. A missing tag gives ORIENTATION_UNDEFINED and takes the default
                        // branch.
                        ExifInterface ei = new ExifInterface(aFilePath);
                        int aOrientation= ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                                ExifInterface.ORIENTATION_UNDEFINED);


                        Uri aImageURI=Uri.fromFile(aFile);
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                mySelectedBitmap = ImageDecoder.decodeBitmap(ImageDecoder.createSource(getApplicationContext().getContentResolver(), aImageURI));
                            }
                            else {
                                mySelectedBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), aImageURI);
                            }
                        }  catch (IOException e) {
                            System.out.println("-------bitmap exception---- "+e.getMessage());
                        }





                        // Every branch assigns mySelectedBitmap from the downsampled bitmap,
                        // turned by the EXIF angle. For example, ORIENTATION_ROTATE_90 turns it 90
                        // degrees clockwise.
                        switch(aOrientation) {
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
                                break;
                        }



                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        // The chosen page's ImageView shows the result at once; the list entry is
                        // updated a moment later.
                        myBannerIMG.setImageBitmap(mySelectedBitmap);
                        mySelectedBitmap.compress(Bitmap.CompressFormat.JPEG, 50, bytes);
                        myFile = new File(getPath(aImageURI));

                        // onActivityResult runs on the main thread, so this Handler posts to it.
                        // After 100 milliseconds the entry at myPosition receives the file and
                        // bitmap, and the adapter gets the list.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {

                                ExteriorInfoPojo aInfo=myExteriorInfoList.get(myPosition);
                                aInfo.setaFIle(myFile);
                                aInfo.setBitmap(mySelectedBitmap);
                                myExteriorInfoList.set(myPosition,aInfo);


                                myAdapter.updateInfo(myExteriorInfoList);
                            }
                        }, 100);


                    } catch (Exception e) {
                        // Any failure while decoding, reading EXIF or resolving the path is
                        // printed, and because the update is posted only after all those steps,
                        // the entry stays unchanged.
                        e.printStackTrace();

                    }
                }

            }

        }


    }


    /**
     * Returns null for a null URI. For any other URI it returns the DATA column of the first row,
     * or the URI's own path when the resolver gives no cursor. managedQuery leaves the cursor for
     * the activity to manage.
     */
    public String getPath(Uri uri) {
        if (uri == null) {
            return null;
        }
        // this will only work for images selected from gallery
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




    /**
     * All the Permission seting Options Listed here
     **/

    private boolean checkCameraPermission() {
        // True only when CAMERA is granted; askPermission combines it with the two storage checks.
        int aPermissionCheck = ContextCompat.checkSelfPermission(FinalAfterInteriorReviewActivity.this,
                Manifest.permission.CAMERA);
        return aPermissionCheck == PackageManager.PERMISSION_GRANTED;
    }


    private boolean checkAccessCoarseLocationPermission() {
        int aPermissionCheck = ContextCompat.checkSelfPermission(FinalAfterInteriorReviewActivity.this,
                Manifest.permission.CAMERA);
        return aPermissionCheck == PackageManager.PERMISSION_GRANTED;
    }


    private boolean checkWriteExternalStoragePermission() {
        int aPermissionCheck = ContextCompat.checkSelfPermission(FinalAfterInteriorReviewActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // True only when WRITE_EXTERNAL_STORAGE is granted.
        return aPermissionCheck == PackageManager.PERMISSION_GRANTED;
    }


    public boolean checkPermissionForReadExtertalStorage() {

        int result = ContextCompat.checkSelfPermission(FinalAfterInteriorReviewActivity.this,
                Manifest.permission.READ_EXTERNAL_STORAGE);

        // True only when READ_EXTERNAL_STORAGE is granted.
        return result == PackageManager.PERMISSION_GRANTED;

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only PERMISSION_REQUEST_CODE is handled. A cancelled request gives an empty array, and
        // nothing happens.
        switch (requestCode) {

            case PERMISSION_REQUEST_CODE: {

                // When request is cancelled, the results array are empty
                if (grantResults.length > 0) {
                    // The indices follow the array in requestPermission: 0 and 1 are both camera
                    // and 2 is write storage. The camera opens only when all three are granted; a
                    // denial leaves the screen as it is.
                    boolean firstCameraAccepted = (grantResults[0] == PackageManager.PERMISSION_GRANTED);
                    boolean cameraAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;

                    boolean storageAccepted = grantResults[2] == PackageManager.PERMISSION_GRANTED;


                    if (firstCameraAccepted && cameraAccepted && storageAccepted) {

                        SelectImage();

                    }
                }
            }
        }
    }








}
