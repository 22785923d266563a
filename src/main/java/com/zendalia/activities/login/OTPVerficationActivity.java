/*
 * Drives a four-field one-time-code screen: the code, phone number and dial code arrive as intent
 * extras, and a non-empty code prefills one character per field. Text watchers move focus forward
 * when a field gains text and back when it is cleared. Confirm joins the four fields and posts
 * them with type "check"; resend posts an empty code with type "get" and prefills whatever code
 * comes back. Both requests send the stored token and device info as a first map, and on status
 * "1" save the token returned under commonArr. A successful check turns the membership array into
 * MempershipPojo objects, hands them to SelectMemberActivity as JSON and finishes this screen.
 */
package com.zendalia.activities.login;

import Utils.ConnectionDetector;
import Utils.HideSoftKeyboard;
import Utils.ShowProgress;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.zendalia.R;
import com.zendalia.commonvalues.BMHelper;
import com.zendalia.pojo.MempershipPojo;
import com.zendalia.preference.SharedPreference;
import com.zendalia.reftrofit.APIInterface;
import com.zendalia.reftrofit.ApiClient;
import com.zendalia.textview.CustomButton;
import com.zendalia.textview.CustomEdittext;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OTPVerficationActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView ivBackBtn;
    private CustomEdittext myOTPET1, myOTPET2, myOTPET3, myOTPET4;
    private LinearLayout myResendLAY;
    private CustomButton myConfirmBTN;
    /**
     * The three strings default to "" so a missing extra leaves them empty, and setValues then
     * skips the prefill.
     */
    private String myVerificationCodeStr = "";
    private String myPhoneNumberStr = "";
    private String myDialCodeStr = "";
    private ConnectionDetector myConnectionManager;
    private ShowProgress myProgress;
    private SharedPreference mySession;
    /**
     * Assigned the running instance in onCreate so it can be reached statically.
     */
    public static Activity myActivity = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otpverification);
        myActivity = this;
        HideSoftKeyboard.setupUI(this.getWindow().getDecorView(), this);
        // Must run before classAndWidgetInitiliaze, whose setValues reads the values read here.
        getIntentValues();
        classAndWidgetInitiliaze();
    }

    private void getIntentValues() {
        // Each extra is read independently, so any subset may be present.
        if (getIntent() != null) {
            if (getIntent().hasExtra("VERIFICATION_CODE")) {
                myVerificationCodeStr = getIntent().getExtras().getString("VERIFICATION_CODE");
            }if (getIntent().hasExtra("PHONE_NUMBER")) {
                myPhoneNumberStr = getIntent().getExtras().getString("PHONE_NUMBER");
            }if (getIntent().hasExtra("DIAL_CODE")) {
                myDialCodeStr = getIntent().getExtras().getString("DIAL_CODE");
            }

        }
    }

    private void classAndWidgetInitiliaze() {
        myProgress = new ShowProgress();
        myConnectionManager = new ConnectionDetector(OTPVerficationActivity.this);
        mySession = new SharedPreference(OTPVerficationActivity.this);
        myOTPET1 = (CustomEdittext) findViewById(R.id.activity_otpverification_ET_otp1);
        myOTPET2 = (CustomEdittext) findViewById(R.id.activity_otpverification_ET_otp2);
        myOTPET3 = (CustomEdittext) findViewById(R.id.activity_otpverification_ET_otp3);
        myOTPET4 = (CustomEdittext) findViewById(R.id.activity_otpverification_ET_otp4);
        myConfirmBTN = (CustomButton) findViewById(R.id.activity_otpverification_BTN_confirm);
        myResendLAY = (LinearLayout) findViewById(R.id.activity_otpverification_LAY_resend);
        ivBackBtn = (ImageView) findViewById(R.id.activity_otpverification_IMG_back);

        textchangedListener();
        clickListener();
        // Runs after the watchers are attached, so each setText also fires their focus moves; the
        // explicit focus on the fourth field then settles the cursor there.
        setValues();
    }

    private void setValues() {
        // Reads exactly the first four characters, e.g. "5821" puts 5, 8, 2 and 1 into the four
        // fields.
        if (!myVerificationCodeStr.equalsIgnoreCase("")) {
            myOTPET1.setText("" + myVerificationCodeStr.charAt(0));
            myOTPET2.setText("" + myVerificationCodeStr.charAt(1));
            myOTPET3.setText("" + myVerificationCodeStr.charAt(2));
            myOTPET4.setText("" + myVerificationCodeStr.charAt(3));
            myOTPET4.requestFocus();
            // Puts the cursor after the fourth field's text so editing starts at its end.
            myOTPET4.setSelection(myOTPET4.getText().length());
        }
    }

    private void clickListener() {
        myConfirmBTN.setOnClickListener(this);
        myResendLAY.setOnClickListener(this);
        ivBackBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_otpverification_BTN_confirm:
                // Joins fields in order and empty fields add nothing, so fields "5", "", "2", "1"
                // give "521", which is sent as is.
                String verificationStr = myOTPET1.getText().toString() + myOTPET2.getText().toString() + myOTPET3.getText().toString() + myOTPET4.getText().toString();
                if (!myConnectionManager.isConnectingToInternet()) {
                    BMHelper.showResponseErrorAlert(OTPVerficationActivity.this, getResources().getString(R.string.nointernet_text));
                } else {
                    checkConnectionvalues(verificationStr);
                }
                break;

            case R.id.activity_otpverification_LAY_resend:
                if (!myConnectionManager.isConnectingToInternet()) {
                    BMHelper.showResponseErrorAlert(OTPVerficationActivity.this, getResources().getString(R.string.nointernet_text));
                } else {
                    submitResendValues();
                }
                break;

            case R.id.activity_otpverification_IMG_back:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Uses the same endpoint as confirm; the request differs by type "get" and an empty
     * verification_code.
     */
    private void submitResendValues() {
        myProgress.showProgress(OTPVerficationActivity.this);
        APIInterface apiService = ApiClient.getClient().create(APIInterface.class);
        HashMap<String, String> commonMap = new HashMap<>();
        // Sends whatever token was last saved in the session, which each status-"1" response
        // replaces.
        commonMap.put("Auth", mySession.getCommonToken());
        commonMap.put("Device-Info", mySession.getDeviceInfo());
        HashMap<String, String> map = new HashMap<>();
        map.put("phone_number", myPhoneNumberStr);
        map.put("verification_code", "");
        map.put("type", "get");
        map.put("dial_code", myDialCodeStr);
        Call<ResponseBody> call = apiService.submitVerificationCode(commonMap, map);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    myProgress.hideProgress();
                    if (response != null && response.body() != null) {
                        String aResponse = response.body().string();
                        JSONObject jsonObject = new JSONObject(aResponse);
                        if (jsonObject.getString("status").equals("1")) {
                            JSONObject commonArr = jsonObject.getJSONObject("commonArr");
                            // Saving the returned token here means the next confirm or resend
                            // sends this newer token.
                            mySession.putCommonToken(commonArr.getString("token"));
                            JSONObject contentArr = jsonObject.getJSONObject("content");
                            // Only a non-empty returned code replaces the stored code and the
                            // field contents.
                            if (!contentArr.getString("verification_code").equalsIgnoreCase("")) {
                                myVerificationCodeStr = contentArr.getString("verification_code");
                                myOTPET1.setText("" + myVerificationCodeStr.charAt(0));
                                myOTPET2.setText("" + myVerificationCodeStr.charAt(1));
                                myOTPET3.setText("" + myVerificationCodeStr.charAt(2));
                                myOTPET4.setText("" + myVerificationCodeStr.charAt(3));
                                myOTPET4.requestFocus();
                                myOTPET4.setSelection(myOTPET4.getText().length());
                            }
                        }
                    }
                } catch (JSONException | IOException e) {
                    // Parse and read errors are only logged; unlike a failed check, no alert is
                    // shown.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A transport failure only hides the progress indicator, with no message to the
                // user.
                myProgress.hideProgress();
            }
        });
    }

    /**
     * Sends the entered code with type "check"; on success the screen is replaced by the
     * membership selection.
     */
    private void checkConnectionvalues(String verificationStr) {
        myProgress.showProgress(OTPVerficationActivity.this);
        APIInterface apiService = ApiClient.getClient().create(APIInterface.class);
        HashMap<String, String> commonMap = new HashMap<>();
        commonMap.put("Auth", mySession.getCommonToken());
        commonMap.put("Device-Info", mySession.getDeviceInfo());
        HashMap<String, String> map = new HashMap<>();
        map.put("phone_number", myPhoneNumberStr);
        map.put("verification_code", verificationStr);
        map.put("type", "check");
        map.put("dial_code", myDialCodeStr);
        Call<ResponseBody> call = apiService.submitVerificationCode(commonMap, map);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    myProgress.hideProgress();
                    if (response != null && response.body() != null) {
                        String aResponse = response.body().string();
                        JSONObject jsonObject = new JSONObject(aResponse);
                        // Any status other than "1", not just "0", shows the server's long_message
                        // as an error.
                        if (jsonObject.getString("status").equals("1")) {
                            JSONObject commonArr = jsonObject.getJSONObject("commonArr");
                            mySession.putCommonToken(commonArr.getString("token"));
                            ArrayList<MempershipPojo> memberList = new ArrayList<MempershipPojo>();
                            JSONObject contentArr = jsonObject.getJSONObject("content");
                            JSONArray membershipArr = contentArr.getJSONArray("membership");
                            // With an empty membership array the screen stays open and nothing
                            // further is shown.
                            if (membershipArr.length() > 0) {
                                for (int k = 0; k < membershipArr.length(); k++) {
                                    // Fresh lists per plan so no plan shares another's content,
                                    // terms or important lines.
                                    ArrayList<String> messageArrList = new ArrayList<String>();
                                    ArrayList<String> termsArrList = new ArrayList<String>();
                                    ArrayList<String> importantArrList = new ArrayList<String>();
                                    JSONObject membershipObj = membershipArr.getJSONObject(k);
                                    MempershipPojo mempershipPojo = new MempershipPojo();
                                    JSONArray messageArr = membershipObj.getJSONArray("content");
                                    for (int i = 0; i < messageArr.length(); i++) {
                                        // Each entry gets a trailing newline, so ["A","B"] becomes
                                        // ["A\n","B\n"].
                                        messageArrList.add(messageArr.getString(i) + "\n");
                                    }
                                    JSONArray termsArr = membershipObj.getJSONArray("terms");
                                    for (int j = 0; j < termsArr.length(); j++) {
                                        termsArrList.add(termsArr.getString(j) + "\n");
                                    }
                                    // "important" is optional, and blank entries in it are
                                    // dropped, whereas every content and terms entry is kept.
                                    if (membershipObj.has("important")) {
                                        JSONArray importantArr = membershipObj.getJSONArray("important");
                                        if (importantArr.length() > 0) {
                                            for (int d = 0; d < importantArr.length(); d++) {
                                                if (!importantArr.getString(d).equalsIgnoreCase("")) {
                                                    importantArrList.add(importantArr.getString(d) + "\n");
                                                }
                                            }
                                        }
                                    }
                                    // getString throws JSONException if any of these keys is
                                    // missing, which aborts the whole parse and is only logged.
                                    mempershipPojo.setName(membershipObj.getString("name"));
                                    mempershipPojo.setMembershipid(membershipObj.getString("membership_id"));
                                    mempershipPojo.setMonthly_fee(membershipObj.getString("monthly_fee"));
                                    mempershipPojo.setAnnual_fee(membershipObj.getString("annual_fee"));
                                    mempershipPojo.setTotalvalidity(membershipObj.getString("total_validity"));
                                    mempershipPojo.setProofQualification(membershipObj.getString("proof_of_qualification"));
                                    mempershipPojo.setContent(messageArrList);
                                    // Every plan starts unselected.
                                    mempershipPojo.setSelected(false);
                                    mempershipPojo.setTerms(termsArrList);
                                    mempershipPojo.setImportants(importantArrList);
                                    memberList.add(mempershipPojo);
                                }
                                if (memberList.size() > 0) {
                                    Intent selectMemberIntent = new Intent(OTPVerficationActivity.this, SelectMemberActivity.class);
                                    // The list travels as one Gson JSON string under MEMBER_LIST,
                                    // so the receiver must decode the same MempershipPojo shape.
                                    selectMemberIntent.putExtra("MEMBER_LIST", new Gson().toJson(memberList));
                                    startActivity(selectMemberIntent);
                                    // Finishing removes this screen, so back from the selection
                                    // screen does not return here.
                                    finish();
                                }
                            }
                        } else {
                            BMHelper.showErrorAlert(OTPVerficationActivity.this, jsonObject.getString("long_message"));
                        }
                    }
                } catch (JSONException | IOException e) {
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
     * Links the four fields into a chain: text in a field moves focus forward, and an emptied
     * field moves focus back with the cursor at the previous field's end.
     */
    private void textchangedListener() {
        myOTPET1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The first field has no backward move since nothing precedes it.
                if (s.length() > 0) {
                    myOTPET2.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        myOTPET2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text advances; an emptied field returns to the previous one.
                if (s.length() > 0) {
                    myOTPET3.requestFocus();
                } else {
                    myOTPET1.requestFocus();
                    myOTPET1.setSelection(myOTPET1.getText().length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        myOTPET3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Logs each change to the third field's text at error level under the tag "value".
                Log.e("value", s.toString());
                if (s.length() > 0) {
                    myOTPET4.requestFocus();
                } else {
                    myOTPET2.requestFocus();
                    myOTPET2.setSelection(myOTPET2.getText().length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        myOTPET4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The last field only moves backward, since no field follows it.
                if (s.length() <= 0) {
                    myOTPET3.requestFocus();
                    myOTPET3.setSelection(myOTPET3.getText().length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


}
