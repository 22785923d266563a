/*
 * Lets a signed-in user change their password. The confirm button runs local checks on the three
 * fields, and only when they pass and a network connection is present does it post the current,
 * new and confirmation values with the stored auth token and device info. A successful reply
 * carries a replacement token, which is saved to the session before a non-cancellable success
 * alert closes the screen on confirm. Any other reply shows the server's message or a generic
 * error.
 */
package com.zendalia;

import Utils.ConnectionDetector;
import Utils.ShowProgress;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.zendalia.commonvalues.BMHelper;
import com.zendalia.preference.SharedPreference;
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

/**
 * Implements the click listener itself, so the confirm button and the back area share one onClick
 * that dispatches on view id.
 */
public class ChangePasswordActivity extends AppCompatActivity implements View.OnClickListener {

    private LinearLayout myBackLAY;
    private CustomEdittext myCurrentPasswordET,myConfirmPasswordET,myNewPasswordET;
    private CustomButton myConfirmPasswordBTN;

    private ShowProgress myProgress;
    private SharedPreference mySession;

    private ConnectionDetector myConnectionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        classAndWidgetInitialize();
    }

    /**
     * Must run after setContentView, because every findViewById here looks up views in that
     * layout. The session and connection helper created here are used later by checkValues and
     * submitPasswordValues.
     */
    private void classAndWidgetInitialize(){
        myProgress = new ShowProgress();
        mySession = new SharedPreference(this);
        myConnectionManager = new ConnectionDetector(this);
        myCurrentPasswordET = findViewById(R.id.activity_change_password_ET_oldpassword);
        myNewPasswordET= findViewById(R.id.activity_change_password_ET_newpassword);
        myConfirmPasswordET= findViewById(R.id.activity_change_password_ET_confimrpassword);
        myConfirmPasswordBTN = findViewById(R.id.activity_change_password_BTN_confirm);
        myBackLAY = findViewById(R.id.activity_change_password_LAY_back);
        myConfirmPasswordBTN.setOnClickListener(this);
        myBackLAY.setOnClickListener(this);
    }

    @Override
    public void onClick(View aView) {
        switch (aView.getId()){
            case R.id.activity_change_password_BTN_confirm:
                    checkValues();
                break;
            case R.id.activity_change_password_LAY_back:
                finish();
                break;

        }
    }

    /**
     * Trims surrounding whitespace, so a field holding only spaces counts as empty and " abc "
     * compares equal to "abc".
     */
    private String getEditTextValue(EditText aEditText){
        return aEditText.getText().toString().trim();
    }

    /**
     * Checks run in a fixed order and stop at the first failure: empty current, empty new, empty
     * confirmation, then mismatch. Each failure focuses the offending field and shows one toast.
     * For example, current "old1", new "pass " and confirm "pass" pass every check, because both
     * new values trim to "pass". Connectivity is tested last, so no request is made while the form
     * is invalid.
     */
    private void checkValues(){
        if(getEditTextValue(myCurrentPasswordET).length() ==0){
            myCurrentPasswordET.requestFocus();
            Toast.makeText(this, getResources().getString(R.string.txt_error_current_password), Toast.LENGTH_SHORT).show();
        }else if(getEditTextValue(myNewPasswordET).length() ==0){
            myNewPasswordET.requestFocus();
            Toast.makeText(this, getResources().getString(R.string.txt_error_new_password), Toast.LENGTH_SHORT).show();
        }else if(getEditTextValue(myConfirmPasswordET).length() ==0){
            myConfirmPasswordET.requestFocus();
            Toast.makeText(this, getResources().getString(R.string.txt_error_confirm_password), Toast.LENGTH_SHORT).show();
        }else if(!(getEditTextValue(myNewPasswordET).equals(getEditTextValue(myConfirmPasswordET)))){
            // On a mismatch, focus goes to the new-password field rather than the confirmation
            // field.
            myNewPasswordET.requestFocus();
            Toast.makeText(this, getResources().getString(R.string.txt_error_equal_password), Toast.LENGTH_SHORT).show();
        } else if (myConnectionManager.isConnectingToInternet()) {
            submitPasswordValues();
        } else {
            BMHelper.showResponseErrorAlert(this, getResources().getString(R.string.nointernet_text));
        }
    }

    /**
     * The alert is made non-cancellable, so back and outside taps cannot dismiss it. The only way
     * out is the confirm button, which finishes this activity.
     */
    public  void showSuccessAlertWithNavigation(Context aContext, String aMessage) {
        SweetAlertDialog successAlert = new SweetAlertDialog(aContext, SweetAlertDialog.SUCCESS_TYPE).setContentText(aMessage).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                ChangePasswordActivity.this.finish();
            }
        });
        successAlert.show();
        successAlert.setCancelable(false);
    }

    private void submitPasswordValues() {
        // The progress indicator shown here is hidden at the start of both callbacks.
        myProgress.showProgress(this);
        APIInterface apiService = ApiClient.getClient().create(APIInterface.class);
        HashMap<String, String> aTokenMap = new HashMap<>();
        aTokenMap.put("Auth", mySession.getCommonToken());
        aTokenMap.put("Device-Info", mySession.getDeviceInfo());
        HashMap<String, String> aParm = new HashMap<>();
        // These values are trimmed the same way as in checkValues, so the server receives exactly
        // the strings that were validated.
        aParm.put("current_password", myCurrentPasswordET.getText().toString().trim());
        aParm.put("new_password", myNewPasswordET.getText().toString().trim());
        aParm.put("confirm_password", myConfirmPasswordET.getText().toString().trim());
        Call<ResponseBody> call = apiService.submitChangePassword(aTokenMap, aParm);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Hidden before parsing, so a JSON or IO error caught below does not leave the
                    // indicator on screen.
                    myProgress.hideProgress();
                    if(response !=null){
                        if(response.body() !=null){
                            String aResponse = response.body().string();
                            JSONObject object = new JSONObject(aResponse);
                            // Status "1" is the only success value. Any other status, including
                            // "0", goes to the error alert with the server's long_message.
                            if(object.getString("status").equals("1")){
                                JSONObject aCommonObject = object.getJSONObject("commonArr");
                                // The token from commonArr replaces the stored one before the
                                // alert appears, so later requests send the new token.
                                mySession.putCommonToken(aCommonObject.getString("token"));
                                showSuccessAlertWithNavigation(ChangePasswordActivity.this, object.getString("long_message"));
                            }else{
                                BMHelper.showErrorAlert(ChangePasswordActivity.this,object.getString("long_message"));
                            }
                        }else{
                            BMHelper.showErrorAlert(ChangePasswordActivity.this, getResources().getString(R.string.activity_drive_begin_TXT_went_wrong));
                        }
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    BMHelper.showErrorAlert(ChangePasswordActivity.this, getResources().getString(R.string.activity_drive_begin_TXT_went_wrong));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A transport failure dismisses the indicator and leaves the form as entered, so
                // the user can press confirm again.
                myProgress.hideProgress();
            }
        });
    }
}
