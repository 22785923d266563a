/*
 * Handles a forgot-password screen: tapping the reset button runs checkValues, which checks that
 * the trimmed email is non-empty, matches Android's email pattern, and that a connection is
 * reported, stopping at the first failure with a field error or an alert. Only when every check
 * passes does submitForgotPassword send the email asynchronously through Retrofit, with a progress
 * indicator shown until a callback runs. A status of "1" shows a success dialog whose confirm
 * button closes the screen, a status of "0" shows the server's long_message as an error, and
 * unreadable or unparsable bodies show a generic error.
 */
package com.zendalia.activities.login;

import Utils.ConnectionDetector;
import Utils.HideSoftKeyboard;
import Utils.ShowProgress;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.zendalia.R;
import com.zendalia.commonvalues.BMHelper;
import com.zendalia.reftrofit.APIInterface;
import com.zendalia.reftrofit.ApiClient;
import com.zendalia.textview.CustomButton;
import com.zendalia.textview.CustomEdittext;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgotPasswordActivity extends AppCompatActivity implements View.OnClickListener {
    private ConnectionDetector myConnectionManager;
    private CustomButton myResetBTN;
    private CustomEdittext myEmailAddressET;
    private ShowProgress myProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgotpassword);
        // Passes the window's root decor view so the helper is given the whole layout rather than
        // a single widget.
        HideSoftKeyboard.setupUI(this.getWindow().getDecorView(), this);
        initializeHeaderView();
        // Must run in onCreate because onClick and checkValues use the fields it assigns.
        classAndWidgetInitiliaze();
    }


    private void classAndWidgetInitiliaze(){
        myProgress = new ShowProgress();
        myConnectionManager = new ConnectionDetector(ForgotPasswordActivity.this);
        myResetBTN = (CustomButton) findViewById(R.id.dactivity_forgotpassword_BTN_reset);
        myEmailAddressET = (CustomEdittext) findViewById(R.id.activity_forgotpassword_TXT_emailaddress);
        // Registered only after the button is bound, since myResetBTN is null until findViewById
        // runs.
        clickListener();
    }


    private void clickListener(){
        myResetBTN.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.dactivity_forgotpassword_BTN_reset :
                checkValues();
                break;
        }

    }



    private void checkValues(){
        if (getEditTextValue(myEmailAddressET).length() == 0) {
            myEmailAddressET.requestFocus();
            myEmailAddressET.setError(getResources().getString(R.string.txt_error_email));
        } else if (!isValidEmail(getEditTextValue(myEmailAddressET))) {
            myEmailAddressET.requestFocus();
            myEmailAddressET.setError(getResources().getString(R.string.txt_error_valid_email));
        } else if (!myConnectionManager.isConnectingToInternet()) {
            BMHelper.showResponseErrorAlert(ForgotPasswordActivity.this, getResources().getString(R.string.nointernet_text));
        }else{
            submitForgotPassword();
        }
    }

    /**
     * Trimming means input of only spaces counts as empty.
     */
    private String getEditTextValue(EditText editText) {
        return editText.getText().toString().trim();
    }

    private void initializeHeaderView(){
    }

    /**
     * A null or empty target returns false before the matcher runs, because of short-circuit
     * evaluation.
     */
    public final static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    private void submitForgotPassword(){
        // The progress indicator is shown before the call, and every callback path hides it.
        myProgress.showProgress(ForgotPasswordActivity.this);
        APIInterface apiService = ApiClient.getClient().create(APIInterface.class);
        HashMap<String, String>map = new HashMap<>();
        map.put("email",myEmailAddressET.getText().toString().trim());
        Call<ResponseBody> call =  apiService.submitForgotPassword(map);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Hidden before parsing, so a parse failure below still leaves the indicator
                    // dismissed.
                    myProgress.hideProgress();
                    // Retrofit leaves body() null for a non-2xx response, so no dialog appears in
                    // that case.
                    if (response != null && response.body()!=null) {
                        String aResponse = response.body().string();
                        JSONObject jsonObject = new JSONObject(aResponse);
                        // getString throws JSONException if "status" is absent, which falls to the
                        // generic error alert below.
                        if (jsonObject.getString("status").equals("1")) {
                            SweetAlertDialog dialog =new SweetAlertDialog(ForgotPasswordActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                                    .setContentText(jsonObject.getString("long_message"))
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            finish();
                                        }
                                    });
                            dialog.show();
                            // With cancel disabled, the dialog can be left only through confirm,
                            // which finishes the activity.
                            dialog.setCancelable(false);
                        }
                        else if (jsonObject.getString("status").equals("0")) {
                            BMHelper.showErrorAlert(ForgotPasswordActivity.this, jsonObject.getString("long_message"));
                        }
                    }
                }catch (JSONException | IOException e){
                    e.printStackTrace();
                    BMHelper.showErrorAlert(ForgotPasswordActivity.this, getResources().getString(R.string.activity_drive_begin_TXT_went_wrong));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                myProgress.hideProgress();
                // Any transport failure is reported with the no-internet message.
                BMHelper.showResponseErrorAlert(ForgotPasswordActivity.this, getResources().getString(R.string.nointernet_text));
            }
        });
    }

}
