/*
 * Shows the sign-up form, validates its fields in a fixed order and posts them to the sign-up API,
 * then opens the OTP verification screen with the code the server returns. The dial code is filled
 * once from the device's GPS country and can be replaced through the country picker. While the
 * fragment is resumed it also listens on EventBus for an "existingUser" message, which refills the
 * form from stored sign-up details. The birthday is kept in two forms: a "MM/dd/yyyy" string sent
 * to the server and a "MMM dd yyyy" text shown on screen.
 */
package fragment;

import Utils.ConnectionDetector;
import Utils.CountryDialCode;
import Utils.ShowProgress;

import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.zendalia.Gpstracker.GPSTracker;
import com.zendalia.R;
import com.zendalia.activities.login.OTPVerficationActivity;
import com.zendalia.commonvalues.BMHelper;
import com.zendalia.pojo.SignupUserDetails;
import com.zendalia.preference.SharedPreference;
import com.zendalia.reftrofit.APIInterface;
import com.zendalia.reftrofit.ApiClient;
import com.zendalia.textview.CustomButton;
import com.zendalia.textview.CustomEdittext;
import com.zendalia.textview.CustomTextView;
import com.countrycodepicker.CountryPicker;
import com.countrycodepicker.CountryPickerListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignupFragment extends Fragment implements View.OnClickListener {

    private View myView;
    private ShowProgress myProgress;
    private ConnectionDetector myConnectionManager;
    private CustomButton mySignupBTN;
    private CountryPicker myPicker;
    private CustomEdittext myPasswordET, myEmailAddressET, myLastnameET, myFirstnameET, myMobileET;
    private CustomTextView myDateofBirthTXT, myCountryTXT, termsofservice, privacypolicy;
    private LinearLayout myPhoneNumberLAY, myPasswordErrorLAY;
    /**
     * Requires at least one digit and one ASCII letter anywhere, and a total of at least 8
     * characters: "abcdefg1" matches, while "abcdefgh" and "abc1" do not.
     */
    private String PASSWORD_PATTERN = "^(?=.*[0-9])(?=.*[a-zA-Z]).{8,}$";
    private Calendar mySelectedDate;
    /**
     * Birthday in "MM/dd/yyyy" as posted to the server; it stays empty until a date is picked or
     * an "existingUser" event fills it.
     */
    private String mySelectedDateStr = "";
    /**
     * True only after the user has picked a date in the dialog, so the dialog can reopen on that
     * date instead of today.
     */
    private boolean mySelectedDatecheck = false;
    private SharedPreference mySession;
    private GPSTracker myGPSTracker;
    private boolean existingUser=false;

    /**
     * Filled from stored preferences by the "existingUser" event; only its first entry is read.
     */
    private ArrayList<SignupUserDetails> mySignUpUserDetails=null;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        myView = inflater.inflate(R.layout.fragemnt_signup, container, false);
        classAndWidgetInitialize(myView);
        return myView;
    }

    private void classAndWidgetInitialize(View view) {

        myProgress = new ShowProgress();
        myConnectionManager = new ConnectionDetector(getActivity());
        mySession = new SharedPreference(getActivity());
        // A single picker instance is reused; its listener is set below, and it is shown from the
        // phone-number row.
        myPicker = CountryPicker.newInstance("Select Country");
        myGPSTracker = new GPSTracker(getActivity());

        myFirstnameET = (CustomEdittext) view.findViewById(R.id.fragment_signup_ET_firstname);
        myLastnameET = (CustomEdittext) view.findViewById(R.id.fragment_signup_ET_lastname);
        myEmailAddressET = (CustomEdittext) view.findViewById(R.id.fragment_signup_ET_email_address);
        myPasswordET = (CustomEdittext) view.findViewById(R.id.fragment_signup_ET_password);
        myDateofBirthTXT = (CustomTextView) view.findViewById(R.id.fragment_signup_TXT_dateofbirth);
        mySignupBTN = (CustomButton) view.findViewById(R.id.fragment_signup_BTN_signup);
        myMobileET = (CustomEdittext) view.findViewById(R.id.fragment_signup_TXT_mobile);
        myPhoneNumberLAY = (LinearLayout) view.findViewById(R.id.fragment_signup_LAY_phone_number);
        myCountryTXT = (CustomTextView) view.findViewById(R.id.fragment_signup_TXT_country);
        myPasswordErrorLAY = (LinearLayout) view.findViewById(R.id.fragment_signup_LAY_password_error);
        termsofservice = (CustomTextView) view.findViewById(R.id.termsofservice);
        privacypolicy = (CustomTextView) view.findViewById(R.id.privacypolicy);

        // Holds the picked birthday as a Calendar so the date dialog can reopen on it.
        mySelectedDate = Calendar.getInstance();

        // A country chosen here overwrites whatever dial code the GPS lookup put into the country
        // text.
        myPicker.setListener(new CountryPickerListener() {
            @Override
            public void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID) {
                myPicker.dismiss();
                myCountryTXT.setText(dialCode);
            }
        });

        // Must run after the views are found, because it writes into myCountryTXT.
        setCountryDataValues();

        clickListener();

        termsofservice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The URL comes from stored preferences; a fixed browser package is tried first.
                String myUrl = mySession.gettermsandcondition();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(myUrl));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setPackage("com.android.chrome");
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    // Chrome browser presumably not installed so allow user to choose instead
                    intent.setPackage(null);
                    startActivity(intent);
                }
            }
        });

        privacypolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same flow as the terms link, but it reads the privacy URL from preferences.
                String myUrl = mySession.gettprivacy();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(myUrl));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setPackage("com.android.chrome");
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    // Chrome browser presumably not installed so allow user to choose instead
                    intent.setPackage(null);
                    startActivity(intent);
                }
            }
        });

    }


    /**
     * Delivered on the main thread, and only between onResume and onPause while the fragment is
     * registered. Any other string is ignored. The stored list must have at least one entry.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String event) {
        if (event.equals("existingUser")) {
            existingUser=true;
            mySignUpUserDetails= new ArrayList<>();
            mySignUpUserDetails=mySession.getSignupUserDetails();
            myFirstnameET.setText(mySignUpUserDetails.get(0).getFirstName());
            myLastnameET.setText(mySignUpUserDetails.get(0).getLastName());
            myEmailAddressET.setText(mySignUpUserDetails.get(0).getEmail());
            myCountryTXT.setText(mySignUpUserDetails.get(0).getCountryCode());
            myMobileET.setText(mySignUpUserDetails.get(0).getMobile());
            // The password is never prefilled, so the user must type it again before the form
            // passes validation.
            myPasswordET.setText("");
            // The stored birthday is read as "MM/dd/yyyy" and shown as "MMM dd yyyy", matching
            // what the date dialog shows.
            myDateofBirthTXT.setText(BMHelper.getFormatedDate(mySignUpUserDetails.get(0).getBirthDay(), "MM/dd/yyyy", "MMM dd yyyy"));
            System.out.println("------->>>> birthdate: "+mySignUpUserDetails.get(0).getBirthDay());
            // Assumes the stored birthday has three slash-separated parts. mySelectedDatecheck is
            // left unchanged, so the date dialog still opens on today unless a date was picked.
            String[] birthdayParts = mySignUpUserDetails.get(0).getBirthDay().split("/");
            mySelectedDateStr=birthdayParts[0] + "/" + birthdayParts[1] + "/" + birthdayParts[2];
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is tied to the resumed state; events posted while paused are not received
        // by this fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the register in onResume so the fragment is never registered twice.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Reverse-geocodes the current GPS fix to one address and turns its ISO country code into a
     * dial code. Nothing changes when GPS is off, no address is found or the country code is empty
     * or the text "null".
     */
    private void setCountryDataValues() {
        if (myGPSTracker.canGetLocation() && myGPSTracker.isgpsenabled()) {
            double latitude = myGPSTracker.getLatitude();
            double longitude = myGPSTracker.getLongitude();
            Geocoder geoCoder = new Geocoder(getActivity(), Locale.getDefault());
            List<Address> addresses;
            try {
                addresses = geoCoder.getFromLocation(latitude, longitude, 1);
                if ((null != addresses) && !addresses.isEmpty()) {
                    String mycountryCode = addresses.get(0).getCountryCode();
                    if (mycountryCode != null && mycountryCode.length() > 0 && !mycountryCode.equals("null")) {
                        // CountryDialCode maps the two-letter country code (for example "US") to
                        // the dial code text shown in the field.
                        String dialCode = CountryDialCode.getCountryCode(mycountryCode);
                        myCountryTXT.setText(dialCode);
                        mycountryCode.toLowerCase(Locale.ENGLISH);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void clickListener() {
        mySignupBTN.setOnClickListener(this);
        myDateofBirthTXT.setOnClickListener(this);
        myPhoneNumberLAY.setOnClickListener(this);

        // The watcher only hides the password hint once the text matches the pattern. Showing the
        // hint is left to checkValues.
        myPasswordET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if ((getEditTextValue(myPasswordET).matches(PASSWORD_PATTERN))) {
                    myPasswordErrorLAY.setVisibility(View.GONE);
                    myPasswordET.requestFocus();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // A single listener serves the sign-up button, the date text and the phone row; other
        // views never reach this switch.
        switch (view.getId()) {
            case R.id.fragment_signup_BTN_signup:
                checkValues();
                break;
            case R.id.fragment_signup_TXT_dateofbirth:
                showDatePickerDialog();
                break;
            case R.id.fragment_signup_LAY_phone_number:
                // Opens the country picker; its listener writes the chosen dial code.
                myPicker.show(getFragmentManager(), "COUNTRY_PICKER");
                break;
        }
    }

    private void showDatePickerDialog() {
        // DatePicker months are zero-based, so 1 is added and values below 10 get a leading zero.
        // Picking 5 March 2000 (monthOfYear 2) gives "03/05/2000" for the server and the display
        // text "Mar 05 2000".
        DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                String my_year = (year + "");
                String my_day = (dayOfMonth + "");
                String my_month = (monthOfYear + 1 + "");
                if (monthOfYear >= 0 && monthOfYear < 9) {
                    my_month = "0" + (monthOfYear + 1);
                }
                if (dayOfMonth > 0 && dayOfMonth < 10) {
                    my_day = "0" + dayOfMonth;
                }
                mySelectedDateStr = my_month + "/" + my_day + "/" + my_year;
                mySelectedDatecheck = true;
                // Keeps the raw picker values so a later showDatePickerDialog call starts from
                // this date.
                mySelectedDate.set(year, monthOfYear, dayOfMonth);
                // Rebuilt day-first because it is parsed with "dd/MM/yyyy" on the next line.
                String convertdobFormat = my_day + "/" + my_month + "/" + my_year;
                myDateofBirthTXT.setText(BMHelper.getFormatedDate(convertdobFormat, "dd/MM/yyyy", "MMM dd yyyy"));
            }
        };

        Calendar myCalendar = Calendar.getInstance();
        int year = myCalendar.get(Calendar.YEAR);
        int month = myCalendar.get(Calendar.MONTH);
        int day = myCalendar.get(Calendar.DAY_OF_MONTH);

        // Reopens on the last picked date; otherwise the dialog starts on today.
        if (mySelectedDatecheck) {
            year = mySelectedDate.get(Calendar.YEAR);
            month = mySelectedDate.get(Calendar.MONTH);
            day = mySelectedDate.get(Calendar.DAY_OF_MONTH);
        }
        DatePickerDialog mydatePickerDialog = new DatePickerDialog(getActivity(), android.R.style.Theme_Holo_Light_Dialog_MinWidth, date, year, month, day);
        // myCalendar is moved back 18 years only after its fields were read, so today's date can
        // still seed the dialog while the latest selectable birthday is exactly 18 years ago.
        myCalendar.add(Calendar.YEAR, -18);
        mydatePickerDialog.getDatePicker().setMaxDate(myCalendar.getTimeInMillis());
        mydatePickerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mydatePickerDialog.setTitle(getResources().getString(R.string.txt_select_date));
        mydatePickerDialog.show();
    }

    /**
     * Checks the fields in order and reports only the first one that fails. The password hint is
     * shown only for password failures and hidden in every other branch. Values are trimmed first,
     * so a field with only spaces counts as empty.
     */
    private void checkValues() {
        if (getEditTextValue(myFirstnameET).length() == 0) {
            myPasswordErrorLAY.setVisibility(View.GONE);
            myFirstnameET.requestFocus();
            myFirstnameET.setError(getResources().getString(R.string.txt_error_firstname));
        } else if (getEditTextValue(myLastnameET).length() == 0) {
            myPasswordErrorLAY.setVisibility(View.GONE);
            myLastnameET.requestFocus();
            myLastnameET.setError(getResources().getString(R.string.txt_error_lastname));
        } else if (getEditTextValue(myEmailAddressET).length() == 0) {
            myPasswordErrorLAY.setVisibility(View.GONE);
            myEmailAddressET.requestFocus();
            myEmailAddressET.setError(getResources().getString(R.string.txt_error_email));
        } else if (!isValidEmail(getEditTextValue(myEmailAddressET))) {
            myPasswordErrorLAY.setVisibility(View.GONE);
            myEmailAddressET.requestFocus();
            myEmailAddressET.setError(getResources().getString(R.string.txt_error_valid_email));
        } else if (getEditTextValue(myPasswordET).length() == 0) {
            myPasswordErrorLAY.setVisibility(View.VISIBLE);
            myPasswordET.requestFocus();
        } else if (!((getEditTextValue(myPasswordET).matches(PASSWORD_PATTERN)))) {
            myPasswordErrorLAY.setVisibility(View.VISIBLE);
            myPasswordET.requestFocus();
        } else if (getEditTextValue(myMobileET).length() == 0) {
            myPasswordErrorLAY.setVisibility(View.GONE);
            myMobileET.requestFocus();
            myMobileET.setError(getResources().getString(R.string.txt_error_mobilenumber));
        } else if (getEditTextValue(myMobileET).length() < 6 || getEditTextValue(myMobileET).length() > 15) {
            myPasswordErrorLAY.setVisibility(View.GONE);
            myMobileET.requestFocus();
            myMobileET.setError(getResources().getString(R.string.txt_error_valid_mobilenumber));
        } else if (myDateofBirthTXT.getText().toString().length() == 0) {
            myPasswordErrorLAY.setVisibility(View.GONE);
            Toast.makeText(getActivity(), getResources().getString(R.string.txt_error_valid_dateofbirth), Toast.LENGTH_SHORT).show();
        }else if(getEditTextValue(myMobileET).length()<10){
            myPasswordErrorLAY.setVisibility(View.GONE);
            myMobileET.requestFocus();
            myMobileET.setError(getResources().getString(R.string.mobtendigit));
        } else {
            myPasswordErrorLAY.setVisibility(View.GONE);
            // Connectivity is checked only after all fields pass, so offline users still see field
            // errors first.
            if (myConnectionManager.isConnectingToInternet()) {
                submitValues();
            } else {
                BMHelper.showResponseErrorAlert(getActivity(), getResources().getString(R.string.nointernet_text));
            }
        }

    }

    /**
     * Posts the form fields as a map. When a common token is already stored, it sends that token
     * in an "Auth" header through submitSignUpWithAuth; otherwise it uses the plain call.
     */
    private void submitValues() {
        myProgress.showProgress(getActivity());
        Call<ResponseBody> aCall;
        APIInterface apiInterface = ApiClient.getClient().create(APIInterface.class);
        HashMap<String, String> aHeader = new HashMap<>();
        aHeader.put("Auth", mySession.getCommonToken());
        HashMap<String, String> aPost = new HashMap<>();
        aPost.put("first_name", myFirstnameET.getText().toString().trim());
        aPost.put("last_name", myLastnameET.getText().toString().trim());
        aPost.put("email", myEmailAddressET.getText().toString().trim());
        aPost.put("phone_number", myMobileET.getText().toString().trim());
        aPost.put("language", "en");
        aPost.put("password", myPasswordET.getText().toString().trim());
        // Sends the "MM/dd/yyyy" string, not the "MMM dd yyyy" display text.
        aPost.put("birthday", mySelectedDateStr);
        // The dial code comes from the country text, which is filled by GPS, the picker or the
        // "existingUser" event.
        aPost.put("dial_code", myCountryTXT.getText().toString());
        aPost.put("device_type", "android");
        aPost.put("device_token", mySession.getFCMToken());
        if(mySession.getCommonToken().length()!=0){
            System.out.println("------->>> token not null");
            System.out.println("------->>> existing user ");
            aCall = apiInterface.submitSignUpWithAuth(aHeader, aPost);
        }else {
            System.out.println("------->>> token null ");
            aCall = apiInterface.submitSignUp(aPost);
        }


        aCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (null != response) {
                        // A reply after the user has left the form opens no screen.
                        if (null != response.body() && getActivity() != null) {
                            myProgress.hideProgress();
                            String aResponse = response.body().string();
                            JSONObject aJsonObject = new JSONObject(aResponse);
                            // Status "1" means success: the returned token replaces the stored
                            // common token before the OTP screen opens.
                            if (aJsonObject.getString("status").equals("1")) {
                                JSONObject aCommonarray = aJsonObject.getJSONObject("commonArr");
                                mySession.putCommonToken(aCommonarray.getString("token"));
                                JSONObject aContentarray = aJsonObject.getJSONObject("content");
                                Intent aOTPIntent = new Intent(getActivity(), OTPVerficationActivity.class);
                                // The OTP screen gets the server's verification code along with
                                // the same phone number and dial code that were posted.
                                aOTPIntent.putExtra("VERIFICATION_CODE", aContentarray.getString("verification_code"));
                                aOTPIntent.putExtra("PHONE_NUMBER", myMobileET.getText().toString().trim());
                                aOTPIntent.putExtra("DIAL_CODE", myCountryTXT.getText().toString());
                                startActivity(aOTPIntent);

                            } else if (aJsonObject.getString("status").equals("0")) {
                                BMHelper.showErrorAlert(getActivity(), aJsonObject.getString("long_message"));
                            }
                        }
                    }
                    // Also closes the progress when the body is null or the activity is gone.
                    myProgress.hideProgress();
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure only closes the progress; the user gets no alert and can tap
                // sign up again.
                myProgress.hideProgress();
            }
        });
    }

    /**
     * Adds a SignInFragment on top of mainContainer and puts the transaction on the back stack, so
     * Back returns to this form.
     */
    private void startSecondFragment() {
        Fragment secondFragment;
        secondFragment = new SignInFragment();

        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.add(R.id.mainContainer, secondFragment, "second");
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Empty or null text is rejected before Android's EMAIL_ADDRESS pattern is applied.
     */
    public static final boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * Trims the text, so leading and trailing spaces never reach validation.
     */
    private String getEditTextValue(EditText aEditText) {
        return aEditText.getText().toString().trim();
    }
}
