/*
 * Collects two license images, a license number and expiry date, a photo of the user and a proof
 * of qualification, then submits them to the server. Tapping an image slot records which slot it
 * is in mySelectedTypeStr, checks camera and storage permissions, and offers camera or gallery. A
 * gallery image returns through onActivityResult, while a camera capture returns as a URI that
 * CustomCameraActivity leaves in SharedPreference and onResume picks up. Either way the bitmap
 * goes to updateImageFile, which uploads it at once and stores the server-assigned name in that
 * slot's field. Next requires every field, then posts the stored names, number and expiry with the
 * session token, saves the returned token and opens AddPaymentActivity.
 */
package com.zendalia.activities.login;

import Utils.ConnectionDetector;
import Utils.HideSoftKeyboard;
import Utils.ShowProgress;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageDecoder;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zendalia.R;
import com.zendalia.camera.CustomCameraActivity;
import com.zendalia.commonvalues.BMHelper;
import com.zendalia.preference.SharedPreference;
import com.zendalia.reftrofit.APIInterface;
import com.zendalia.reftrofit.ApiClient;
import com.zendalia.textview.CustomButton;
import com.zendalia.textview.CustomEdittext;
import com.zendalia.textview.CustomTextView;
import com.squareup.picasso.Picasso;
import com.yalantis.ucrop.util.BitmapLoadUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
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
 * This class contains to upload the documents.
 */

public class CommunityDocumentActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Each layout is the tap target for one image slot, and onClick maps it to the slot key FRONT,
     * BACK, YOURSELF or QUALIFICATION.
     */
    private LinearLayout myUploadFrontLAY, myUploadBackLAY, myPhotoYourselfLAY, myQualificationLAY;
    /**
     * myBackIMG closes the screen. The other four show each slot's image, first from the local URI
     * and then from the server url once the upload answers.
     */
    private ImageView myBackIMG, myFrontIMG, myUploadBackIMG, myPhotoYousrselfIMG, myQualificationIMG;

    private CustomButton myNextBTN;
    /**
     * Supplies the auth token and device info for the submit call and receives the refreshed
     * token. It also carries the camera screen's image URI into setCapturedImage.
     */
    private SharedPreference mySession;
    private ConnectionDetector myConnectionManager;
    /**
     * One progress indicator is shared by the upload and submit calls. Each call shows it before
     * enqueueing and hides it in both callbacks.
     */
    private ShowProgress myProgress;

    /**
     * Slot key of the most recent tap, set by uploadFile and read when an upload response arrives.
     * A response is therefore filed under the slot tapped last, not the slot that was current when
     * the upload was sent.
     */
    private String mySelectedTypeStr = "";
    /**
     * Server-assigned file names for the four images. An empty string means that slot has no
     * upload yet, and it stops the Next button with that slot's toast.
     */
    private String myDriveLicenseFrontStr = "";
    private String myDriveLicenseBackStr = "";
    private String myPhotoYourselfStr = "";
    private String myQualitificationStr = "";
    /**
     * Copied from the edit text only after Next passes validation, and upper-cased when posted.
     */
    private String myLicenseNumberStr = "";
    private CustomTextView myLicenseExpDateTXT;

    /**
     * The bitmap that updateImageFile uploads. Each image path assigns it just before calling that
     * method.
     */
    private Bitmap mySelectedBitmap;
    /**
     * Its getName() becomes the file name of the multipart part in updateImageFile.
     */
    private File myFile = null;
    private Uri myOutputURI = null;
    /**
     * Local URI shown in the slot's ImageView until the server url loads over it.
     */
    private Uri mySelectedURI = null;

    private CustomEdittext myLicenseNumberET;

    /**
     * Holds the last picked expiry date so the picker reopens on it. It is only read once
     * mySelectedExpDatecheck is true.
     */
    private Calendar mySelectedExpiryDate;
    private boolean mySelectedExpDatecheck = false;

    /**
     * Expiry in MM/dd/yyyy form, as posted to the server. It stays empty until a date is picked,
     * and while empty it blocks Next.
     */
    private String mySelectedExpiryDateStr = "";
    /**
     * Last value read from the session's image URI by setCapturedImage. An empty value means no
     * capture is waiting.
     */
    private String strImageURI = "";

    /**
     * Request code for the gallery pick. It shares the value 1 with PERMISSION_REQUEST_CODE, but
     * activity results and permission answers arrive through separate callbacks.
     */
    private static int PICK_IMAGE = 1;
    /**
     * Sent by exceptReadPermission. onRequestPermissionsResult has no case for this code.
     */
    private static final int ANDROID_R_PERMISSION_REQUEST_CODE = 2;

    private static final String IMAGE_DIRECTORY_NAME = String.valueOf(R.string.app_name);
    private String myNameStr;
    private Uri myCameraFileURI;
    /**
     * myImageRoot is the app-named folder under the public Pictures directory. It is prepared in
     * classAndWidgetInitiliaze and again before a gallery image is handled.
     */
    private File myImageRoot, myCapturedImage;
    private String myDirectoryNameStr;
    /**
     * Compared only inside the PICK_IMAGE branch of onActivityResult.
     */
    private static int REQUEST_TAKE_PHOTO = 22;

    /**
     * Matched in onRequestPermissionsResult so the chooser reopens after requestPermission is
     * answered.
     */
    private final static int PERMISSION_REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_document);
        // On every API level above FROYO this installs a VM policy built with no detections set.
        // That policy replaces whatever VM policy was in force before.
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            StrictMode.VmPolicy.Builder sVmPolicyBuilder = new StrictMode.
                    VmPolicy.Builder();
            StrictMode.setVmPolicy(sVmPolicyBuilder.build());
        }
        HideSoftKeyboard.setupUI(getWindow().getDecorView(), CommunityDocumentActivity.this);
        // Must run after setContentView, because it looks up views by id in that layout.
        classAndWidgetInitiliaze();
    }

    /**
     * Class initilizatoin
     */
    private void classAndWidgetInitiliaze() {
        myProgress = new ShowProgress();
        mySession = new SharedPreference(this);
        myConnectionManager = new ConnectionDetector(this);
        myUploadFrontLAY = (LinearLayout) findViewById(R.id.activity_community_document_LAY_upload_front);
        myUploadBackLAY = (LinearLayout) findViewById(R.id.activity_community_document_LAY_upload_back);
        myPhotoYourselfLAY = (LinearLayout) findViewById(R.id.activity_community_document_LAY_photoyourself);
        myQualificationLAY = (LinearLayout) findViewById(R.id.activity_standart_document_LAY_qualitfication_parent);

        myBackIMG = (ImageView) findViewById(R.id.activity_community_document_IMG_back);
        myFrontIMG = (ImageView) findViewById(R.id.activity_community_document_IMG_upload_front);
        myUploadBackIMG = (ImageView) findViewById(R.id.activity_community_document_IMG_upload_back);
        myPhotoYousrselfIMG = (ImageView) findViewById(R.id.activity_community_document_IMG_photoyoursef);
        myQualificationIMG = (ImageView) findViewById(R.id.activity_community_document_IMG_qualitfication);

        myNextBTN = (CustomButton) findViewById(R.id.activity_community_document_BTN_next);

        myLicenseExpDateTXT = (CustomTextView) findViewById(R.id.activity_community_document_License_select_expiry_date_TXT);
        myLicenseNumberET = (CustomEdittext) findViewById(R.id.activity_community_document_ET_License_Number);

        // Starts as today so the calendar is never null. Its value only matters after a date has
        // been picked.
        mySelectedExpiryDate = Calendar.getInstance();

        myDirectoryNameStr = getString(R.string.app_name);
        // mkdir creates only the last folder level, and its result is not checked. If a plain file
        // already has the folder's name, it is deleted and replaced by a folder.
        myImageRoot = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), myDirectoryNameStr);
        if (!myImageRoot.exists()) {
            myImageRoot.mkdir();
        } else if (!myImageRoot.isDirectory()) {
            myImageRoot.delete();
            myImageRoot.mkdir();
        }
        // hh is the 12-hour field, so a time of 13:05:09 formats as ...-01-05-09, the same as
        // 01:05:09.
        myNameStr = dateToString(new Date(), "yyyy-MM-dd-hh-mm-ss");
        myCapturedImage = new File(myImageRoot, myNameStr + ".jpg");
        clickListener();
    }


    /**
     * The one-argument constructor uses the device's default locale. A new formatter per call
     * means no SimpleDateFormat instance is shared between callers.
     */
    public String dateToString(Date date, String format) {
        SimpleDateFormat df = new SimpleDateFormat(format);
        return df.format(date);
    }

    /**
     * Click listner for activity widgets.
     */
    private void clickListener() {
        // All seven widgets route to this activity's onClick, which tells them apart by view id.
        myUploadFrontLAY.setOnClickListener(this);
        myUploadBackLAY.setOnClickListener(this);
        myPhotoYourselfLAY.setOnClickListener(this);
        myQualificationLAY.setOnClickListener(this);

        myLicenseExpDateTXT.setOnClickListener(this);
        myNextBTN.setOnClickListener(this);
        myBackIMG.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, including after CustomCameraActivity closes. A
        // capture that screen left in the session is therefore uploaded at this point.
        setCapturedImage();
    }

    /**
     * Click Event widgets - upload front
     * - upload front/back
     * - select expiry date
     * - next button click
     * - view click event
     * - back button
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_community_document_LAY_upload_front:
                // uploadFile only records the slot and starts the permission check. The image
                // itself arrives later, through setCapturedImage or onActivityResult.
                uploadFile("FRONT");
                break;

            case R.id.activity_community_document_LAY_upload_back:
                uploadFile("BACK");
                break;

            case R.id.activity_community_document_LAY_photoyourself:
                uploadFile("YOURSELF");
                break;

            case R.id.activity_standart_document_LAY_qualitfication_parent:
                uploadFile("QUALIFICATION");
                break;

            case R.id.activity_community_document_License_select_expiry_date_TXT:
                showExpiryDatePickerDialog();
                break;

            case R.id.activity_community_document_BTN_next:
                // The checks run in screen order and stop at the first empty field, showing only
                // its toast. With nothing filled in, the user sees only the front-image message.
                if (myDriveLicenseFrontStr.equalsIgnoreCase("")) {
                    Toast.makeText(this, getResources().getString(R.string.txt_upload_front), Toast.LENGTH_SHORT).show();
                    return;
                } else if (myDriveLicenseBackStr.equalsIgnoreCase("")) {
                    Toast.makeText(this, getResources().getString(R.string.txt_upload_back), Toast.LENGTH_SHORT).show();
                    return;
                } else if (mySelectedExpiryDateStr.equalsIgnoreCase("")) {
                    Toast.makeText(this, getResources().getString(R.string.txt_upload_slect_expiry_date), Toast.LENGTH_SHORT).show();
                    return;
                } else if (myLicenseNumberET.getText().toString().equalsIgnoreCase("")) {
                    Toast.makeText(this, getResources().getString(R.string.txt_upload_enter_License_number), Toast.LENGTH_SHORT).show();
                    return;
                } else if (myPhotoYourselfStr.equalsIgnoreCase("")) {
                    Toast.makeText(this, getResources().getString(R.string.txt_upload_your_photo), Toast.LENGTH_SHORT).show();
                    return;
                } else if (myQualitificationStr.equalsIgnoreCase("")) {
                    Toast.makeText(this, getResources().getString(R.string.txt_upload_your_qualification), Toast.LENGTH_SHORT).show();
                    return;
                }
                // When offline, nothing is sent and no message is shown.
                if (myConnectionManager.isConnectingToInternet()) {
                    // The number is read at this point, after validation, so the submit uses the
                    // text as it is when Next is pressed.
                    myLicenseNumberStr = myLicenseNumberET.getText().toString();
                    submitAllDocumentsValues();
                }
                break;
            case R.id.activity_community_document_IMG_back:
                finish();
                break;

        }
    }

    /**
     * This method handle  upload front & back  or photos choosing event.
     *
     * @param type
     */
    private void uploadFile(String type) {
        // Stored before the permission check, because the permission answer can arrive later and
        // reopen the chooser for this same slot.
        mySelectedTypeStr = type;
        askPermission();
    }

    /**
     * Date picker dialog.
     */
    private void showExpiryDatePickerDialog() {
        DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                String yearStr = "" + year;
                String monthStr = "" + (monthOfYear + 1);
                String dayStr = "" + dayOfMonth;

                // monthOfYear is zero-based, so values 0 to 8 become 01 to 09 once incremented.
                // For example, monthOfYear 2 and dayOfMonth 5 give "03" and "05".
                if (monthOfYear >= 0 && monthOfYear < 9) {

                    monthStr = "0" + (monthOfYear + 1);
                }
                if (dayOfMonth > 0 && dayOfMonth < 10) {
                    dayStr = "0" + dayOfMonth;
                }
                // The server string is month first, for example 03/05/ followed by the year. The
                // display string built below is day first.
                mySelectedExpiryDateStr = monthStr + "/" + dayStr + "/" + year;

                mySelectedExpDatecheck = true;
                // Kept so that reopening the picker starts on this choice rather than on today.
                mySelectedExpiryDate.set(year, monthOfYear, dayOfMonth);
                String date = dayStr + "/" + monthStr + "/" + yearStr;
                // The dd/MM/yyyy text is passed to BMHelper with the MMM dd yyyy pattern for
                // display. The shown code never reads this text back; submit uses
                // mySelectedExpiryDateStr.
                myLicenseExpDateTXT.setText(BMHelper.getFormatedDate(date, "dd/MM/yyyy", "MMM dd yyyy"));
            }
        };

        // Use the current date as the default date in the picker
        final Calendar aCurrentCalendar = Calendar.getInstance();
        int year = aCurrentCalendar.get(Calendar.YEAR);
        int month = aCurrentCalendar.get(Calendar.MONTH);
        int day = aCurrentCalendar.get(Calendar.DAY_OF_MONTH);
        // A previous pick overrides today as the picker's starting date.
        if (mySelectedExpDatecheck) {
            year = mySelectedExpiryDate.get(Calendar.YEAR);
            month = mySelectedExpiryDate.get(Calendar.MONTH);
            day = mySelectedExpiryDate.get(Calendar.DAY_OF_MONTH);
        }

        // The Holo dialog theme gives the spinner-style picker that the setMinDate note below
        // refers to.
        DatePickerDialog aDatePickerDialog = new DatePickerDialog(this,
                android.R.style.Theme_Holo_Light_Dialog_MinWidth, dateListener, year, month,
                day);

        // The minimum is the start of today, so past days cannot be chosen and today can. (A minimum
        // later than the picker's midnight date makes the Holo calendar view throw.)
        aDatePickerDialog.getDatePicker().setMinDate(new java.util.GregorianCalendar(aCurrentCalendar.get(Calendar.YEAR), aCurrentCalendar.get(Calendar.MONTH), aCurrentCalendar.get(Calendar.DAY_OF_MONTH)).getTimeInMillis());
        aDatePickerDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        aDatePickerDialog.setTitle("Please select date");
        aDatePickerDialog.show();
    }

    /**
     * This method hanlde the Document submit values to server.
     */
    private void submitAllDocumentsValues() {
        // Shown before the call is built; each callback below hides it.
        myProgress.showProgress(CommunityDocumentActivity.this);
        APIInterface apiService = ApiClient.getClient().create(APIInterface.class);

        //Header Params
        HashMap<String, String> myHeaderParams = new HashMap<>();
        // Both headers come from the session. The token here is the one saved by the last
        // successful call.
        myHeaderParams.put("Auth", mySession.getCommonToken());
        myHeaderParams.put("Device-Info", mySession.getDeviceInfo());

        // Post Params
        HashMap<String, String> myPostParams = new HashMap<>();
        // The image fields carry the names that the upload endpoint returned, not local paths or
        // image data.
        myPostParams.put("license_front", myDriveLicenseFrontStr);
        myPostParams.put("license_back", myDriveLicenseBackStr);
        myPostParams.put("profile_photo", myPhotoYourselfStr);
        myPostParams.put("proof_of_qualification", myQualitificationStr);
        myPostParams.put("license_expiry", mySelectedExpiryDateStr);
        // toUpperCase without arguments uses the default locale's case rules.
        myPostParams.put("license_number", myLicenseNumberStr.toUpperCase());

        Call<ResponseBody> call = apiService.submitAllDocuments(myHeaderParams, myPostParams);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Hidden before parsing, so the indicator goes away even if parsing throws.
                    myProgress.hideProgress();
                    // A null body, as Retrofit gives for an HTTP error status, ends here with no
                    // message.
                    if (response != null && response.body() != null) {
                        String aResponseString = response.body().string();
                        JSONObject aResponseObject = new JSONObject(aResponseString);
                        String aStatus = aResponseObject.getString("status");

                        // Status "1" is the success case. Any other value shows the server's
                        // long_message.
                        if (aStatus.equals("1")) {
                            JSONObject aCommonJsonObject = aResponseObject.getJSONObject("commonArr");
                            // The refreshed token replaces the stored one before moving on, so
                            // later calls authenticate with it.
                            mySession.putCommonToken(aCommonJsonObject.getString("token"));

                            Intent aIntent = new Intent(CommunityDocumentActivity.this, AddPaymentActivity.class);
                            // This screen is not finished, so it stays on the back stack under
                            // AddPaymentActivity.
                            startActivity(aIntent);
                        } else {
                            BMHelper.showErrorAlert(CommunityDocumentActivity.this, aResponseObject.getString("long_message"));
                        }
                    }
                } catch (JSONException e) {
                    // A malformed reply or unreadable body is only logged, and the user stays on
                    // this screen with no message.
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure only hides the progress. No message is shown, and the user can
                // press Next again.
                myProgress.hideProgress();
            }
        });
    }

    /**
     * This method handle image choosing event.
     */
    private void SelectImage() {
        try {
            final Dialog aPopDialog = new Dialog(this);
            LayoutInflater layoutInflater = this.getLayoutInflater();
            aPopDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog's layout offers a camera entry and a gallery entry, wired below.
            aPopDialog.setContentView(layoutInflater.inflate(R.layout.dialog_select_gallery, null));
            aPopDialog.getWindow().setBackgroundDrawable(null);
            // The dialog uses a custom window animation style.
            aPopDialog.getWindow().getAttributes().windowAnimations = R.style.Animations_photo_Picker;

            final CustomTextView aPhotoTXT = (CustomTextView) aPopDialog.findViewById(R.id.dialog_select_gallery_TXT_photo);
            final CustomTextView aGalleryTXT = (CustomTextView) aPopDialog.findViewById(R.id.dialog_select_gallery_TXT_gallery);
            aPhotoTXT.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        aPopDialog.dismiss();
                        // The dialog is dismissed first so it does not remain open behind the
                        // camera screen.
                        captureImage();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("mesage", e.getMessage());
                    }
                }
            });

            aGalleryTXT.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    aPopDialog.dismiss();
                    // ACTION_PICK on the external images URI. The result arrives in
                    // onActivityResult with PICK_IMAGE.
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, PICK_IMAGE);
                }
            });
            aPopDialog.show();
        } catch (Exception e) {
            // Any failure while building the dialog is only logged, so the tap then has no visible
            // effect.
            e.printStackTrace();
        }
    }

    /**
     * Uploads the image left by the camera screen, if any.
     */
    private void setCapturedImage() {
        // An empty value means no capture is waiting.
        strImageURI = mySession.getImageURI();
        if (!strImageURI.equals("")) {
            myCameraFileURI = Uri.parse(strImageURI);
            // getPath turns the URI into a file path. Only that path's file name is used, as the
            // upload's file name.
            myFile = new File(getPath(myCameraFileURI));
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // ImageDecoder is used from API 28 (P) on, and MediaStore's getBitmap on older
                    // versions.
                    mySelectedBitmap = ImageDecoder.decodeBitmap(ImageDecoder.createSource(getApplicationContext().getContentResolver(), myCameraFileURI));
                } else {
                    mySelectedBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), myCameraFileURI);
                }
            } catch (IOException e) {
                System.out.println("-------bitmap exception---- " + e.getMessage());
                // An undecodable capture uploads nothing, and is not tried again on a later resume.
                mySession.putImageURI("");
                return;
            }
            // Uploads mySelectedBitmap under the slot key currently held in mySelectedTypeStr.
            updateImageFile();
            // The stored URI is cleared right after the upload is queued. This keeps a later
            // resume from uploading the same capture again.
            mySession.putImageURI("");
        }
    }

    /**
     * Capute image
     */
    private void captureImage() {
        // Started without a request code. Its capture comes back only through the session URI that
        // setCapturedImage reads on resume.
        startActivity(new Intent(CommunityDocumentActivity.this, CustomCameraActivity.class));
    }

    /**
     * Activity result
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful gallery result with data is handled. Cancelled picks and other request
        // codes have no effect.
        if (requestCode == PICK_IMAGE && data != null && resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_TAKE_PHOTO) {

                if (requestCode == REQUEST_TAKE_PHOTO) {
                    try {
                        System.out.println("-------get camera-image-----srt--" + REQUEST_TAKE_PHOTO);
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = 8;
                        BitmapFactory.decodeFile(myCameraFileURI.getPath(), options);
                        final String aImageStr = myCameraFileURI.getPath();
                        File imgFile = new File(aImageStr);

                        try {
                            ExifInterface exif = new ExifInterface(imgFile.getPath());
                            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                            int angle = BitmapLoadUtils.exifToDegrees(orientation);
                            Matrix matrix = new Matrix();
                            if (orientation != ExifInterface.ORIENTATION_UNDEFINED) {
                                matrix.preRotate(angle);

                            }
                        } catch (IOException e) {
                            Log.e("TAG", "Failed to get Exif data", e);
                        }

                        Uri resultUri = Uri.fromFile(imgFile);
                        mySelectedURI = resultUri;
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                mySelectedBitmap = ImageDecoder.decodeBitmap(ImageDecoder.createSource(getApplicationContext().getContentResolver(), resultUri));
                            } else {
                                mySelectedBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);
                            }
                        } catch (IOException e) {
                            System.out.println("-------bitmap exception---- " + e.getMessage());
                        }
                        ByteArrayOutputStream aStream = new ByteArrayOutputStream();
                        mySelectedBitmap.compress(Bitmap.CompressFormat.JPEG, 70, aStream);
                        myFile = new File(getPath(resultUri));
                        updateImageFile();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (requestCode == PICK_IMAGE) {
                // The URI is taken from getData when present, otherwise from the data extra.
                Uri resultUri = (data.getData() != null ? data.getData() : (Uri) data.getExtras().get("data"));

                System.out.println("==============selectedImage==========" + resultUri);
                // URIs with this gallery provider prefix are resolved through the DATA column to a
                // file path and reloaded as a file URI.
                if (resultUri.toString().startsWith("content://com.sec.android.gallery3d.provider")) {
                    final String[] aColumns = {MediaStore.Images.Media.DATA};

                    Cursor myCursor = getContentResolver().query(resultUri, aColumns, null, null, null);
                    // The first row of the cursor holds the picked image's DATA value.
                    myCursor.moveToFirst();

                    String imageFilePath = myCursor.getString(myCursor.getColumnIndex(aColumns[0]));
                    myCursor.close();
                    Uri uri = Uri.fromFile(new File(imageFilePath));
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            mySelectedBitmap = ImageDecoder.decodeBitmap(ImageDecoder.createSource(getApplicationContext().getContentResolver(), uri));
                        } else {
                            mySelectedBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                        }
                    } catch (IOException e) {
                        System.out.println("-------bitmap exception---- " + e.getMessage());
                        // A decode failure ends here, so nothing is uploaded and the slot keeps
                        // its previous state.
                        return;
                    }

                    ByteArrayOutputStream aStream = new ByteArrayOutputStream();
                    mySelectedBitmap.compress(Bitmap.CompressFormat.JPEG, 70, aStream);
                    // myFile's name becomes the upload's file name.
                    myFile = new File(getPath(uri));
                    updateImageFile();

                } else {
                    Bitmap aBitmap = null;
                    final String[] aColumns = {MediaStore.Images.Media.DATA};
                    // Other picker URIs are also resolved to a file path through the DATA column.
                    final Cursor aCurser = getContentResolver().query(resultUri, aColumns, null, null, null);
                    aCurser.moveToFirst();
                    final String imageFilePath = aCurser.getString(aCurser.getColumnIndex(aColumns[0]));
                    // Decodes the file at full size. The result is null when the file is missing
                    // or cannot be decoded.
                    aBitmap = BitmapFactory.decodeFile(imageFilePath);
                    // A missing or undecodable file uploads nothing, as a cancelled pick does.
                    if (aBitmap == null) {
                        aCurser.close();
                        return;
                    }
                    ByteArrayOutputStream aStream = new ByteArrayOutputStream();
                    File imgFile = new File(imageFilePath);
                    ExifInterface exif;
                    try {
                        exif = new ExifInterface(imgFile.getPath());
                        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                                ExifInterface.ORIENTATION_NORMAL);
                        // exifToDegrees turns the EXIF orientation code into a rotation angle.
                        int angl = BitmapLoadUtils.exifToDegrees(orientation);
                        Matrix matrix = new Matrix();
                        // ORIENTATION_UNDEFINED leaves the matrix as identity; otherwise it
                        // rotates by the EXIF angle. For example, a 90 degree turn makes a
                        // 4000×3000 bitmap 3000×4000.
                        if (orientation != ExifInterface.ORIENTATION_UNDEFINED) {
                            matrix.preRotate(angl);

                        }
                        if (aBitmap != null) {
                            // With filter true the rotated copy is bilinearly filtered.
                            aBitmap = Bitmap.createBitmap(aBitmap, 0, 0, aBitmap.getWidth(), aBitmap.getHeight(), matrix, true);
                        }
                    } catch (IOException e) {
                        // When EXIF cannot be read, aBitmap stays unrotated.
                        Log.e("TAG", "Failed to get Exif data", e);
                    }

                    aBitmap.compress(Bitmap.CompressFormat.JPEG, 70, aStream);
                    aCurser.close();
                    Uri uri = Uri.fromFile(imgFile);
                    // Becomes the preview shown in the slot once the upload answers.
                    mySelectedURI = uri;
                    // The same folder preparation as in classAndWidgetInitiliaze, in case the
                    // folder was removed since then.
                    if (!myImageRoot.exists()) {
                        myImageRoot.mkdir();
                    } else if (!myImageRoot.isDirectory()) {
                        myImageRoot.delete();
                        myImageRoot.mkdir();
                    }
                    // The file is named by the current time in milliseconds, so each pick gets a
                    // new name.
                    File aProfileImageFile = new File(myImageRoot, System.currentTimeMillis() + ".jpg");
                    myOutputURI = Uri.fromFile(aProfileImageFile);
                    System.out.println("----image---" + aProfileImageFile.getName());

                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            // The uploaded bitmap is decoded again from the original file here; it
                            // is not taken from the rotated aBitmap.
                            mySelectedBitmap = ImageDecoder.decodeBitmap(ImageDecoder.createSource(getApplicationContext().getContentResolver(), uri));
                        } else {
                            mySelectedBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                        }
                    } catch (IOException e) {
                        System.out.println("-------bitmap exception---- " + e.getMessage());
                    }

                    ByteArrayOutputStream aSelectedStream = new ByteArrayOutputStream();
                    mySelectedBitmap.compress(Bitmap.CompressFormat.JPEG, 70, aSelectedStream);
                    myFile = new File(getPath(uri));
                    // Uploads under the slot key held in mySelectedTypeStr.
                    updateImageFile();

                }
            }

        }

    }

    /**
     * this method handle image update to server.
     */
    private void updateImageFile() {
        // Each upload shows the shared progress indicator, and either callback hides it.
        myProgress.showProgress(CommunityDocumentActivity.this);
        RequestBody aRequestFile = null;
        try {
            // The body is built from BMHelper.savebitmap(mySelectedBitmap) with the
            // multipart/form-data media type.
            aRequestFile = RequestBody.create(MediaType.parse("multipart/form-data"), BMHelper.savebitmap(mySelectedBitmap));
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The form field is named file and carries myFile's name, so myFile must be set before
        // this method is called.
        final MultipartBody.Part aBody = MultipartBody.Part.createFormData("file", myFile.getName(), aRequestFile);
        APIInterface aApiInterface = ApiClient.getClient().create(APIInterface.class);
        Call<ResponseBody> aCall = aApiInterface.uploadImage(aBody);
        aCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Hidden before parsing, so it disappears whatever the reply contains.
                    myProgress.hideProgress();
                    if (response != null && response.body() != null) {
                        String aResponseString = response.body().string();
                        try {
                            JSONObject aResponseObject = new JSONObject(aResponseString);
                            // Expects content.response with a name and a url. A missing key throws
                            // JSONException, which is only logged and leaves the slot unchanged.
                            JSONObject aContentJsonObject = aResponseObject.getJSONObject("content");
                            final JSONObject aContentResponseJsonObject = aContentJsonObject.getJSONObject("response");

                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    try {

                                        // The local URI is shown first; the Picasso load below
                                        // then replaces it with the server copy.
                                        if (mySelectedTypeStr.equalsIgnoreCase("FRONT")) {
                                            myFrontIMG.setImageURI(mySelectedURI);

                                        } else if (mySelectedTypeStr.equalsIgnoreCase("BACK")) {
                                            myUploadBackIMG.setImageURI(mySelectedURI);

                                        } else if (mySelectedTypeStr.equalsIgnoreCase("YOURSELF")) {
                                            myPhotoYousrselfIMG.setImageURI(mySelectedURI);

                                        } else {
                                            myQualificationIMG.setImageURI(mySelectedURI);
                                        }

                                        if (mySelectedTypeStr.equalsIgnoreCase("FRONT")) {
                                            // The stored name is what submitAllDocumentsValues
                                            // later posts, and a non-empty value lets Next pass
                                            // this slot's check.
                                            myDriveLicenseFrontStr = aContentResponseJsonObject.getString("name");
                                            updateImage(myFrontIMG, aContentResponseJsonObject.getString("url"));
                                        } else if (mySelectedTypeStr.equalsIgnoreCase("BACK")) {
                                            myDriveLicenseBackStr = aContentResponseJsonObject.getString("name");
                                            updateImage(myUploadBackIMG, aContentResponseJsonObject.getString("url"));
                                        } else if (mySelectedTypeStr.equalsIgnoreCase("YOURSELF")) {
                                            myPhotoYourselfStr = aContentResponseJsonObject.getString("name");
                                            updateImage(myPhotoYousrselfIMG, aContentResponseJsonObject.getString("url"));
                                        } else if (mySelectedTypeStr.equalsIgnoreCase("QUALIFICATION")) {
                                            myQualitificationStr = aContentResponseJsonObject.getString("name");
                                            updateImage(myQualificationIMG, aContentResponseJsonObject.getString("url"));
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A failed upload only hides the progress, and the slot keeps its previous name
                // and image.
                myProgress.hideProgress();
            }
        });
    }

    /**
     * THis method handle update the image Positon.
     *
     * @param aImageView ImageView which you want to update
     * @param aImageStr  image URL
     */
    private void updateImage(final ImageView aImageView, String aImageStr) {
        // The same drawable serves as placeholder and error image. The placeholder covers the
        // local preview while loading, and the error image stays if the url fails.
        Picasso.get().load(aImageStr).placeholder(R.drawable.icon_rental_photo).error(R.drawable.icon_rental_photo).into(aImageView);
    }

    /**
     * Outpur File Uri.
     */
    public Uri getOutputMediaFileUri(int type) {
        // getOutputMediaFile returns null for any type other than 1 or when the folder cannot be
        // created, and Uri.fromFile needs a non-null file.
        return Uri.fromFile(getOutputMediaFile(type));
    }

    /**
     * returns the media file.
     */
    private static File getOutputMediaFile(int type) {

        // External sdcard location
        File mediaStorageDir = new File(
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                IMAGE_DIRECTORY_NAME);

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            // mkdirs also creates missing parent folders. Failure is logged and gives null.
            if (!mediaStorageDir.mkdirs()) {
                Log.d("Tag", "Oops! Failed create "
                        + IMAGE_DIRECTORY_NAME + " directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.getDefault()).format(new Date());
        File aMediaFile;
        // Only type 1 produces a file, named IMG_ plus a yyyyMMdd_HHmmss stamp and .jpg; the HH
        // here is the 24-hour field.
        if (type == 1) {
            aMediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "IMG_" + timeStamp + ".jpg");

        } else {
            return null;
        }

        return aMediaFile;
    }

    /**
     * Saving All values
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps myCameraFileURI across activity recreation under the key file_uri.
        outState.putParcelable("file_uri", myCameraFileURI);
    }

    /**
     * Restoring the Values
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the URI saved above. It is null when none was saved.
        myCameraFileURI = savedInstanceState.getParcelable("file_uri");
    }

    /**
     * This method handle the myBitmap ->  ProfileImage Path.
     *
     * @param uri Uri of the image.
     */
    public String getPath(Uri uri) {
        // A null URI gives a null path, and callers pass that straight to the File constructor.
        if (uri == null)
            return null;

        String path = null;
        String[] projection = new String[]{MediaStore.Images.Media.DATA};
        // managedQuery hands the cursor to the activity to manage, so it is not closed here.
        Cursor cursor = managedQuery(uri, projection, null, null, null);

        // With no cursor, the URI's own path is used; for a file URI that is the file system path.
        if (cursor == null)
            return uri.getPath();

        // Throws IllegalArgumentException if the cursor lacks the DATA column.
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

        // Only the first row is read.
        cursor.moveToFirst();
        path = cursor.getString(column_index);

        return path;
    }

    /**
     * This method handle permission.
     * -To selet the permission has provided or not.
     */
    private void askPermission() {
        // The chooser opens only when read storage, write storage and camera are all granted;
        // otherwise the request goes out and onRequestPermissionsResult reopens the chooser.
        if (checkPermissionForReadExtertalStorage() && checkWriteExternalStoragePermission() && checkCameraPermission()) {
            SelectImage();

        } else {

            requestPermission();
        }
    }

    private void exceptReadPermission() {
        // Requests camera, write storage and read storage under ANDROID_R_PERMISSION_REQUEST_CODE.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, ANDROID_R_PERMISSION_REQUEST_CODE);
    }

    private void requestPermission() {

        // CAMERA appears twice, so grantResults holds camera at indexes 0 and 1, write storage at
        // 2 and read storage at 3.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);

    }


    private boolean checkCameraPermission() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        // True only when CAMERA is currently granted.
        return result == PackageManager.PERMISSION_GRANTED;
    }

    private boolean checkAccessCoarseLocationPermission() {
        // Reports whether CAMERA is granted, the same test as checkCameraPermission.
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    private boolean checkWriteExternalStoragePermission() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // One of the three grants askPermission needs before it opens the chooser.
        return result == PackageManager.PERMISSION_GRANTED;
    }

    public boolean checkPermissionForReadExtertalStorage() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Public, unlike the other checks, and also one of the three grants askPermission needs.
        return result == PackageManager.PERMISSION_GRANTED;

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only PERMISSION_REQUEST_CODE is handled; answers under any other code do nothing.
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // An empty array, which Android returns when the request is interrupted, does
                // nothing.
                if (grantResults.length > 0) {
                    boolean cameraPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean repeatedCameraPermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    boolean writeStoragePermission = grantResults[2] == PackageManager.PERMISSION_GRANTED;

                    // The chooser opens only when both camera entries and write storage are
                    // granted. A denial leaves the tap without effect until the slot is tapped
                    // again.
                    if (cameraPermission && repeatedCameraPermission && writeStoragePermission) {
                        SelectImage();
                    }

                }
                break;


        }
    }

}
