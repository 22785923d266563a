/*
 * Profile screen logic for an Android app: it loads the account from the server into the form,
 * validates and saves contact and license details, saves notification preferences, and opens the
 * payment and password screens. onResume fetches the profile and starts a 15-second session poll,
 * and onPause stops that poll. Each server call is an asynchronous Retrofit request that sends the
 * stored auth token as the Auth header and reads a JSON body whose "status" field decides the
 * outcome. The birthday and license-expiry fields each keep a month/day/year string for the server
 * and a separate display text, and both the loader and the date pickers fill them.
 */
package fragment;

import Utils.ConnectionDetector;
import Utils.ShowProgress;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.zendalia.ChangePasswordActivity;
import com.zendalia.R;
import com.zendalia.activities.login.LoginActivity;
import com.zendalia.activities.reserveflow.ProfilePaymentActivity;
import com.zendalia.adapters.MonthAdapter;
import com.zendalia.commonvalues.BMHelper;
import com.zendalia.preference.SharedPreference;
import com.zendalia.reftrofit.APIInterface;
import com.zendalia.reftrofit.ApiClient;
import com.zendalia.textview.CustomButton;
import com.zendalia.textview.CustomEdittext;
import com.zendalia.textview.CustomTextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Profile screen. On resume it loads the account into the form and starts polling the session. It
 * has two separate save paths: contact and license data go through the update button (checkValues,
 * then submitValues), and notification preferences go through the save button (submitSettings).
 */
public class ProfileFragment extends Fragment implements View.OnClickListener {
    /**
     * Set in onAttach and cleared in onDetach, so it is null while the fragment is detached; the
     * state picker and its adapter run only when it is non-null.
     */
    private Context mContext;
    private View myView;
    /**
     * Supplies the auth token, device info and FCM token for every request; a successful profile
     * save replaces the stored token, and a status "0" from the session poll wipes it.
     */
    private SharedPreference mySession;
    private CustomEdittext myFirstname;
    private CustomEdittext myLastname;
    private CustomEdittext myEmail;
    private CustomEdittext myPassword;
    private CustomEdittext myPhoneNum;
    private CustomEdittext myMailingAddress;
    private CustomTextView myPaymentMethod;
    private CustomButton myPaymentUpdateBTN,myProfileUpdateBTN;
    private ShowProgress myProgress;
    /**
     * Birthday in MM/dd/yyyy form, sent as "birthday"; it is filled from the server on load or
     * from the birth date picker.
     */
    private String mySelectedDateStr = "";
    /**
     * Becomes true only after the user picks a date, so that later pickers reopen on that date
     * rather than on today.
     */
    private boolean mySelectedDatecheck = false;
    private boolean mySelectedExpDatecheck = false;
    /**
     * Both calendars start at the current time in classAndWidgetInitialize and then hold the last
     * date the user picked in each picker.
     */
    private Calendar mySelectedDate,mySelectedExpiryDate;
    /**
     * A new executor is created on each visible onResume and shut down in onPause.
     */
    private ScheduledExecutorService scheduleTaskExecutor;
    private CustomTextView myResetTXT;
    private LinearLayout myCreditsLAY;
    /**
     * Holds the lines shown in the credits area; getProfileData clears and refills it on each
     * successful load.
     */
    private ArrayList<String> myCreditsInfoList = new ArrayList<>();
    CheckBox fragment_profile_email_billing_membership_CB;
    CheckBox fragment_profile_email_rental_communication_CB;
    CheckBox fragment_profile_email_newsletter_CB;
    CheckBox fragment_profile_text_billing_membership_CB;
    CheckBox fragment_profile_text_rental_communication_CB;
    CustomButton fragment_profile_save_BTN;
    /**
     * License expiry in MM/dd/yyyy form, sent as "license_expiry"; while it is empty, checkValues
     * refuses to submit.
     */
    private String mySelectedExpiryDateStr = "";
    private CustomTextView myLicenseExpDateTXT;
    private CustomEdittext myLicenseNumberET,myAddressLine1ET,myAddressLine2ET,myCityET,myStateET,myZipcodeET;
    private String  myLicenseNumberStr = "";
    private ConnectionDetector myConnectionManager;
    private RelativeLayout myBirthLAY;
    private CustomTextView myBirthTXT;
    private MonthAdapter myMonthAdapter;
    /**
     * Kept as a field so the list item listener created in selectState can dismiss the same
     * dialog.
     */
    private Dialog aPopDialog;
    /**
     * Set anew by each selectState call before loadData attaches an adapter to it.
     */
    private ListView myMonthLV;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        myView = inflater.inflate(R.layout.fragment_profile , container, false);
        // Finds the views and attaches listeners on every view creation, so the widget fields
        // always point at the current view.
        classAndWidgetInitialize(myView);
        return myView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;

    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        getUserVisibleHint();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Binds every form widget and wires the clicks. The update, reset, birth, expiry, state and
     * payment views share onClick, while the settings save button has its own listener.
     */
    private void classAndWidgetInitialize(View view) {
        mySession = new SharedPreference(getActivity());
        myConnectionManager = new ConnectionDetector(getActivity());
        fragment_profile_save_BTN = view.findViewById(R.id.fragment_profile_save_BTN);
        myFirstname = view.findViewById(R.id.fragment_profile_first_name_ET);
        myLastname = view.findViewById(R.id.fragment_profile_last_name_ET);
        myEmail = view.findViewById(R.id.fragment_profile_email_id_ET);
        myPassword = view.findViewById(R.id.fragment_profile_password_ET);
        myPhoneNum = view.findViewById(R.id.fragment_profile_phone_number_ET);
        myMailingAddress = view.findViewById(R.id.fragment_profile_mailing_address_ET);
        myPaymentMethod = view.findViewById(R.id.fragment_profile_payment_method_TXT);
        myResetTXT = view.findViewById(R.id.fragment_profile_TXT_reset);
        myCreditsLAY = view.findViewById(R.id.fragment_profile_LAY_credits);
        fragment_profile_email_billing_membership_CB=view.findViewById(R.id.fragment_profile_email_billing_membership_CB);
        fragment_profile_email_rental_communication_CB=view.findViewById(R.id.fragment_profile_email_rental_communication_CB);
        fragment_profile_email_newsletter_CB=view.findViewById(R.id.fragment_profile_email_newsletter_CB);
        fragment_profile_text_billing_membership_CB=view.findViewById(R.id.fragment_profile_text_billing_membership_CB);
        fragment_profile_text_rental_communication_CB=view.findViewById(R.id.fragment_profile_text_rental_communication_CB);
        myLicenseExpDateTXT = view.findViewById(R.id.fragment_profile_TXT_expiry_date);
        myLicenseNumberET = view.findViewById(R.id.fragment_profile_ET_License_Number);
        // Starts at now, so the expiry picker opens on today until the user picks a date.
        mySelectedExpiryDate = Calendar.getInstance();
        myAddressLine1ET = view.findViewById(R.id.fragment_profile_ET_addressline1);
        myAddressLine2ET = view.findViewById(R.id.fragment_profile_ET_addressline2);
        myCityET = view.findViewById(R.id.fragment_profile_ET_city);
        myZipcodeET = view.findViewById(R.id.fragment_profile_ET_zipcode);
        myStateET = view.findViewById(R.id.fragment_profile_ET_state);
        myBirthLAY = view.findViewById(R.id.fragment_profile_LAY_birth);
        myBirthTXT = view.findViewById(R.id.fragment_profile_TXT_dateofbirth);
        myPaymentUpdateBTN = view.findViewById(R.id.fragment_profile_BTN_payment);
        myProfileUpdateBTN = view.findViewById(R.id.fragment_profile_contact_info_update_BTN);
        mySelectedDate = Calendar.getInstance();
        myResetTXT.setOnClickListener(this);
        myBirthLAY.setOnClickListener(this);
        myProfileUpdateBTN.setOnClickListener(this);
        myLicenseExpDateTXT.setOnClickListener(this);
        myStateET.setOnClickListener(this);
        myProgress = new ShowProgress();
        // The payment button is wired separately here, but it still goes through the same onClick
        // switch.
        clickListener();
        // Preference saving has its own listener and does not go through the onClick switch or
        // checkValues.
        fragment_profile_save_BTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitSettings();

            }
        });




    }

    private void checkSessionInfo() {
        // The first run happens at once (delay 0) and then every 15 seconds; each run only
        // enqueues a request, so the threads do little work.
        scheduleTaskExecutor = Executors.newScheduledThreadPool(15);
        scheduleTaskExecutor.scheduleAtFixedRate(new Runnable() {
            public void run() {
                getSessionInfo();
            }
        }, 0, 15, TimeUnit.SECONDS);
    }

    /**
     * Asks the server whether the session is still valid. A status of "0" logs the user out; every
     * other status, a failed parse or a network failure changes nothing.
     */
    private void getSessionInfo() {
        APIInterface apiInterface = ApiClient.getClient().create(APIInterface.class);

        final HashMap<String,String> headerMap = new HashMap<>();
        headerMap.put("Auth",mySession.getCommonToken());
        final HashMap<String,String> params = new HashMap<>();
        // Sends the push token so the server can match the session to this device.
        params.put("device_token",mySession.getFCMToken());

        Call<ResponseBody> call = apiInterface.getSessionInfo(headerMap,params);
        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response != null && response.body() != null){
                        String aResponse = response.body().string();
                        JSONObject aOBJ = new JSONObject(aResponse);
                        // Only the exact string "0" counts as an expired session.
                        if (aOBJ.getString("status").equals("0")){
                            // The FCM token is read before clear() and written back after it, so
                            // the push token survives the logout while the login flag and
                            // everything else are wiped.
                            String fcmToken = mySession.getFCMToken();
                            mySession.putLoginStatus(false);
                            mySession.clear();
                            mySession.putFCMToken(fcmToken);
                            if (getActivity() != null){
                                Intent logoutPageIntent = new Intent(getActivity(), LoginActivity.class);
                                // NEW_TASK together with CLEAR_TASK drops the whole back stack, so
                                // the user cannot return to the profile after logout.
                                logoutPageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(logoutPageIntent);
                            }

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

    /**
     * Loading and polling start only while the fragment is marked visible to the user; onPause
     * stops the poll whenever one was started.
     */
    @Override
    public void onResume() {
        super.onResume();
        // This same visibility check decides whether the poll starts; onPause then stops it only
        // if an executor exists.
        if (getUserVisibleHint()){
            System.out.println("-----onresume called profile fragment");
            getProfileData();
            checkSessionInfo();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // shutdown() stops future scheduled runs; a request already enqueued can still return and
        // log the user out.
        if (scheduleTaskExecutor != null){
            scheduleTaskExecutor.shutdown();
        }
    }

    private void clickListener(){
        myPaymentUpdateBTN.setOnClickListener(this);
    }



    @Override
    public void onClick(View view) {
        // Routes taps by view id; the settings save button does not come through here.
        switch (view.getId()){

            case R.id.fragment_profile_BTN_payment:
                if (getActivity() != null){
                    // The request code 1001 must match the check in onActivityResult, which
                    // refreshes the payment method text when the payment screen returns.
                    startActivityForResult(new Intent(getActivity(), ProfilePaymentActivity.class),1001);
                }
                break;
            case R.id.fragment_profile_TXT_reset:
                if (getActivity() != null){
                    startActivity(new Intent(getActivity(), ChangePasswordActivity.class));
                }

                break;
            case R.id.fragment_profile_TXT_expiry_date:
                showExpiryDatePickerDialog();
                break;

            case R.id.fragment_profile_contact_info_update_BTN:
                if (getActivity() != null){
                    // Validation runs first and only reaches submitValues when every required
                    // field passes.
                    checkValues();
                }
                break;
            case R.id.fragment_profile_LAY_birth:
                if (getActivity() != null){
                    showDatePickerDialog();
                }

                break;
            case R.id.fragment_profile_ET_state:
                // selectState builds a Dialog from mContext, so it is skipped while the fragment
                // is detached.
                if (mContext != null){
                    selectState();
                }
                break;

        }
    }

    /**
     * Wraps the list in a new adapter each time and attaches it to the list view most recently
     * inflated by selectState.
     */
    private void loadData(ArrayList<String> aArrayList){
        if (mContext != null){
            myMonthAdapter = new MonthAdapter(mContext,aArrayList);
            myMonthLV.setAdapter(myMonthAdapter);
        }
    }
    private void selectState(){
        // Reuses the month list layout and MonthAdapter to show US state names instead of months.
        aPopDialog = new Dialog(mContext,R.style.CustomAlertDialog);
        View popupView = getLayoutInflater().inflate(R.layout.layout_inflate_month_list_item, null);
        aPopDialog.setContentView(popupView);
        aPopDialog.getWindow().getAttributes().windowAnimations = R.style.Animations_photo_Picker;
        myMonthLV = popupView.findViewById(R.id.month_year_listview);
        // The states come from a string array resource and are copied into an ArrayList because
        // the adapter takes an ArrayList.
        String[] states = getResources().getStringArray(R.array.us_state_lists);
        List<String> asList = Arrays.asList(states);
        ArrayList<String> finalList  = new ArrayList<>(asList);
        loadData(finalList);
        myMonthLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Reads the name back from the adapter's own list, so position i matches the row
                // that was tapped.
                ArrayList<String> stateList  = myMonthAdapter.getArrayList();
                String stateName = stateList.get(i);
                myStateET.setText(stateName);
                aPopDialog.dismiss();
            }
        });
        aPopDialog.show();
    }
    /**
     * Opens the birth date picker. The chosen date is stored as MM/dd/yyyy for the server and
     * shown as "MMM dd yyyy", and the latest selectable date is today minus 18 years.
     */
    private void showDatePickerDialog() {

        DatePickerDialog.OnDateSetListener aListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {

                String yearStr = "" + year;
                String monthStr = (monthOfYear + 1) + "";
                String dayOfMonthStr = "" + dayOfMonth;
                // monthOfYear is zero-based, so values 0 to 8 (January to September) become "01"
                // to "09" once one is added.
                if ((monthOfYear) >= 0 && (monthOfYear) < 9) {
                    monthStr = "0" + (monthOfYear + 1);
                }
                if (dayOfMonth > 0 && dayOfMonth < 10) {
                    dayOfMonthStr = "0" + dayOfMonth;
                }
                // Example: picking 5 March 1990 gives monthOfYear 2, so monthStr "03" and
                // dayOfMonthStr "05", and the stored value is "03/05/1990".
                mySelectedDateStr = monthStr + "/" + dayOfMonthStr+ "/" + yearStr;
                mySelectedDatecheck = true;
                mySelectedDate.set(year, monthOfYear, dayOfMonth);
                // The same parts are put in day-first order ("05/03/1990") to match the dd/MM/yyyy
                // pattern handed to BMHelper for the display text.
                String displayDate = dayOfMonthStr + "/" + monthStr + "/" + yearStr;
                String serverFormat = "dd/MM/yyyy";
                String requestFormat = "MMM dd yyyy";
                String convertedDate = BMHelper.getFormatedDate(displayDate,serverFormat,requestFormat);
                myBirthTXT.setText(convertedDate);

            }

        };


        // The year, month and day are read before the calendar is moved back 18 years, so the
        // picker's default is today while the maximum is 18 years ago.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // A birthday loaded from the server does not set this flag, so until the user picks a date
        // the picker starts from today, not from the saved birthday.
        if (mySelectedDatecheck) {
            year = mySelectedDate.get(Calendar.YEAR);
            month = mySelectedDate.get(Calendar.MONTH);
            day = mySelectedDate.get(Calendar.DAY_OF_MONTH);
        }

        // The picker is started with the year, month and day chosen above, either today or the
        // last date picked.
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), android.R.style.Theme_Holo_Light_Dialog_MinWidth, aListener,
                year, month, day);
        // Users must be at least 18 years old
        calendar.add(Calendar.YEAR,-18);
        dialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setTitle(getResources().getString(R.string.txt_select_date));
        dialog.show();

    }

    /**
     * Opens the license expiry picker. It pads and stores the date the same way as the birth
     * picker, but its earliest selectable date is today, so an expiry in the past cannot be
     * picked.
     */
    private void showExpiryDatePickerDialog() {

        DatePickerDialog.OnDateSetListener aListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {

                // Show selected date
                String yearStr = "" + year;
                String monthStr = (monthOfYear + 1) + "";
                String dayOfMonthStr = "" + dayOfMonth;
                if ((monthOfYear) >= 0 && (monthOfYear) < 9) {
                    monthStr = "0" + (monthOfYear + 1);
                }
                if (dayOfMonth > 0 && dayOfMonth < 10) {
                    dayOfMonthStr = "0" + dayOfMonth;
                }
                // Example: picking 9 January 2030 stores "01/09/2030" and shows the value BMHelper
                // makes from "09/01/2030".
                mySelectedExpiryDateStr = monthStr + "/" + dayOfMonthStr + "/"
                        + year;
                mySelectedExpDatecheck = true;
                mySelectedExpiryDate.set(year, monthOfYear, dayOfMonth);
                String displayDate = dayOfMonthStr + "/" + monthStr + "/" + yearStr;
                String serverFormat = "dd/MM/yyyy";
                String requestFormat = "MMM dd yyyy";
                String convertedDate = BMHelper.getFormatedDate(displayDate,serverFormat,requestFormat);
                myLicenseExpDateTXT.setText(convertedDate);

            }

        };


        final Calendar calendar = Calendar.getInstance();
        int year;
        int month;
        int day;
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);

        // As with the birthday, an expiry loaded from the server does not seed the picker; only a
        // date picked here does.
        if (mySelectedExpDatecheck) {
            year = mySelectedExpiryDate.get(Calendar.YEAR);
            month = mySelectedExpiryDate.get(Calendar.MONTH);
            day = mySelectedExpiryDate.get(Calendar.DAY_OF_MONTH);
        }

        DatePickerDialog dialog = new DatePickerDialog(getActivity(), android.R.style.Theme_Holo_Light_Dialog_MinWidth, aListener,
                year, month, day);
        // The minimum is the current moment, taken from the same calendar that supplied the
        // default date.
        dialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setTitle("Please select date");
        dialog.show();

    }

    private void checkValues(){
        if (getEditTextValue(myFirstname).length() == 0) {
            myFirstname.requestFocus();
            Toast.makeText(getActivity(), getResources().getString(R.string.txt_error_firstname), Toast.LENGTH_SHORT).show();
        } else if (getEditTextValue(myLastname).length() == 0) {
            myLastname.requestFocus();
            Toast.makeText(getActivity(), getResources().getString(R.string.txt_error_lastname), Toast.LENGTH_SHORT).show();
        }else if (getEditTextValue(myAddressLine1ET).length() == 0){
            myAddressLine1ET.requestFocus();
            Toast.makeText(getActivity(), getResources().getString(R.string.txt_addressline1), Toast.LENGTH_SHORT).show();

        } else if (getEditTextValue(myCityET).length() == 0){
            myCityET.requestFocus();
            Toast.makeText(getActivity(), getResources().getString(R.string.txt_error_city), Toast.LENGTH_SHORT).show();


        } else if (getEditTextValue(myZipcodeET).length() ==0 ){
            myZipcodeET.requestFocus();
            Toast.makeText(getActivity(), getResources().getString(R.string.txt_error_zipcode), Toast.LENGTH_SHORT).show();

        }else if (getEditTextValue(myStateET).length() == 0){
            myStateET.requestFocus();
            Toast.makeText(getActivity(), getResources().getString(R.string.txt_error_state), Toast.LENGTH_SHORT).show();


        } else if (myBirthTXT.getText().toString().length() == 0){
            Toast.makeText(getActivity(), getResources().getString(R.string.txt_error_valid_dateofbirth), Toast.LENGTH_SHORT).show();

        } else if (myLicenseNumberET.getText().toString().equalsIgnoreCase("")){
            Toast.makeText(getActivity(), getResources().getString(R.string.txt_upload_enter_License_number), Toast.LENGTH_SHORT).show();
        } else if (mySelectedExpiryDateStr.equalsIgnoreCase("")) {
            Toast.makeText(getActivity(), getResources().getString(R.string.txt_upload_slect_expiry_date), Toast.LENGTH_SHORT).show();
        } else{
            // The network check comes last, after all field checks pass.
            if (myConnectionManager.isConnectingToInternet()) {
                myLicenseNumberStr = myLicenseNumberET.getText().toString();
                submitValues();
            } else {
                BMHelper.showResponseErrorAlert(getActivity(), getResources().getString(R.string.nointernet_text));
            }
        }

    }

    /**
     * Sends the contact, birthday, mailing and license fields to the server. On status "1" it
     * stores the token from "commonArr" and shows the server's long_message; on status "0" it
     * shows the message only. Phone number, password and payment method are not sent from here.
     */
    private void submitValues() {
        if (getActivity() != null){
            myProgress.showProgress(getActivity());
        }
        APIInterface apiService = ApiClient.getClient().create(APIInterface.class);
        final HashMap<String,String> headerMap = new HashMap<>();
        headerMap.put("Auth",mySession.getCommonToken());
        headerMap.put("Device-Info",mySession.getDeviceInfo());
        final HashMap<String,String> params = new HashMap<>();
        params.put("first_name",myFirstname.getText().toString().trim());
        params.put("last_name",myLastname.getText().toString().trim());
        // The language is always sent as "en-us", whatever the device locale.
        params.put("language","en-us");
        params.put("email",myEmail.getText().toString());
        // This is the stored MM/dd/yyyy string, not the "MMM dd yyyy" text shown in myBirthTXT.
        params.put("birthday",mySelectedDateStr);
        params.put("address_line_1",myAddressLine1ET.getText().toString());
        params.put("address_line_2",myAddressLine2ET.getText().toString());
        params.put("city",myCityET.getText().toString());
        params.put("state",myStateET.getText().toString());
        params.put("zipcode",myZipcodeET.getText().toString());
        params.put("license_expiry",mySelectedExpiryDateStr);
        // The license number is trimmed and upper-cased before sending, so "ab 12 " is sent as "AB
        // 12".
        params.put("license_number",myLicenseNumberET.getText().toString().trim().toUpperCase());

        Call<ResponseBody> call = apiService.submitProfileData(headerMap,params);
        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // The progress is hidden both inside this check and after it, so a reply with
                    // a null body also ends up with the progress hidden.
                    if (response != null && response.body() != null){
                        myProgress.hideProgress();
                        String aResponse = response.body().string();
                        JSONObject aOBJ = new JSONObject(aResponse);
                        if (aOBJ.getString("status").equals("1")) {
                            JSONObject aOBJCommon = aOBJ.getJSONObject("commonArr");
                            // The server hands back a new token on success, and later requests
                            // send it in the Auth header.
                            mySession.putCommonToken(aOBJCommon.getString("token"));
                            BMHelper.showErrorAlert(getActivity(),aOBJ.getString("long_message"));

                        } else if (aOBJ.getString("status").equals("0")) {
                            BMHelper.showErrorAlert(getActivity(),aOBJ.getString("long_message"));
                        }
                    }
                    myProgress.hideProgress();
                } catch (JSONException | IOException e) {
                    // A JSON or read error skips the second hideProgress call, so the progress
                    // stays hidden only if the first call already ran.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                myProgress.hideProgress();
            }
        });
    }

    /**
     * Returns the trimmed text, so a field of spaces counts as empty in checkValues.
     */
    private String getEditTextValue(EditText aEditText) {
        return aEditText.getText().toString().trim();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three conditions must hold; a cancelled payment screen or a missing result intent
        // leaves the payment text unchanged.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK && data != null){
            getCardData();
        }
    }

    /**
     * Fetches the same account endpoint as getProfileData but updates only the payment method
     * text, and shows no progress indicator.
     */
    private void getCardData() {
        APIInterface apiService = ApiClient.getClient().create(APIInterface.class);
        final HashMap<String,String> headerMap = new HashMap<>();
        headerMap.put("Auth",mySession.getCommonToken());
        headerMap.put("Device-Info",mySession.getDeviceInfo());
        Call<ResponseBody> call = apiService.getAccountInfo(headerMap);
        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response != null && response.body() != null) {
                        String aResponse = response.body().string();
                        JSONObject aOBJ = new JSONObject(aResponse);
                        if (aOBJ.getString("status").equals("1")) {
                            JSONObject aOBJContent = aOBJ.getJSONObject("content");
                            JSONObject aOBJResponse = aOBJContent.getJSONObject("response");
                            JSONObject aOBJProfile = aOBJResponse.getJSONObject("profile");
                            myPaymentMethod.setText(aOBJProfile.getString("payment_method"));
                        }
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });

    }
    /**
     * Loads the account and fills the whole form: names, email, birthday, phone, payment method,
     * credits, license, mailing address and the five preference checkboxes. A JSON error stops the
     * filling at the field that failed, so the fields set before it keep their new values.
     */
    private void getProfileData(){
        myProgress.showProgress(getActivity());
        APIInterface apiService = ApiClient.getClient().create(APIInterface.class);
        final HashMap<String,String> headerMap = new HashMap<>();
        headerMap.put("Auth",mySession.getCommonToken());
        headerMap.put("Device-Info",mySession.getDeviceInfo());
        Call<ResponseBody> call = apiService.getAccountInfo(headerMap);
        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The progress is hidden first, so it closes even when parsing fails later.
                myProgress.hideProgress();
                try {
                    if (response != null && response.body() != null) {
                        String aRes = response.body().string();
                        JSONObject aOBJ = new JSONObject(aRes);
                        if (aOBJ.getString("status").equals("1")) {
                            JSONObject aOBJRes;
                            // Clearing before the refill stops a repeat load from duplicating the
                            // credit lines.
                            myCreditsInfoList.clear();
                            JSONObject aOBJContent = aOBJ.getJSONObject("content");
                            JSONObject aOBJResponse = aOBJContent.getJSONObject("response");
                            JSONObject aOBJProfile = aOBJResponse.getJSONObject("profile");
                            myFirstname.setText(aOBJProfile.getString("first_name"));
                            myLastname.setText(aOBJProfile.getString("last_name"));
                            myEmail.setText(aOBJProfile.getString("email"));
                            // The raw server string is kept for resending, and serverFormat says
                            // it is month-first (MM/dd/yyyy).
                            mySelectedDateStr = aOBJProfile.getString("birthday");
                            String serverFormat = "MM/dd/yyyy";
                            String requestFormat = "MMM dd yyyy";
                            String convertedDate = BMHelper.getFormatedDate(aOBJProfile.getString("birthday"),serverFormat,requestFormat);
                            myBirthTXT.setText(convertedDate);
                            // The dial code and the number are joined with a single space into one
                            // field.
                            myPhoneNum.setText(aOBJProfile.getString("dial_code")+" "+aOBJProfile.getString("phone_number"));
                            myPaymentMethod.setText(aOBJProfile.getString("payment_method"));
                            // Without "extra_time" the list stays empty, and loadCreditsData then
                            // leaves the credits area empty.
                            if (aOBJProfile.has("extra_time")){
                                JSONArray aArrayExtras = aOBJProfile.getJSONArray("extra_time");
                                for (int i = 0 ; i < aArrayExtras.length() ; i++) {
                                    // A newline is added to each entry, so every credit line ends
                                    // with a line break inside its text view.
                                    String extraTime = aArrayExtras.getString(i)+"\n";
                                    myCreditsInfoList.add(extraTime);
                                }
                            }
                            loadCreditsData(myCreditsInfoList);

                            // A license number whose text is the literal "null" is treated as
                            // absent, and the field keeps its current text.
                            if (aOBJProfile.has("license_number") && !aOBJProfile.getString("license_number").equalsIgnoreCase("null")){
                                myLicenseNumberET.setText(aOBJProfile.getString("license_number"));
                            }

                            // The expiry is parsed with the same MM/dd/yyyy pattern as the
                            // birthday; when it is absent or "null", mySelectedExpiryDateStr keeps
                            // its old value, which is empty on first load.
                            if (aOBJProfile.has("license_expiry") && !aOBJProfile.getString("license_expiry").equalsIgnoreCase("null")){
                                mySelectedExpiryDateStr = aOBJProfile.getString("license_expiry");
                                String convertedExpiryDate = BMHelper.getFormatedDate(aOBJProfile.getString("license_expiry"),serverFormat,requestFormat);
                                myLicenseExpDateTXT.setText(convertedExpiryDate);
                            }
                            // "mailing" and "preferences" are read with getJSONObject, so if
                            // either is missing the fields after that point are not filled.
                            JSONObject aOBJMailing = aOBJProfile.getJSONObject("mailing");
                            myAddressLine1ET.setText(aOBJMailing.getString("address_line_1"));
                            myAddressLine2ET.setText(aOBJMailing.getString("address_line_2"));
                            myCityET.setText(aOBJMailing.getString("city"));
                            myZipcodeET.setText(aOBJMailing.getString("zipcode"));
                            myStateET.setText(aOBJMailing.getString("state"));
                            JSONObject aOBJPref = aOBJProfile.getJSONObject("preferences");
                            aOBJRes = aOBJPref.getJSONObject("text_messages");
                            // Only the string "1" checks a box; any other value unchecks it, so
                            // every load resets all five boxes to the server's state.
                            if (aOBJRes.getString("billing").equals("1")) {
                                fragment_profile_text_billing_membership_CB.setChecked(true);
                            } else {
                                fragment_profile_text_billing_membership_CB.setChecked(false);
                            }
                            if (aOBJRes.getString("rental").equals("1")) {
                                fragment_profile_text_rental_communication_CB.setChecked(true);
                            } else {
                                fragment_profile_text_rental_communication_CB.setChecked(false);
                            }
                            // aOBJRes is reused: first for the text-message flags, then for the
                            // email flags, which add "newsletter".
                            aOBJRes = aOBJPref.getJSONObject("emails");
                            if (aOBJRes.getString("billing").equals("1")) {
                                fragment_profile_email_billing_membership_CB.setChecked(true);
                            } else {
                                fragment_profile_email_billing_membership_CB.setChecked(false);
                            }

                            if (aOBJRes.getString("rental").equals("1")) {
                                fragment_profile_email_rental_communication_CB.setChecked(true);
                            } else {
                                fragment_profile_email_rental_communication_CB.setChecked(false);
                            }

                            if (aOBJRes.getString("newsletter").equals("1")) {
                                fragment_profile_email_newsletter_CB.setChecked(true);
                            } else {
                                fragment_profile_email_newsletter_CB.setChecked(false);
                            }


                        }
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                myProgress.hideProgress();
            }
        });
    }

    /**
     * Rebuilds the credits area on every call: one horizontal row per entry, with a circle image
     * to the left of the text. An empty list, or a fragment no longer in its activity, leaves the
     * area empty.
     */
    private void loadCreditsData(ArrayList<String> myCreditsInfoList) {
        // Removing the old rows first keeps repeated loads from stacking duplicate rows.
        myCreditsLAY.removeAllViewsInLayout();
        if (myCreditsInfoList.size() > 0 && getActivity() != null){
            for (int i = 0; i < myCreditsInfoList.size() ; i++ ){
                String infoStr = myCreditsInfoList.get(i);
                LinearLayout aLinear = new LinearLayout(getActivity());
                // A new LinearLayout is horizontal by default, which puts the circle image beside
                // the text.
                aLinear.removeAllViews();
                CustomTextView aCreditTXT = new CustomTextView(getActivity());
                ImageView aCircleIMG = new ImageView(getActivity());
                aCreditTXT.setText(infoStr);
                aCreditTXT.setTextColor(Color.parseColor("#000000"));
                // The text size comes from an sdp dimension resource and is passed as raw pixels,
                // so it scales with the screen.
                aCreditTXT.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(com.intuit.sdp.R.dimen._11sdp));
                LinearLayout.LayoutParams aParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // The top margin of 13 and the left text padding of 15 are raw pixel values.
                aParams.setMargins(0,13,0,0);
                aCircleIMG.setLayoutParams(aParams);
                aCircleIMG.setBackground(getResources().getDrawable(R.drawable.bg_dynamic_circle));
                aCreditTXT.setPadding(15,0,0,0);
                aLinear.addView(aCircleIMG);
                aLinear.addView(aCreditTXT);
                myCreditsLAY.addView(aLinear);
            }
        }
    }

    /**
     * Joins the address parts with commas and ends with a full stop, skipping any part whose text
     * is the literal "null". For example, ("12 Main", "null", "Springfield", "IL", "null") gives
     * "12 Main,Springfield,IL," and then "12 Main,Springfield,IL.".
     */
    private String getMailingAddress(String address1,String address2,String city,String state,String country){
        String mailingAddress = "";
        // Only the exact text "null" is skipped; an empty string is still added, followed by its
        // comma.
        if (!address1.equals("null")){
            mailingAddress = address1+",";
        }
        if (!address2.equals("null")){
            mailingAddress=mailingAddress+address2+",";
        }
        if (!city.equals("null")){
            mailingAddress=mailingAddress+city+",";
        }
        if (!state.equals("null")){
            mailingAddress=mailingAddress+state+",";
        }
        if (!country.equals("null")){
            mailingAddress=mailingAddress+country+".";
        }
        if (country.equals("null")){
            // Replace the trailing comma with a full stop
            if (mailingAddress.length() > 1){
                StringBuilder builder = new StringBuilder(mailingAddress);
                builder.setCharAt(mailingAddress.length()-1,'.');
                mailingAddress = builder.toString();
            }

        }
        return mailingAddress;
    }
    /**
     * Sends the five preference checkboxes as "1" or "0" flags. It does no validation and no
     * network check, and it shows the server's long_message for both status "1" and status "0".
     */
    private void submitSettings() {
        if (getActivity() != null){
            myProgress.showProgress(getActivity());
        }
        APIInterface apiService = ApiClient.getClient().create(APIInterface.class);
        final HashMap<String,String> headerMap = new HashMap<>();
        headerMap.put("Auth",mySession.getCommonToken());
        headerMap.put("Device-Info",mySession.getDeviceInfo());
        final HashMap<String,String> params = new HashMap<>();
        // The three email boxes map to keys without a prefix and the two text boxes to keys
        // starting with "text_"; every key, "newletter" included, is sent exactly as written here.
        if (fragment_profile_email_billing_membership_CB.isChecked()){
            params.put("Billing_membership","1");}
        else {
            params.put("Billing_membership","0");}
        if (fragment_profile_email_rental_communication_CB.isChecked()){
            params.put("rental_communication","1");}
        else{
            params.put("rental_communication","0");}
        if (fragment_profile_email_newsletter_CB.isChecked()){
            params.put("newletter","1");}
        else{
            params.put("newletter","0");}
        if (fragment_profile_text_billing_membership_CB.isChecked()){
            params.put("text_Billing_membership","1");}
        else{
            params.put("text_Billing_membership","0");}
        if (fragment_profile_text_rental_communication_CB.isChecked()){
            params.put("text_rental_communication","1");}
        else{
            params.put("text_rental_communication","0");}

        // The flags go in their own request, separate from submitValues, so saving preferences
        // does not send the contact fields and saving contact data does not send the preferences.
        Call<ResponseBody> call = apiService.submitsettings(headerMap,params);
        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // As in submitValues, the progress is hidden both on a readable body and after
                    // the check.
                    if (response != null && response.body() != null){
                        myProgress.hideProgress();
                        String aResponse = response.body().string();
                        JSONObject aOBJ = new JSONObject(aResponse);
                        if (aOBJ.getString("status").equals("1")) {
                            BMHelper.showErrorAlert(getActivity(),aOBJ.getString("long_message"));

                        } else if (aOBJ.getString("status").equals("0")) {
                            BMHelper.showErrorAlert(getActivity(),aOBJ.getString("long_message"));
                        }
                    }
                    myProgress.hideProgress();
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure shows no message; only the progress is hidden.
                myProgress.hideProgress();
            }
        });
    }
}
