/*
 * Shows the exterior photos gathered by the earlier steps for review, and uploads them. The list
 * is read from the session once, at creation, and is shared by the pager, the description field
 * and the upload. Turning a page moves the field to that photo, and every edit is written straight
 * into its pojo. Tapping a page's camera icon records that page and opens the camera. On the next
 * resume the capture left in the session replaces that page's file and bitmap. While the screen is
 * resumed, the session is checked with the server every 15 seconds.
 */
package com.zendalia.activities.exteriorinspection;

import Utils.ConnectionDetector;
import Utils.ShowProgress;

import android.Manifest;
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.Picasso;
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
import com.zendalia.textview.CustomButton;
import com.zendalia.textview.CustomEdittext;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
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
 * Review of the four exterior photos: each page can be retaken and its description edited, and
 * Confirm uploads them. On success the exterior steps close and PreRentalInspectionActivity opens.
 */
public class FinalExteriorActivity extends AppCompatActivity {
    private static final int PERMISSION_REQUEST_CODE = 1;
    private ViewPager myViewPager;
    private ExteriorReviewAdapter myAdapter;
    private CircleIndicator myIndicator;
    private CustomEdittext myDescriptionET;
    private CustomButton myConfirmBTN;
    private LinearLayout myBackLAY;
    private RelativeLayout myBorderIMG;
    /**
     * Filled by the exterior steps in the order front_right, back_right, back_left, front_left.
     * The upload reads indices 0 to 3 of this list.
     */
    private ArrayList<ExteriorInfoPojo> myExteriorInfoList = null;
    /**
     * The page whose camera icon was tapped. setCapturedImage replaces the photo at this index.
     */
    private int myPosition = 0;
    private ConnectionDetector myConnectionManager;
    private SharedPreference mySession;
    private ShowProgress myProgress;
    private Uri myCameraFileURI;
    private File myFile = null;
    /**
     * The page on screen, whose description the text field edits. It starts at 0, to match the
     * text shown first.
     */
    private int mySelectedPosition = 0;
    private Bitmap mySelectedBitmap;
    /**
     * The URI string the camera screen left in the session. An empty string means there is no new
     * capture.
     */
    String strImageURI = "";
    private ScheduledExecutorService scheduleTaskExecutor;     // Session Expired

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity is sent back through SplashActivity.
        if (savedInstanceState != null) {
            startActivity(new Intent(FinalExteriorActivity.this, SplashActivity.class));
            finish();
        }
        setContentView(R.layout.activity_final_exterior);
        // A VmPolicy built with no options enables no checks, so it replaces any earlier VM policy
        // with one that reports nothing.
        if (Build.VERSION.SDK_INT > 8) {
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        }
        classAndWidgetInitialize();
    }

    private void classAndWidgetInitialize() {
        myProgress = new ShowProgress();
        myConnectionManager = new ConnectionDetector(FinalExteriorActivity.this);
        mySession = new SharedPreference(FinalExteriorActivity.this);
        myDescriptionET = findViewById(R.id.activity_final_exterior_ET_description);
        myIndicator = findViewById(R.id.activity_final_exterior_VWPGR_indicator);
        myViewPager = findViewById(R.id.activity_final_exterior_RCL_image);
        myConfirmBTN = findViewById(R.id.activity_final_exterior_BTN_confirm);
        myBorderIMG = findViewById(R.id.activity_final_exterior_IMG_border);
        myBackLAY = findViewById(R.id.activity_final_exterior_LAY_back);
        // The list must already hold four entries here, because setData and the upload index into
        // it directly.
        myExteriorInfoList = mySession.getExteriorInfoPojoDetails();
        clickListener();
        setData();
    }

    private void clickListener() {
        myBackLAY.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The earlier screens are closed first, and then this one, so back leaves the
                // whole exterior flow.
                finishExteriorSteps();
                finish();
            }
        });
        myConfirmBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent without a connection; the user sees the no-internet alert.
                if (myConnectionManager.isConnectingToInternet()) {
                    // A connection is checked only at the tap; the request itself can still fail
                    // later.
                    newUpdateMethodData();
                } else {
                    BMHelper.showResponseErrorAlert(FinalExteriorActivity.this, getResources().getString(R.string.nointernet_text));
                }
            }
        });
    }

    /**
     * Closes the hint screen and the exterior steps still alive, so the flow is left in one step.
     */
    private void finishExteriorSteps() {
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
        if (FourExteriorImageActivity.myContext != null) {
            FourExteriorImageActivity.myContext.finish();
        }
    }

    private void checkSessionInfo() {
        // A new executor is made on each onResume and shut down in onPause, so polling runs only
        // while the screen is in front.
        scheduleTaskExecutor = Executors.newScheduledThreadPool(15);
        scheduleTaskExecutor.scheduleAtFixedRate(new Runnable() {
            public void run() {
                getSessionInfo();
            }
        }, 0, 15, TimeUnit.SECONDS);
    }

    private void getSessionInfo() {
        // The check sends the common token as the Auth header and the FCM token as device_token.
        APIInterface apiService = ApiClient.getClient().create(APIInterface.class);
        HashMap<String, String> aHashMapHeader = new HashMap<>();
        aHashMapHeader.put("Auth", mySession.getCommonToken());
        HashMap<String, String> aHashMapBody = new HashMap<>();
        aHashMapBody.put("device_token", mySession.getFCMToken());
        apiService.getSessionInfo(aHashMapHeader, aHashMapBody).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.body() != null) {
                        String aResponse = response.body().string();
                        // Status "0" ends the session; the FCM token survives the logout.
                        if (new JSONObject(aResponse).getString("status").equals("0")) {
                            // The FCM token is read before clear(), because clear() would
                            // otherwise drop it.
                            String firbaseToken = mySession.getFCMToken();
                            mySession.putLoginStatus(false);
                            mySession.clear();
                            mySession.putFCMToken(firbaseToken);
                            Intent aIntent = new Intent(FinalExteriorActivity.this, LoginActivity.class);
                            // NEW_TASK together with CLEAR_TASK empties the back stack, so the
                            // login screen is the only one left.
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
        // The capture is applied before polling starts, so a photo retaken in the camera shows at
        // once on return.
        setCapturedImage();
        checkSessionInfo();
    }

    /**
     * A retaken photo, left in the session by the camera screen, replaces the page chosen in
     * updateImage.
     */
    private void setCapturedImage() {
        strImageURI = mySession.getImageURI();
        if (!strImageURI.equals("")) {
            myCameraFileURI = Uri.parse(strImageURI);
            // The file is what the pages display and what names the upload part; the bitmap is
            // what gets uploaded.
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
                // A photo that cannot be decoded leaves the page as it was.
                BMHelper.showResponseErrorAlert(FinalExteriorActivity.this, getResources().getString(R.string.activity_drive_begin_TXT_went_wrong));
                mySession.putImageURI("");
                return;
            }
            // myPosition was set in updateImage before the camera opened, so the capture goes to
            // the page that asked for it.
            ExteriorInfoPojo pojo = myExteriorInfoList.get(myPosition);
            pojo.setaFIle(myFile);
            pojo.setBitmap(mySelectedBitmap);
            // Because getItemPosition returns POSITION_NONE, every page is rebuilt and reloads its
            // image from the new file.
            myAdapter.notifyDataSetChanged();
            // The URI is cleared so that a later resume does not apply the same capture again.
            mySession.putImageURI("");
        }
    }

    private void SelectImage() {
        startActivity(new Intent(FinalExteriorActivity.this, CustomCameraActivity.class));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Shutting down stops any further ticks; a request already queued still delivers its
        // callback.
        scheduleTaskExecutor.shutdown();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed finishes this screen, and then the earlier steps are closed too.
        finishExteriorSteps();
    }

    /**
     * Uploads the photos, taken in the order front_right, back_right, back_left, front_left, each
     * under its side's name.
     */
    private void newUpdateMethodData() {
        // The progress dialog is hidden on every exit path: a part that fails to build, a
        // response, or a failure.
        myProgress.showProgress(FinalExteriorActivity.this);
        HashMap<String, String> request_headers = new HashMap<>();
        request_headers.put("Auth", mySession.getCommonToken());
        request_headers.put("Device-Info", mySession.getDeviceInfo());
        // The parts stay null until all four are built.
        MultipartBody.Part frontRightImage = null, backRightImage = null, backLeftImage = null, frontLeftImage = null;
        try {
            // Each part uses its side as the form field name and the pojo's file name as the
            // filename. Its body comes from BMHelper.savebitmap applied to the pojo's bitmap.
            frontRightImage = MultipartBody.Part.createFormData("front_right", myExteriorInfoList.get(0).getaFIle().getName(), RequestBody.create(MediaType.parse("image/*"), BMHelper.savebitmap(myExteriorInfoList.get(0).getBitmap())));
            backRightImage = MultipartBody.Part.createFormData("back_right", myExteriorInfoList.get(1).getaFIle().getName(), RequestBody.create(MediaType.parse("image/*"), BMHelper.savebitmap(myExteriorInfoList.get(1).getBitmap())));
            backLeftImage = MultipartBody.Part.createFormData("back_left", myExteriorInfoList.get(2).getaFIle().getName(), RequestBody.create(MediaType.parse("image/*"), BMHelper.savebitmap(myExteriorInfoList.get(2).getBitmap())));
            frontLeftImage = MultipartBody.Part.createFormData("front_left", myExteriorInfoList.get(3).getaFIle().getName(), RequestBody.create(MediaType.parse("image/*"), BMHelper.savebitmap(myExteriorInfoList.get(3).getBitmap())));
        } catch (IOException e) {
            e.printStackTrace();
            myProgress.hideProgress();
            BMHelper.showResponseErrorAlert(FinalExteriorActivity.this, getResources().getString(R.string.activity_drive_begin_TXT_went_wrong));
            return;
        }
        MediaType text = MediaType.parse("text/plain");
        APIInterface apiService = ApiClient.getClient().create(APIInterface.class);
        // After the rental id, the four descriptions are sent in the same order as the four image
        // parts: front_right, front_left, back_right, back_left. That order means list indices 0,
        // 3, 1, 2.
        apiService.finalexteriorData(RequestBody.create(text, mySession.getRentalID()),
                RequestBody.create(text, myExteriorInfoList.get(0).getDescription()),
                RequestBody.create(text, myExteriorInfoList.get(3).getDescription()),
                RequestBody.create(text, myExteriorInfoList.get(1).getDescription()),
                RequestBody.create(text, myExteriorInfoList.get(2).getDescription()),
                frontRightImage, frontLeftImage, backRightImage, backLeftImage, request_headers).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                myProgress.hideProgress();
                // A response with no body, or with a status other than "1", only hides the
                // progress dialog; the screen stays open.
                if (response.body() != null) {
                    try {
                        String aResponse = response.body().string();
                        JSONObject jsonObject = new JSONObject(aResponse);
                        // Only status "1" counts: the new token is kept, content.response is
                        // stored as the booking id and the interior inspection follows.
                        if (jsonObject.getString("status").equals("1")) {
                            // The token in commonArr replaces the stored common token, and later
                            // requests use it.
                            mySession.putCommonToken(jsonObject.getJSONObject("commonArr").getString("token"));
                            mySession.putBookingID(jsonObject.getJSONObject("content").getString("response"));
                            // The earlier steps are closed before the next screen starts, so back
                            // from that screen does not return into the exterior flow.
                            finishExteriorSteps();
                            startActivity(new Intent(FinalExteriorActivity.this, PreRentalInspectionActivity.class));
                            finish();
                        }
                    } catch (JSONException | IOException e) {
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

    /***
     * Set the images in the view pager; the description field follows the page on screen.
     */
    private void setData() {
        // The adapter reads myExteriorInfoList directly, so changes to the pojos show on the next
        // rebuild.
        myAdapter = new ExteriorReviewAdapter();
        myViewPager.setAdapter(myAdapter);
        myIndicator.setViewPager(myViewPager);
        // The limit equals the page count, so all pages stay built while the user swipes between
        // them.
        myViewPager.setOffscreenPageLimit(myAdapter.getCount());
        // A negative margin makes neighbouring photos show at the edges.
        myViewPager.setPageMargin(-130);
        // The field starts on page 0's text, which matches mySelectedPosition's starting value of
        // 0.
        myDescriptionET.setText(myExteriorInfoList.get(0).getDescription());
        myViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            // mySelectedPosition is set before setText, whose text watcher writes into the pojo
            // at mySelectedPosition.
            public void onPageSelected(int position) {
                mySelectedPosition = position;
                myDescriptionET.setText(myExteriorInfoList.get(position).getDescription());
                // Each page index has its own border drawable, following the list order used in
                // the upload.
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
        });
        myDescriptionET.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // This runs for programmatic setText calls as well as for typing. So a page change
                // writes the new page's own text back into it, with no effect.
                myExteriorInfoList.get(mySelectedPosition).setDescription(myDescriptionET.getText().toString());
            }
        });
    }

    /**
     * Stores the page for the camera result, then checks permissions before opening the camera.
     */
    public void updateImage(int position) {
        // This is recorded before the permission check, so the index is ready whether the camera
        // opens now or after the permission result.
        myPosition = position;
        // All three permissions must already be granted; if any one is missing, all three are
        // requested together.
        if (checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE) && checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && checkPermission(Manifest.permission.CAMERA)) {
            SelectImage();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            }, PERMISSION_REQUEST_CODE);
        }
    }

    private boolean checkPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array, as when the request is cancelled, is ignored.
        if (requestCode == PERMISSION_REQUEST_CODE && grantResults.length > 0) {
            boolean allGranted = true;
            for (int result : grantResults) {
                // For example, grantResults [GRANTED, DENIED, GRANTED] gives allGranted false, so
                // the camera does not open.
                allGranted &= result == PackageManager.PERMISSION_GRANTED;
            }
            if (allGranted) {
                SelectImage();
            }
        }
    }

    /**
     * The DATA column when the resolver knows the uri, else the uri's own path.
     */
    public String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        // The resolver is queried only for the DATA column.
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // Only the first row is read; a uri names a single image.
            cursor.moveToFirst();
            String path = cursor.getString(column_index);
            cursor.close();
            return path;
        }
        // When the resolver returns no cursor, the uri's own path is used instead.
        return uri.getPath();
    }

    /**
     * One page per photo, showing its file; the camera icon retakes that photo.
     */
    private class ExteriorReviewAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // The count is read live from the list, so the pager follows its size.
            return myExteriorInfoList.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, final int position) {
            View itemView = LayoutInflater.from(FinalExteriorActivity.this).inflate(R.layout.layout_inflate_reviews_list_item, container, false);
            ImageView aBannerIMG = itemView.findViewById(R.id.layout_inflate_reviews_list_item_IMG_image);
            Picasso.get().load("file://" + myExteriorInfoList.get(position).getaFIle().toString()).config(Bitmap.Config.RGB_565).fit().centerCrop().into(aBannerIMG);
            itemView.findViewById(R.id.layout_inflate_reviews_list_item_IMG_camera).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The final position captured here ties each icon to its own page for the
                    // whole life of that page.
                    updateImage(position);
                }
            });
            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // The view added in instantiateItem is also the page's key object, so it is removed
            // here directly.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // A page's key is its own view, so the two match only when they are the same object.
            return view.equals(object);
        }

        // Every page is rebuilt on a data change, so a retaken photo shows.
        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }
    }
}
