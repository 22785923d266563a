/*
 * Collects three identity images (licence front, licence back and a photo of the user), a licence
 * expiry date and a licence number, then sends them to the server in one request. A tile tap sets
 * mySelectedTypeStr, checks permissions and offers camera or gallery. A camera capture arrives
 * through the session in onResume, and a gallery pick arrives in onActivityResult. Either way the
 * image is decoded into mySelectedBitmap and posted alone by updateImageFile, whose response
 * stores a server file name in the field picked by mySelectedTypeStr at that moment. The Next
 * button sends those names with the date and number, and on success it saves the returned token
 * and opens the payment screen.
 */
package com.zendalia.activities.login;

import Utils.ConnectionDetector;
import Utils.HideSoftKeyboard;
import Utils.ShowProgress;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageDecoder;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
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

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

/**
 * The activity is the click listener for the three upload tiles, the back image, the expiry date
 * text and the Next button, and onClick tells them apart by view id.
 */
public class StandardDocumentUploadActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView myBackIMG, myFrontIMG, myPhotoYousrselfIMG, myUploadBackIMG;
    private LinearLayout myPhotoYourselfLAY, myUploadBackLAY, myUploadFrontLAY;
    private ShowProgress myProgress;
    private SharedPreference mySession;
    private String myDirectoryNameStr, myNameStr;
    private CustomButton myNextBTN;
    /**
     * myImageRoot is the app-named folder under the public Pictures directory, and it is created
     * during initialisation. myCapturedImage is only a path named by the creation time; nothing
     * here writes to it.
     */
    File myImageRoot, myCapturedImage;
    private Uri myCameraFileURI;
    /**
     * Request codes that onActivityResult compares against.
     */
    private static int REQUEST_TAKE_PHOTO = 22;
    private static int PICK_IMAGE = 1;
    /**
     * String.valueOf on an int resource id gives the id's decimal text, so this folder name
     * differs from myDirectoryNameStr, which is resolved with getString.
     */
    private static final String IMAGE_DIRECTORY_NAME = String.valueOf(R.string.app_name);
    /**
     * Its name becomes the multipart file name in updateImageFile, so it must be assigned before
     * each upload starts.
     */
    private File myFile = null;
    private AsynProfileTerms myAsynProfileTerms;
    private Uri myOutputURI = null;
    /**
     * The bitmap that updateImageFile encodes; each decode path overwrites it, so the latest
     * decode is the one uploaded.
     */
    private Bitmap mySelectedBitmap;
    /**
     * Local URI of the chosen image, shown in the matching tile once the upload response arrives.
     */
    private Uri mySelectedURI = null;
    private CustomEdittext myLicenseNumberET;
    private CustomTextView myLicenseExpDateTXT;
    /**
     * Holds the last picked expiry date so the picker can reopen on it; it is only read when
     * mySelectedExpDatecheck is true.
     */
    private Calendar mySelectedExpiryDate;
    /**
     * mySelectedTypeStr holds FRONT, BACK or YOURSELF. The three document strings stay empty until
     * an upload response fills them, and the Next button treats an empty string as not yet
     * uploaded.
     */
    private String mySelectedTypeStr = "", myDriveLicenseFrontStr = "", myDriveLicenseBackStr = "", myPhotoYourselfStr = "", myLicenseNumberStr = "";
    MultipartBody.Part filePart = null;
    private boolean mySelectedExpDatecheck = false;
    /**
     * Expiry date in MM/dd/yyyy form as sent to the server; it stays empty until a date is picked,
     * which blocks Next.
     */
    private String mySelectedExpiryDateStr = "";
    /**
     * PERMISSION_REQUEST_CODE is the only code that onRequestPermissionsResult handles.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    private static final int ANDROID_R_PERMISSION_REQUEST_CODE = 2;
    String strImageURI = "";
    private ConnectionDetector myConnectionManager;

    /**
     * Layout and widgets are set up here, before the first onResume, because setCapturedImage in
     * onResume reads the session created in classAndWidgetInitiliaze.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_standard_document);
        HideSoftKeyboard.setupUI(getWindow().getDecorView(), StandardDocumentUploadActivity.this);

        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }
        classAndWidgetInitiliaze();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate and the return from the
        // in-app camera.
        setCapturedImage();
    }

    /**
     * Builds the helpers, finds every widget, prepares the image folder and wires the click
     * handlers. Any of these that a later callback uses must be set up here first.
     */
    private void classAndWidgetInitiliaze() {
        myProgress = new ShowProgress();
        mySession = new SharedPreference(StandardDocumentUploadActivity.this);
        myConnectionManager = new ConnectionDetector(StandardDocumentUploadActivity.this);
        myUploadFrontLAY = (LinearLayout) findViewById(R.id.activity_standard_document_LAY_upload_front);
        myFrontIMG = (ImageView) findViewById(R.id.activity_standard_document_IMG_upload_front);
        myUploadBackLAY = (LinearLayout) findViewById(R.id.activity_standard_document_LAY_upload_back);
        myPhotoYourselfLAY = (LinearLayout) findViewById(R.id.activity_standart_document_LAY_photo);
        myBackIMG = (ImageView) findViewById(R.id.activity_standard_document_IMG_back);
        myUploadBackIMG = (ImageView) findViewById(R.id.activity_standard_document_IMG_upload_back);
        myPhotoYousrselfIMG = (ImageView) findViewById(R.id.activity_standard_document_IMG_photoyoursef);
        myNextBTN = (CustomButton) findViewById(R.id.activity_standard_document_BTN_next);
        myLicenseExpDateTXT = (CustomTextView) findViewById(R.id.activity_standard_document_License_select_expiry_date_TXT);
        myLicenseNumberET = (CustomEdittext) findViewById(R.id.activity_standard_document_ET_License_Number);
        mySelectedExpiryDate = Calendar.getInstance();
        myDirectoryNameStr = getString(R.string.app_name);
        // If a plain file already holds the folder's name, it is deleted and replaced by a
        // directory. mkdir creates only the last level, and its result is not checked.
        myImageRoot = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), myDirectoryNameStr);
        if (!myImageRoot.exists()) {
            myImageRoot.mkdir();
        } else if (!myImageRoot.isDirectory()) {
            myImageRoot.delete();
            myImageRoot.mkdir();
        }
        myNameStr = dateToString(new Date(), "yyyy-MM-dd-hh-mm-ss");
        myCapturedImage = new File(myImageRoot, myNameStr + ".jpg");
        clickListener();
    }

    /**
     * Formats with the default locale; with the pattern used below, hh is the 12-hour field and
     * there is no AM/PM marker.
     */
    public String dateToString(Date date, String format) {
        SimpleDateFormat df = new SimpleDateFormat(format);
        return df.format(date);
    }

    /**
     * The in-app camera is started without a result callback, so the captured image's URI comes
     * back through the session and is picked up here on every resume. An empty string means
     * nothing is pending. The stored URI is cleared after the upload has been queued, or when the
     * capture cannot be decoded, so the same capture is not tried again on the next resume.
     */
    private void setCapturedImage() {
        // equals is called on the returned value, so the session must return an empty string, not
        // null, when nothing is pending.
        strImageURI = mySession.getImageURI();
        if (!strImageURI.equals("")) {
            myCameraFileURI = Uri.parse(strImageURI);
            // getPath turns the content URI into a file path when the provider has a data column,
            // otherwise it uses the URI's own path. Only the file's name is used later, as the
            // upload file name.
            myFile = new File(getPath(myCameraFileURI));
            try {
                // ImageDecoder is available from API 28; older versions fall back to
                // MediaStore.Images.Media.getBitmap. If decoding fails, nothing is uploaded and
                // the stored URI is cleared.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    mySelectedBitmap = ImageDecoder.decodeBitmap(ImageDecoder.createSource(getApplicationContext().getContentResolver(), myCameraFileURI));
                } else {
                    mySelectedBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), myCameraFileURI);
                }
            } catch (IOException e) {
                System.out.println("-------bitmap exception---- " + e.getMessage());
                mySession.putImageURI("");
                return;
            }
            updateImageFile();
            mySession.putImageURI("");
        }
    }

    /**
     * The camera is opened without a request code. mySelectedTypeStr, set by the tapped tile,
     * stays unchanged while it is open, so the upload started on resume lands in that tile's slot.
     */
    private void captureImage() {
        Intent intent = new Intent(StandardDocumentUploadActivity.this, CustomCameraActivity.class);
        startActivity(intent);
    }

    private void clickListener() {
        myUploadFrontLAY.setOnClickListener(StandardDocumentUploadActivity.this);
        myUploadBackLAY.setOnClickListener(StandardDocumentUploadActivity.this);
        myPhotoYourselfLAY.setOnClickListener(StandardDocumentUploadActivity.this);
        myNextBTN.setOnClickListener(StandardDocumentUploadActivity.this);
        myBackIMG.setOnClickListener(StandardDocumentUploadActivity.this);
        myLicenseExpDateTXT.setOnClickListener(StandardDocumentUploadActivity.this);

    }

    @Override
    public void onClick(View view) {
        // Each upload tile sets mySelectedTypeStr before the permission check and picker. The
        // value is read again when the upload response arrives, so tapping another tile while an
        // upload is pending changes which field receives the result.
        switch (view.getId()) {
            case R.id.activity_standard_document_LAY_upload_front:
                mySelectedTypeStr = "FRONT";
                uploadFile();
                break;
            case R.id.activity_standard_document_License_select_expiry_date_TXT:
                showExpiryDatePickerDialog();
                break;
            case R.id.activity_standard_document_LAY_upload_back:
                mySelectedTypeStr = "BACK";
                uploadFile();
                break;
            case R.id.activity_standart_document_LAY_photo:
                mySelectedTypeStr = "YOURSELF";
                uploadFile();
                break;
            case R.id.activity_standard_document_IMG_back:
                finish();
                break;
            case R.id.activity_standard_document_BTN_next:
                // Checks run in a fixed order: front, back, expiry date, licence number, photo.
                // Only the first missing item shows its toast, and nothing is sent until all five
                // are present.
                if (myDriveLicenseFrontStr.equalsIgnoreCase("")) {
                    Toast.makeText(StandardDocumentUploadActivity.this, getResources().getString(R.string.txt_upload_front),
                            Toast.LENGTH_SHORT).show();
                } else if (myDriveLicenseBackStr.equalsIgnoreCase("")) {
                    Toast.makeText(StandardDocumentUploadActivity.this, getResources().getString(R.string.txt_upload_back),
                            Toast.LENGTH_SHORT).show();
                } else if (mySelectedExpiryDateStr.equalsIgnoreCase("")) {
                    Toast.makeText(StandardDocumentUploadActivity.this, getResources().getString(R.string.txt_upload_slect_expiry_date),
                            Toast.LENGTH_SHORT).show();
                } else if (myLicenseNumberET.getText().toString().equalsIgnoreCase("") || (myLicenseNumberET.getText().toString().trim().length() == 0)) {
                    Toast.makeText(StandardDocumentUploadActivity.this,
                            getResources().getString(R.string.txt_upload_enter_License_number), Toast.LENGTH_SHORT).show();
                } else if (myPhotoYourselfStr.equalsIgnoreCase("")) {
                    Toast.makeText(StandardDocumentUploadActivity.this, getResources().getString(R.string.txt_upload_your_photo),
                            Toast.LENGTH_SHORT).show();
                } else {
                    // When there is no connection nothing is sent and no message is shown.
                    if (myConnectionManager.isConnectingToInternet()) {
                        submitAllDocumentsValues();
                    }
                }
                break;
        }
    }

    /**
     * Only delegates to the permission check, which either opens the picker right away or after
     * the permission prompt.
     */
    private void uploadFile() {
        askPermission();
    }

    private void showExpiryDatePickerDialog() {
        DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker dpv, int yy, int mm, int dd) {
                String gyear = String.valueOf(yy);
                String gmonth = String.valueOf(mm + 1);
                String gday = String.valueOf(dd);
                // Pads months 0 to 8 (January to September) to two digits, so mm = 2 gives "03";
                // months 9 to 11 give "10" to "12" unchanged.
                if (mm >= 0 && mm < 9) {
                    gmonth = "0" + (mm + 1);
                }
                // Pads days 1 to 9, so dd = 5 gives "05". With mm = 2 and dd = 5 the stored value
                // is "03/05/" followed by the year.
                if (dd > 0 && dd < 10) {
                    gday = "0" + dd;
                }
                // The server value is month/day/year, while the text shown is built as
                // day/month/year and reformatted by BMHelper to a "MMM dd yyyy" style.
                mySelectedExpiryDateStr = gmonth + "/" + gday + "/" + yy;
                mySelectedExpDatecheck = true;
                // Remembers the pick so the next opening of the dialog starts on it rather than on
                // today.
                mySelectedExpiryDate.set(yy, mm, dd);
                String date = gday + "/" + gmonth + "/" + gyear;
                myLicenseExpDateTXT.setText(BMHelper.getFormatedDate(date, "dd/MM/yyyy", "MMM dd yyyy"));
            }
        };
        Calendar calendar = Calendar.getInstance();
        int yy = calendar.get(Calendar.YEAR);
        int mm = calendar.get(Calendar.MONTH);
        int dd = calendar.get(Calendar.DAY_OF_MONTH);

        // The dialog starts on the previous pick if there is one, otherwise on today's date.
        if (mySelectedExpDatecheck) {
            yy = mySelectedExpiryDate.get(Calendar.YEAR);
            mm = mySelectedExpiryDate.get(Calendar.MONTH);
            dd = mySelectedExpiryDate.get(Calendar.DAY_OF_MONTH);
        }
        DatePickerDialog dpDialog = new DatePickerDialog(this, android.R.style.Theme_Holo_Light_Dialog_MinWidth, dateSetListener, yy, mm, dd);
        // The minimum is the start of today, so dates before today cannot be picked. (A minimum later
        // than the picker's midnight date makes the Holo calendar view throw.)
        dpDialog.getDatePicker().setMinDate(new java.util.GregorianCalendar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).getTimeInMillis());
        // A transparent window background, so only the Holo dialog's own drawable shows.
        dpDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dpDialog.setTitle("Please select date");
        dpDialog.show();
    }

    /**
     * Sends the three stored file names, the expiry date and the licence number in one call, with
     * a progress view that each callback hides.
     */
    private void submitAllDocumentsValues() {
        myProgress.showProgress(StandardDocumentUploadActivity.this);
        APIInterface apiInterface = ApiClient.getClient().create(APIInterface.class);
        HashMap<String, String> aHeaderParms = new HashMap<>();
        // Headers carry the session's current token and device info; a success response replaces
        // that token below.
        aHeaderParms.put("Auth", mySession.getCommonToken());
        aHeaderParms.put("Device-Info", mySession.getDeviceInfo());
        HashMap<String, String> aBodyParms = new HashMap<>();
        aBodyParms.put("license_front", myDriveLicenseFrontStr);
        aBodyParms.put("license_back", myDriveLicenseBackStr);
        aBodyParms.put("profile_photo", myPhotoYourselfStr);
        // The qualification document is always sent as an empty string from this screen.
        aBodyParms.put("proof_of_qualification", "");
        aBodyParms.put("license_expiry", mySelectedExpiryDateStr);
        // The licence number is trimmed and upper-cased before sending, so the field may be typed
        // in any case.
        aBodyParms.put("license_number", myLicenseNumberET.getText().toString().trim().toUpperCase());
        retrofit2.Call<okhttp3.ResponseBody> aSubmitAllDocuments = apiInterface.submitAllDocuments(aHeaderParms, aBodyParms);
        // Retrofit on Android runs these callbacks on the main thread, so they can start
        // activities and show alerts directly.
        aSubmitAllDocuments.enqueue(new retrofit2.Callback<okhttp3.ResponseBody>() {
            @Override
            public void onResponse(retrofit2.Call<okhttp3.ResponseBody> call, retrofit2.Response<okhttp3.ResponseBody> response) {
                myProgress.hideProgress();
                if (response != null) {
                    try {
                        if (response.body() != null) {
                            // The body can be read only once, so it is read into a string before
                            // parsing.
                            String aResponse = response.body().string();
                            JSONObject aMainObject = new JSONObject(aResponse);
                            String aStatus = aMainObject.getString("status");
                            // A status of "1" counts as success; the token inside commonArr
                            // replaces the stored one so that later requests use it. Any other
                            // status shows the server's long_message.
                            if (aStatus.equals("1")) {
                                JSONObject aCommonObject = aMainObject.getJSONObject("commonArr");
                                String aNewToken = aCommonObject.getString("token");
                                mySession.putCommonToken(aNewToken);
                                Intent intent = new Intent(StandardDocumentUploadActivity.this, AddPaymentActivity.class);
                                startActivity(intent);
                            } else {
                                BMHelper.showResponseErrorAlert(StandardDocumentUploadActivity.this, aMainObject.getString("long_message"));
                            }
                        }
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(retrofit2.Call<okhttp3.ResponseBody> call, Throwable t) {
                // On a network failure the progress view is hidden and no message is shown, so the
                // user can press Next again.
                myProgress.hideProgress();
            }
        });
    }

    /**
     * Shows a two-choice sheet: take a photo or choose from the gallery. Failures while building
     * the dialog are printed and nothing is shown.
     */
    private void SelectImage() {
        try {
            final Dialog aPopDialog = new Dialog(StandardDocumentUploadActivity.this);
            LayoutInflater layoutInflater = getLayoutInflater();
            aPopDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View contView = layoutInflater.inflate(R.layout.dialog_select_gallery, null);
            aPopDialog.setContentView(contView);
            aPopDialog.getWindow().setBackgroundDrawable(null);
            aPopDialog.getWindow().getAttributes().windowAnimations = R.style.Animations_photo_Picker;

            CustomTextView mTakePhotoTV = (CustomTextView) aPopDialog.findViewById(R.id.dialog_select_gallery_TXT_photo);
            CustomTextView mLibraryTV = (CustomTextView) aPopDialog.findViewById(R.id.dialog_select_gallery_TXT_gallery);

            mTakePhotoTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        aPopDialog.dismiss();
                        // The dialog is dismissed before the camera starts, so returning from the
                        // camera shows this screen without it.
                        captureImage();
                    } catch (Exception aE) {
                        aE.printStackTrace();
                        Log.e("mesage", aE.getMessage());
                    }
                }
            });
            mLibraryTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    aPopDialog.dismiss();
                    Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // The gallery result comes back to onActivityResult under PICK_IMAGE;
                    // mySelectedTypeStr still holds the tapped tile.
                    startActivityForResult(intent, PICK_IMAGE);
                }
            });
            aPopDialog.show();
        } catch (Exception aE) {
            aE.printStackTrace();
        }
    }

    /**
     * Uri.fromFile needs a non-null file, so this throws when getOutputMediaFile returns null.
     */
    public Uri getOutputMediaFileUri(int type) {
        return Uri.fromFile(getOutputMediaFile(type));
    }

    /**
     * For type 1 it builds the path IMG_yyyyMMdd_HHmmss.jpg inside the folder named by
     * IMAGE_DIRECTORY_NAME. Any other type, or a failed mkdirs, returns null. The file itself is
     * not created.
     */
    private static File getOutputMediaFile(int type) {
        System.out.println("---------type---------" + type);
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), IMAGE_DIRECTORY_NAME);
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("Tag", "Oops! Failed create " + IMAGE_DIRECTORY_NAME + " directory");
                return null;
            }
        }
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
        // Keeps the camera URI across recreation; onRestoreInstanceState puts it back, and
        // setCapturedImage overwrites it when a capture is pending.
        outState.putParcelable("file_uri", myCameraFileURI);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        System.out.println("-------onRestoreInstanceState-------------srt------");
        myCameraFileURI = savedInstanceState.getParcelable("file_uri");

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so the tile and its stored name keep their
        // previous values.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_TAKE_PHOTO) {
                if (requestCode == REQUEST_TAKE_PHOTO) {
                    try {
                        System.out.println("-------get camera-image-----srt--" + REQUEST_TAKE_PHOTO);
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = 8;
                        // A sampled decode at one eighth of each dimension; the bitmap that gets
                        // uploaded is decoded again below at full size.
                        final Bitmap bitmap = BitmapFactory.decodeFile(myCameraFileURI.getPath(), options);
                        String path = myCameraFileURI.getPath();
                        File imageFile = new File(path);
                        try {
                            ExifInterface exifInterface = new ExifInterface(imageFile.getPath());
                            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                                    ExifInterface.ORIENTATION_NORMAL);
                            int rotationAngle = BitmapLoadUtils.exifToDegrees(orientation);
                            final Matrix matrix = new Matrix();
                            if (orientation != ExifInterface.ORIENTATION_UNDEFINED) {
                                matrix.preRotate(rotationAngle);
                            }
                        } catch (IOException e) {
                            Log.e("TAG", "Failed to get Exif data", e);
                        }
                        Uri uri = Uri.fromFile(imageFile);
                        mySelectedURI = uri;
                        try {
                            // This full-size decode is what updateImageFile encodes.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                mySelectedBitmap = ImageDecoder.decodeBitmap(ImageDecoder.createSource(getApplicationContext().getContentResolver(), uri));
                            } else {
                                mySelectedBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                            }
                        } catch (IOException e) {
                            System.out.println("-------bitmap exception---- " + e.getMessage());
                        }
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        mySelectedBitmap.compress(Bitmap.CompressFormat.JPEG, 70, byteArrayOutputStream);
                        myFile = new File(getPath(uri));
                        updateImageFile();
                    } catch (Exception aE) {
                        aE.printStackTrace();
                    }
                }
            } else if (requestCode == PICK_IMAGE) {
                // Uses the intent's data URI, otherwise the "data" extra cast to a Uri.
                final Uri selectedImage = data.getData() != null ? data.getData() : (Uri) data.getExtras().get("data");
                System.out.println("==============selectedImage==========" + selectedImage);
                if (selectedImage.toString().startsWith("content://com.sec.android.gallery3d.provider")) {
                    String[] projection = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getContentResolver().query(selectedImage, projection, null, null, null);
                    cursor.moveToFirst();
                    String picturePath = cursor.getString(cursor.getColumnIndex(projection[0]));
                    cursor.close();
                    File imageFile = new File(picturePath);
                    Uri uri = Uri.fromFile(imageFile);
                    mySelectedURI = uri;
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            mySelectedBitmap = ImageDecoder.decodeBitmap(ImageDecoder.createSource(getApplicationContext().getContentResolver(), uri));
                        } else {
                            mySelectedBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                        }
                    } catch (IOException e) {
                        System.out.println("-------bitmap exception---- " + e.getMessage());
                        // If the file cannot be decoded, nothing is uploaded.
                        return;
                    }
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    mySelectedBitmap.compress(Bitmap.CompressFormat.JPEG, 70, byteArrayOutputStream);
                    myFile = new File(getPath(uri));
                    updateImageFile();
                } else {
                    String[] filePath;
                    filePath = new String[]{MediaStore.Images.Media.DATA};
                    // Other providers are also resolved through the DATA column of the first row
                    // to a file path.
                    Cursor c = getContentResolver().query(selectedImage, filePath, null, null, null);
                    c.moveToFirst();
                    int columnIndex = c.getColumnIndex(filePath[0]);
                    String picturePath = c.getString(columnIndex);
                    Bitmap bitmap = BitmapFactory.decodeFile(picturePath);
                    // A missing or undecodable file uploads nothing, as a cancelled pick does.
                    if (bitmap == null) {
                        c.close();
                        return;
                    }
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    File imageFile = new File(picturePath);
                    try {
                        // The EXIF orientation becomes a rotation in degrees through uCrop's
                        // helper; a ROTATE_90 tag gives 90. The decoded bitmap is redrawn through
                        // that matrix with filtering.
                        ExifInterface exifInterface = new ExifInterface(imageFile.getPath());
                        int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                                ExifInterface.ORIENTATION_NORMAL);
                        int rotationAngle = BitmapLoadUtils.exifToDegrees(orientation);
                        final Matrix matrix = new Matrix();
                        if (orientation != ExifInterface.ORIENTATION_UNDEFINED) {
                            matrix.preRotate(rotationAngle);
                        }
                        if (bitmap != null) {
                            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                        }
                    } catch (IOException e) {
                        Log.e("TAG", "Failed to get Exif data", e);
                    }
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 70, byteArrayOutputStream);
                    c.close();
                    Uri uri = Uri.fromFile(imageFile);
                    mySelectedURI = uri;
                    // Recreates the image folder the same way as at start-up in case it was
                    // removed since then, then names an output file after the current time in
                    // milliseconds.
                    if (!myImageRoot.exists()) {
                        myImageRoot.mkdir();
                    } else if (!myImageRoot.isDirectory()) {
                        myImageRoot.delete();
                        myImageRoot.mkdir();
                    }
                    myOutputURI = Uri.fromFile(new File(myImageRoot, System.currentTimeMillis() + ".jpg"));
                    // mySelectedBitmap, which updateImageFile encodes, is decoded again here from
                    // the picked file.
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            mySelectedBitmap = ImageDecoder.decodeBitmap(ImageDecoder.createSource(getApplicationContext().getContentResolver(), uri));
                        } else {
                            mySelectedBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                        }
                    } catch (IOException e) {
                        System.out.println("-------bitmap exception---- " + e.getMessage());
                    }
                    ByteArrayOutputStream selectedBitmapStream = new ByteArrayOutputStream();
                    mySelectedBitmap.compress(Bitmap.CompressFormat.JPEG, 70, selectedBitmapStream);
                    myFile = new File(getPath(uri));
                    updateImageFile();
                }
            }
        }
    }

    /**
     * Posts mySelectedBitmap as a multipart part named "file" with myFile's name. On success it
     * stores the server's name for the slot chosen by mySelectedTypeStr and shows the server copy
     * in that slot's image view.
     */
    private void updateImageFile() {
        myProgress.showProgress(StandardDocumentUploadActivity.this);
        RequestBody requestFile = null;
        try {
            // If BMHelper cannot save the bitmap, the IOException is printed and requestFile stays
            // null.
            requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), BMHelper.savebitmap(mySelectedBitmap));
        } catch (IOException e) {
            e.printStackTrace();
        }
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", myFile.getName(), requestFile);
        APIInterface apiInterface = ApiClient.getClient().create(APIInterface.class);
        retrofit2.Call<okhttp3.ResponseBody> aCall = apiInterface.uploadImage(body);
        aCall.enqueue(new retrofit2.Callback<okhttp3.ResponseBody>() {
            @Override
            public void onResponse(retrofit2.Call<okhttp3.ResponseBody> call, retrofit2.Response<okhttp3.ResponseBody> response) {
                myProgress.hideProgress();
                if (response != null) {
                    try {
                        if (response.body() != null) {
                            String aResponse = response.body().string();
                            try {
                                myProgress.hideProgress();
                                JSONObject aMainObject = new JSONObject(aResponse);
                                // The useful data is at content.response, which holds a name and a
                                // url; if either level is missing, the JSONException below leaves
                                // every field unchanged and Next stays blocked.
                                JSONObject aContentObject = aMainObject.getJSONObject("content");
                                JSONObject aResponseObject = aContentObject.getJSONObject("response");
                                myProgress.hideProgress();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            myProgress.hideProgress();
                                            // mySelectedTypeStr is read when the response arrives,
                                            // not when the request was made. The local image is
                                            // set first, then Picasso replaces it with the server
                                            // copy.
                                            if (mySelectedTypeStr.equalsIgnoreCase("FRONT")) {
                                                myFrontIMG.setImageURI(mySelectedURI);
                                            } else if (mySelectedTypeStr.equalsIgnoreCase("BACK")) {
                                                myUploadBackIMG.setImageURI(mySelectedURI);
                                            } else if (mySelectedTypeStr.equalsIgnoreCase("YOURSELF")) {
                                                myPhotoYousrselfIMG.setImageURI(mySelectedURI);
                                            }
                                            if (mySelectedTypeStr.equalsIgnoreCase("FRONT")) {
                                                // The stored name is what submitAllDocumentsValues
                                                // later sends for this slot.
                                                myDriveLicenseFrontStr = aResponseObject.getString("name");
                                                updateImage(myFrontIMG, aResponseObject.getString("url"));
                                            } else if (mySelectedTypeStr.equalsIgnoreCase("BACK")) {
                                                myDriveLicenseBackStr = aResponseObject.getString("name");
                                                updateImage(myUploadBackIMG, aResponseObject.getString("url"));
                                            } else if (mySelectedTypeStr.equalsIgnoreCase("YOURSELF")) {
                                                myPhotoYourselfStr = aResponseObject.getString("name");
                                                updateImage(myPhotoYousrselfIMG, aResponseObject.getString("url"));
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                myProgress.hideProgress();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(retrofit2.Call<okhttp3.ResponseBody> call, Throwable t) {
                // On a network failure only the progress view is hidden; the slot keeps its
                // previous name, so it can be uploaded again.
                myProgress.hideProgress();
            }
        });
    }

    /**
     * Picasso loads asynchronously and uses the same drawable as placeholder and error image, so a
     * failed load shows that icon instead of the image.
     */
    private void updateImage(ImageView aView, String aURL) {
        Picasso.get().load(aURL).placeholder(R.drawable.icon_rental_photo)
                .error(R.drawable.icon_rental_photo).into(aView);
    }

    public String getPath(Uri uri) {
        if (uri == null) {
            return null;
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        // managedQuery ties the cursor to the activity's lifecycle, which is why it is not closed
        // here.
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        }
        return uri.getPath();
    }

    /**
     * Posts myFile as a multipart "file" part with Apache HttpClient on a background thread, then
     * stores the returned content.response name. Unlike updateImageFile, any type other than FRONT
     * or BACK is stored as the photo.
     */
    private class AsynProfileTerms extends AsyncTask<Void, Void, Void> {
        HttpEntity resEntity;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                BasicHttpParams httpParameters = new BasicHttpParams();
                // Only the connection timeout is set, at 10000 ms; the read has no timeout set
                // here.
                HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
                HttpClient httpClient = new DefaultHttpClient(httpParameters);
                HttpPost httppost = new HttpPost("https://portal.example/v3/api/user/file/upload");
                MultipartEntity reqEntity = new MultipartEntity();
                if (myFile != null) {
                    Log.e("file", myFile.getName());
                    Log.e("myFile", myFile + "");
                    try {
                        reqEntity.addPart("file", new FileBody(myFile));
                    } catch (Exception aE) {
                        aE.printStackTrace();
                    }
                }
                httppost.setEntity(reqEntity);
                HttpResponse response = httpClient.execute(httppost);
                int statusCode = response.getStatusLine().getStatusCode();
                resEntity = response.getEntity();
                String response_str = EntityUtils.toString(resEntity);
                if (resEntity != null) {
                    try {
                        JSONObject aMainObject = new JSONObject(response_str);
                        JSONObject aContentObject = aMainObject.getJSONObject("content");
                        JSONObject aResponseObject = aContentObject.getJSONObject("response");
                        // doInBackground runs off the main thread, so the field writes are posted
                        // to the UI thread, where onClick reads them.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (mySelectedTypeStr.equalsIgnoreCase("FRONT")) {
                                        myDriveLicenseFrontStr = aResponseObject.getString("name");
                                    } else if (mySelectedTypeStr.equalsIgnoreCase("BACK")) {
                                        myDriveLicenseBackStr = aResponseObject.getString("name");
                                    } else {
                                        myPhotoYourselfStr = aResponseObject.getString("name");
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
                // I/O errors are printed and the task ends with no field changed.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    /* ************************************** Permission Section ****************************************/
    private void askPermission() {
        // The picker opens right away only when all three permissions are already held; otherwise
        // it opens later from onRequestPermissionsResult.
        if (checkPermissionForReadExtertalStorage() && checkWriteExternalStoragePermission() && checkCameraPermission()) {
            SelectImage();
        } else {
            requestPermission();
        }
    }

    /**
     * Asks for camera, write storage and read storage under ANDROID_R_PERMISSION_REQUEST_CODE.
     */
    private void exceptReadPermission(){
        ActivityCompat.requestPermissions(
                StandardDocumentUploadActivity.this,
                new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                }, ANDROID_R_PERMISSION_REQUEST_CODE);
    }

    private void requestPermission() {
        // CAMERA is listed twice, so the grant results come back in the order camera, camera,
        // write storage, read storage; onRequestPermissionsResult reads them by that position.
        ActivityCompat.requestPermissions(StandardDocumentUploadActivity.this,
                new String[]{Manifest.permission.CAMERA, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                PERMISSION_REQUEST_CODE);
    }


    private boolean checkCameraPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PERMISSION_GRANTED;
    }

    /**
     * Checks the CAMERA permission.
     */
    private boolean checkAccessCoarseLocationPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PERMISSION_GRANTED;
    }

    private boolean checkWriteExternalStoragePermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PERMISSION_GRANTED;
    }

    public boolean checkPermissionForReadExtertalStorage() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PERMISSION_GRANTED;

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0) {
                    boolean cameraPermissionAccepted = grantResults[0] == PERMISSION_GRANTED;
                    boolean repeatedCameraPermission = grantResults[1] == PERMISSION_GRANTED;
                    boolean writeExternalStorage = grantResults[2] == PERMISSION_GRANTED;
                    // The picker opens only when entries 0 to 2 (camera twice, then write storage)
                    // are granted. Otherwise nothing is shown and the tile has to be tapped again,
                    // which asks once more.
                    if (cameraPermissionAccepted && repeatedCameraPermission && writeExternalStorage) {
                        SelectImage();
                    }
                }
                break;
        }
    }


}
