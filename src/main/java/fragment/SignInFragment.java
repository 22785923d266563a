/*
 * Signs a user in from an email-and-password form, but only once location permission is granted,
 * the device is online and the device location settings pass a Google Play services check. A tap
 * on the sign-in button checks permissions, then runs the settings check in enableGpsService. On
 * success, either directly or after the resolution dialog returns RESULT_OK to onActivityResult,
 * it moves to checkValues and then submitSignInValues. The login reply stores a token in
 * SharedPreference and, from the profile status and step, either opens the main drawer screen or
 * resumes an unfinished sign-up at the matching screen. The GoogleApiClient built in onCreateView
 * serves the settings check and is disconnected in onDestroyView.
 */
package fragment;

import Utils.ConnectionDetector;
import Utils.ShowProgress;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.zendalia.NavigationDrawerActivity;
import com.zendalia.R;
import com.zendalia.activities.login.AddPaymentActivity;
import com.zendalia.activities.login.CommunityDocumentActivity;
import com.zendalia.activities.login.FinalWelcomeActivity;
import com.zendalia.activities.login.ForgotPasswordActivity;
import com.zendalia.activities.login.SelectMemberActivity;
import com.zendalia.activities.login.StandardDocumentUploadActivity;
import com.zendalia.commonvalues.BMHelper;
import com.zendalia.pojo.MempershipPojo;
import com.zendalia.pojo.SignupUserDetails;
import com.zendalia.preference.SharedPreference;
import com.zendalia.reftrofit.APIInterface;
import com.zendalia.reftrofit.ApiClient;
import com.zendalia.textview.CustomButton;
import com.zendalia.textview.CustomEdittext;
import com.zendalia.textview.CustomTextView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own click listener for the sign-in button and the forgot-password text, and as the
 * connection callback target of the GoogleApiClient it builds.
 */
public class SignInFragment extends Fragment implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private View myView;
    private SharedPreference mySession;
    private ShowProgress myProgress;
    private CustomEdittext myEmailAddressET, myPasswordET;
    private CustomButton mySignBTN;
    private CheckBox myShowPasswordCHKBOX;
    private CustomTextView myForgotPasswordTXT, myClickableTXT;
    private ConnectionDetector myConnectionManager;
    /**
     * Rebuilt on every settings check in enableGpsService; the settings request is built from it.
     */
    LocationRequest myLocationRequest;
    private GoogleApiClient myGoogleApiClient;
    /**
     * Request code handed to startResolutionForResult and matched again in onActivityResult to
     * resume the sign-in flow.
     */
    static final int REQUEST_LOCATION = 199;
    private CustomTextView termsofservice, privacypolicy;


    /**
     * Holds the latest pending settings check so its callback can be attached right after the call
     * is made.
     */
    PendingResult<LocationSettingsResult> myResult;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myView = inflater.inflate(R.layout.fragemnt_signin, container, false);
        if (getContext() != null) {
            // The client is only built when a context is available, and enableGpsService passes
            // this same field to the settings API. connect() is asynchronous, so the client may
            // still be connecting when the first settings check runs.
            myGoogleApiClient = new GoogleApiClient.Builder(getContext()).addApi(LocationServices.API)
                    .addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
            myGoogleApiClient.connect();
        }

        classAndWidgetInitialize(myView);

        return myView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The client connected in onCreateView is let go with the view.
        if (myGoogleApiClient != null) {
            myGoogleApiClient.disconnect();
        }
    }

    /**
     * Must run after the layout is inflated, because every widget lookup below reads from the view
     * passed in. It also creates the progress helper, connection checker and preference store that
     * later methods use without null checks.
     */
    private void classAndWidgetInitialize(View myView) {
        myProgress = new ShowProgress();
        myConnectionManager = new ConnectionDetector(getActivity());
        mySession = new SharedPreference(getActivity());
        termsofservice = (CustomTextView) myView.findViewById(R.id.termsofservice);
        privacypolicy = (CustomTextView) myView.findViewById(R.id.privacypolicy);
        myEmailAddressET = (CustomEdittext) myView.findViewById(R.id.fragment_signin_ET_emailaddress);
        myPasswordET = (CustomEdittext) myView.findViewById(R.id.fragment_signin_ET_password);
        mySignBTN = (CustomButton) myView.findViewById(R.id.fragment_signin_BTN_signin);
        myClickableTXT = (CustomTextView) myView.findViewById(R.id.fragment_sign_TXT_clickable);
        myShowPasswordCHKBOX = (CheckBox) myView.findViewById(R.id.fragment_signin_CHBOX_show_password);
        myForgotPasswordTXT = (CustomTextView) myView.findViewById(R.id.fragment_sign_TXT_forgot_password);
        clickListener();
        myClickableTXT.setText(getString(R.string.txt_continue1));
        termsofservice.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The URL comes from the preferences, so it must have been stored earlier for the
                // browser to get a usable address.
                String url = mySession.gettermsandcondition();
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Pinning the package makes startActivity fail with ActivityNotFoundException when
                // that browser is missing. The catch clears the pin so any app that handles
                // ACTION_VIEW can open the link.
                i.setPackage("com.android.chrome");
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    // Chrome is not installed

                    i.setPackage(null);
                    startActivity(i);
                }
            }
        });

        privacypolicy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same pattern as the terms link, using the privacy URL kept in the preferences.
                String url = mySession.gettprivacy();
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.setPackage("com.android.chrome");
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    // Chrome is not installed

                    i.setPackage(null);
                    startActivity(i);
                }
            }
        });


    }

    private void setLinkValues() {
        // The two link spans below are placed at fixed character ranges, 38 to 56 and 84 to 98, so
        // the string resource must be at least 98 characters long or setSpan throws.
        SpannableString ss = new SpannableString(getResources().getString(R.string.txt_hint_clickable));
        ClickableSpan termsLink = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Toast.makeText(getActivity(), "click", Toast.LENGTH_SHORT).show();
            }
        };
        ClickableSpan privacyLink = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Toast.makeText(getActivity(), "click1", Toast.LENGTH_SHORT).show();
            }
        };
        ss.setSpan(termsLink, 38, 56, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(privacyLink, 84, 98, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        myClickableTXT.setMovementMethod(LinkMovementMethod.getInstance());
        Spannable word = new SpannableString("Don`t have account yet? ");
        // The colour runs from 0 to the end of the phrase, so the whole "Don`t have account yet? "
        // part is drawn in the text colour resource.
        word.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_color)), 0, word.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        myClickableTXT.setText(word);


        Spannable wordTwo = new SpannableString("Sign up here and join our exciting team.");
        // The span covers the whole second phrase and draws it white with no underline.
        // LinkMovementMethod, set above, is what lets the text view pass taps on to this span.
        wordTwo.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                widget.invalidate();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.WHITE);
                ds.setUnderlineText(false);
            }
        }, 0, wordTwo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // append keeps the coloured first phrase set just before and adds this clickable phrase
        // after it.
        myClickableTXT.append(wordTwo);
    }

    private void clickListener() {
        mySignBTN.setOnClickListener(this);
        myForgotPasswordTXT.setOnClickListener(this);
        // The input type is switched each time the checkbox changes, so the password's visibility
        // follows the checked state. The current text is left in place.
        myShowPasswordCHKBOX.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    myPasswordET.setInputType(128);
                } else {
                    myPasswordET.setInputType(129);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_signin_BTN_signin:
                // Both fine and coarse location must already be granted. Otherwise the runtime
                // request is made, and its answer comes back through onRequestPermissionsResult.
                if (checkAccessFineLocationPermission() && checkAccessCoarseLocationPermission()) {
                    // Without a connection the click stops here, and no settings check or form
                    // validation runs.
                    if (myConnectionManager.isConnectingToInternet()) {
                        enableGpsService();
                    }
                } else {
                    requestPermission();
                }
                break;

            case R.id.fragment_sign_TXT_forgot_password:
                startActivity(new Intent(getActivity(), ForgotPasswordActivity.class));
                break;
        }
    }

    /**
     * Request code shared by requestPermission and onRequestPermissionsResult to recognise the
     * location permission answer.
     */
    final int PERMISSION_REQUEST_CODE = 111;

    private boolean checkAccessFineLocationPermission() {
        // getContext() is used directly, so these checks assume the fragment is attached, as it is
        // while its buttons can be clicked.
        return ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean checkAccessCoarseLocationPermission() {
        return ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission() {
        // Both permissions are asked for in one request. onRequestPermissionsResult looks only at
        // the first result, which is for the fine location permission.
        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_REQUEST_CODE);
    }

    private void enableGpsService() {
        // The request asks for high accuracy, with a normal interval of 30 000 ms and a fastest
        // interval of 5 000 ms. Here it is used only to describe the needed settings to the check;
        // no location updates are requested from it.
        myLocationRequest = LocationRequest.create();
        myLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        myLocationRequest.setInterval(30 * 1000); //half minutes
        myLocationRequest.setFastestInterval(5 * 1000); //5 second
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(myLocationRequest);
        // Marks location as needed for the app to continue, which the settings API uses when it
        // builds the resolution dialog.
        builder.setAlwaysShow(true);

        // Uses the client connected in onCreateView. The result comes back asynchronously through
        // the callback attached next.
        myResult = LocationServices.SettingsApi.checkLocationSettings(myGoogleApiClient, builder.build());

        myResult.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();

                // Only SUCCESS and RESOLUTION_REQUIRED are acted on; any other status code ends
                // the flow with nothing shown.
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        checkValues();
                        // All location settings are satisfied. The client can initialize location requests here.
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            // Show the dialog by calling startResolutionForResult(), and check the result
                            // in onActivityResult().
                            status.startResolutionForResult(getActivity(), REQUEST_LOCATION);
                        } catch (IntentSender.SendIntentException e) {
                        }
                        break;
                }
            }
        });
    }

    /**
     * The fragment registers for these callbacks but does no work in them. The settings check is
     * started from the sign-in click, not from the connection event.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }


    /**
     * Trimming means input made only of spaces counts as empty in checkValues.
     */
    private String getEditTextValue(EditText editText) {
        return editText.getText().toString().trim();
    }

    public final static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Fields are checked in a fixed order: email present, email well formed, password present.
     * Only the first failure gets focus and an error, so a blank email with a blank password shows
     * just the email error.
     */
    private void checkValues() {
        if (getEditTextValue(myEmailAddressET).length() == 0) {
            myEmailAddressET.requestFocus();
            myEmailAddressET.setError(getResources().getString(R.string.txt_error_email));
        } else if (!isValidEmail(getEditTextValue(myEmailAddressET))) {
            myEmailAddressET.requestFocus();
            myEmailAddressET.setError(getResources().getString(R.string.txt_error_valid_email));
        } else if (getEditTextValue(myPasswordET).length() == 0) {
            myPasswordET.requestFocus();
            myPasswordET.setError(getResources().getString(R.string.txt_error_valid_password));
        } else {
            // Connectivity is checked again here, because this method is also reached from
            // onActivityResult after the dialog, some time after the first check in onClick.
            if (myConnectionManager.isConnectingToInternet()) {
                submitSignInValues();
            } else {
                BMHelper.showResponseErrorAlert(getActivity(), getResources().getString(R.string.nointernet_text));
            }
        }
    }

    private void submitSignInValues() {
        // The progress is shown before the call and hidden at the start of both onResponse and
        // onFailure, so it closes whatever the outcome.
        myProgress.showProgress(getActivity());
        APIInterface api = ApiClient.getClient().create(APIInterface.class);

        HashMap<String, String> headerParams = new HashMap<>();
        // The device info header and the FCM token both come from values saved in SharedPreference
        // earlier.
        headerParams.put("Device-Info", mySession.getDeviceInfo());

        HashMap<String, String> params = new HashMap<>();
        params.put("email", myEmailAddressET.getText().toString().trim());
        // The password is trimmed before sending, in the same way as in checkValues, so leading
        // and trailing spaces are never sent.
        params.put("password", myPasswordET.getText().toString().trim());
        params.put("device_type", "android");
        params.put("device_token", mySession.getFCMToken());

        Call<ResponseBody> callApi = api.submitLogin(headerParams, params);
        callApi.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                try {
                    if (myProgress.isProgressShowing())
                        myProgress.hideProgress();
                    if (response != null) {
                        // Retrofit gives a null body for non-2xx replies, so those responses only
                        // hide the progress. string() reads the body stream, which can be consumed
                        // only once.
                        if (response.body() != null) {
                            String aResponse = response.body().string();

                            JSONObject aResponseJsonObject = new JSONObject(aResponse);
                            // Status is compared as the string "1" or "0". Any other value, or a
                            // non-string status, falls through with nothing shown.
                            if (aResponseJsonObject.getString("status").equals("1")) {

                                JSONObject jsonObjectCommonArr = aResponseJsonObject.getJSONObject("commonArr");
                                String token = jsonObjectCommonArr.getString("token");
                                // The common token is saved before the profile is read, so it
                                // stays stored even if a later getString throws on a missing key
                                // and the rest of this handler is skipped.
                                mySession.putCommonToken(token);

                                JSONObject content = aResponseJsonObject.getJSONObject("content");
                                JSONObject jsonObjectProfile = content.getJSONObject("profile");

                                // A "Completed" profile, in any letter case, marks the session as
                                // logged in. CLEAR_TASK together with NEW_TASK then empties the
                                // back stack, so Back cannot return to this sign-in screen.
                                if (jsonObjectProfile.getString("status").equalsIgnoreCase("Completed")) {
                                    mySession.putLoginStatus(true);
                                    Intent mainIntent = new Intent(getActivity(), NavigationDrawerActivity.class);
                                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(mainIntent);

                                } else {
                                    // Unfinished profiles are routed by the string in "step": "1"
                                    // through "5" each resume sign-up at their own screen, and any
                                    // other value is treated as logged in, as at the end of this
                                    // chain.
                                    if (jsonObjectProfile.getString("step").equalsIgnoreCase("1")) {

                                        ArrayList<SignupUserDetails> aSignupUserList = new ArrayList<>();
                                        // Step 1 does nothing unless detailsArr exists. It stores
                                        // a one-element user list, sets the from-sign-up flag, and
                                        // then posts two EventBus string events in this order for
                                        // whichever subscribers handle them.
                                        if (jsonObjectProfile.has("detailsArr")) {
                                            JSONObject jsonObjectDetailArr = jsonObjectProfile.getJSONObject("detailsArr");
                                            mySession.putCommonToken(aResponseJsonObject.getJSONObject("commonArr").getString("token"));

                                            SignupUserDetails mySignupUserpojo = new SignupUserDetails();
                                            mySignupUserpojo.setFirstName(jsonObjectDetailArr.getString("first_name"));
                                            mySignupUserpojo.setLastName(jsonObjectDetailArr.getString("last_name"));
                                            mySignupUserpojo.setEmail(jsonObjectDetailArr.getString("email"));
                                            mySignupUserpojo.setCountryCode(jsonObjectDetailArr.getString("dial_code"));
                                            mySignupUserpojo.setMobile(jsonObjectDetailArr.getString("phone_number"));
                                            mySignupUserpojo.setBirthDay(jsonObjectDetailArr.getString("birthday"));
                                            aSignupUserList.add(mySignupUserpojo);

                                            mySession.putSignupUserPojo(aSignupUserList);
                                            mySession.putFromSignUp(true);
                                            EventBus.getDefault().post("changeToSignUpFragment");
                                            EventBus.getDefault().post("existingUser");
                                        }

                                    } else if (jsonObjectProfile.getString("step").equalsIgnoreCase("2")) {

                                        ArrayList<MempershipPojo> aMembershipList = new ArrayList<>();
                                        // getJSONArray throws if membershipArr is missing, which
                                        // ends in the catch below with no screen opened.
                                        JSONArray jsonArrayMembership = jsonObjectProfile.getJSONArray("membershipArr");
                                        if (jsonArrayMembership.length() > 0) {
                                            for (int position = 0; position < jsonArrayMembership.length(); position++) {
                                                ArrayList<String> aContent = new ArrayList<String>();
                                                ArrayList<String> aTermsInfo = new ArrayList<String>();
                                                JSONObject jsonObjectArr = jsonArrayMembership.getJSONObject(position);
                                                MempershipPojo aMempershipedetails = new MempershipPojo();

                                                JSONArray contentArray = jsonObjectArr.getJSONArray("content");
                                                for (int contentCount = 0; contentCount < contentArray.length(); contentCount++) {
                                                    // Each line gets a trailing newline, so content
                                                    // ["A","B"] becomes ["A\n","B\n"]. Terms are built
                                                    // the same way below.
                                                    aContent.add(contentArray.getString(contentCount) + "\n");
                                                }

                                                JSONArray termsarray = jsonObjectArr.getJSONArray("terms");
                                                for (int termsInfoCount = 0; termsInfoCount < termsarray.length(); termsInfoCount++) {
                                                    aTermsInfo.add(termsarray.getString(termsInfoCount) + "\n");
                                                }
                                                aMempershipedetails.setName(jsonObjectArr.getString("name"));
                                                aMempershipedetails.setMembershipid(jsonObjectArr.getString("membership_id"));
                                                aMempershipedetails.setMonthly_fee(jsonObjectArr.getString("monthly_fee"));
                                                aMempershipedetails.setAnnual_fee(jsonObjectArr.getString("annual_fee"));
                                                aMempershipedetails.setTotalvalidity(jsonObjectArr.getString("total_validity"));
                                                aMempershipedetails.setProofQualification(jsonObjectArr.getString("proof_of_qualification"));
                                                aMempershipedetails.setContent(aContent);
                                                // Every plan starts unselected; the selection is
                                                // left to the screen that receives the list.
                                                aMempershipedetails.setSelected(false);
                                                aMempershipedetails.setTerms(aTermsInfo);
                                                aMembershipList.add(aMempershipedetails);
                                            }


                                            if (aMembershipList.size() > 0) {
                                                Intent intent = new Intent(getActivity(), SelectMemberActivity.class);
                                                Gson gson = new Gson();
                                                // The list is passed as a Gson JSON string under
                                                // MEMBER_LIST, so the receiving screen has to parse
                                                // it back into the same pojo type.
                                                String membershipList = gson.toJson(aMembershipList);
                                                intent.putExtra("MEMBER_LIST", membershipList);
                                                startActivity(intent);
                                            }
                                        }

                                    } else if (jsonObjectProfile.getString("step").equalsIgnoreCase("3")) {
                                        // The chosen plan is found by comparing membership_id with
                                        // profile.membership, ignoring case. For example,
                                        // membership "7" matching an entry named "Standard" opens
                                        // StandardDocumentUploadActivity, and any other name opens
                                        // CommunityDocumentActivity.
                                        String membershipId = jsonObjectProfile.getString("membership");
                                        JSONArray jsonArrayMembership = jsonObjectProfile.getJSONArray("membershipArr");
                                        if (jsonArrayMembership.length() > 0) {
                                            for (int position = 0; position < jsonArrayMembership.length(); position++) {
                                                JSONObject jsonObjectArr = jsonArrayMembership.getJSONObject(position);
                                                // Every entry whose id matches opens a screen, and
                                                // no screen opens when none match.
                                                if (jsonObjectArr.getString("membership_id").equalsIgnoreCase(membershipId)) {
                                                    if (jsonObjectArr.getString("name").equalsIgnoreCase("standard")) {
                                                        Intent intent = new Intent(getActivity(), StandardDocumentUploadActivity.class);
                                                        startActivity(intent);
                                                    } else {
                                                        Intent intent = new Intent(getActivity(), CommunityDocumentActivity.class);
                                                        startActivity(intent);
                                                    }
                                                }
                                            }
                                        }
                                    } else if (jsonObjectProfile.getString("step").equalsIgnoreCase("4")) {
                                        Intent intent = new Intent(getActivity(), AddPaymentActivity.class);
                                        startActivity(intent);
                                    } else if (jsonObjectProfile.getString("step").equalsIgnoreCase("5")) {
                                        Intent intent = new Intent(getActivity(), FinalWelcomeActivity.class);
                                        startActivity(intent);
                                    } else {
                                        mySession.putLoginStatus(true);
                                        Intent mainIntent = new Intent(getActivity(), NavigationDrawerActivity.class);
                                        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(mainIntent);
                                    }
                                }
                            } else if (aResponseJsonObject.getString("status").equals("0")) {
                                // A failed login shows the server's long_message in an error
                                // dialog.
                                BMHelper.showErrorAlert(getActivity(), aResponseJsonObject.getString("long_message"));
                            }
                        }
                    }
                } catch (JSONException | IOException e) {
                    // A missing key, a wrong type or a body read error lands here and is only
                    // printed. The progress has already been hidden, so the user is left on the
                    // form with no message.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network or conversion failures only close the progress; nothing is shown to the
                // user.
                if (myProgress.isProgressShowing())
                    myProgress.hideProgress();
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // REQUEST_LOCATION is the code passed to startResolutionForResult. Only
        // RESULT_OK continues to form validation, so cancelling the location dialog leaves the
        // sign-in unsent.
        if (requestCode == REQUEST_LOCATION) {
            if (resultCode == Activity.RESULT_OK) {
                checkValues();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty result array, which the platform gives when the request is interrupted, is
        // ignored. Only the first entry, fine location, decides whether the settings check starts.
        // Connectivity is not checked on this path until checkValues runs.
        if (requestCode == PERMISSION_REQUEST_CODE && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                enableGpsService();
        }
    }
}
