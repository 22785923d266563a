/*
 * Records which contact channels the user opts into and sends them to the server as the step after
 * the payment form. Each of three checkboxes keeps a "0" or "1" string in a field, updated by its
 * own change listener. The finish button runs a connection check and then submitSelectionValues,
 * which sends those strings. On a success status the reply's token replaces the stored one, the
 * login status is set to true, and FinalReviewActivity opens.
 */
package com.zendalia.activities.login;

import Utils.ConnectionDetector;
import Utils.HideSoftKeyboard;
import Utils.ShowProgress;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.zendalia.R;
import com.zendalia.commonvalues.BMHelper;
import com.zendalia.preference.SharedPreference;
import com.zendalia.reftrofit.APIInterface;
import com.zendalia.reftrofit.ApiClient;
import com.zendalia.textview.CustomButton;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FinalWelcomeActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView myBackLAY;
    private CustomButton myNextBTN;
    private CheckBox myNotificationCHKBOX, myMessagesCHKBOX, myEmailCHKBOX;
    /**
     * Flags sent as strings; each starts at "0" and changes only through its checkbox listener, so
     * an untouched box sends "0".
     */
    private String myNotificationStr = "0", myMessageStr = "0", myEmailStr = "0";
    private ShowProgress myProgress;
    private SharedPreference mySession;
    private ConnectionDetector myConnectionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_final_welcome);
        HideSoftKeyboard.setupUI(getWindow().getDecorView(), FinalWelcomeActivity.this);
        initializeHeaderView();
        classAndWidgetInitiliaze();
    }

    private void initializeHeaderView() {
        myBackLAY = (ImageView) findViewById(R.id.activity_final_welcome_IMG_back);
        // The back image only finishes this activity, returning to the screen that started it.
        myBackLAY.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void classAndWidgetInitiliaze() {
        myProgress = new ShowProgress();
        mySession = new SharedPreference(FinalWelcomeActivity.this);
        myConnectionManager = new ConnectionDetector(FinalWelcomeActivity.this);
        myNextBTN = (CustomButton) findViewById(R.id.activity_final_welcome_BTN_finish);
        myNotificationCHKBOX = (CheckBox) findViewById(R.id.activity_final_welcome_CHKBX_notification);
        myMessagesCHKBOX = (CheckBox) findViewById(R.id.activity_final_welcome_CHKBX_text_messages);
        myEmailCHKBOX = (CheckBox) findViewById(R.id.activity_final_welcome_CHKBX_email);
        clickListener();
    }

    private void clickListener() {
        myNextBTN.setOnClickListener(this);
        // Each listener maps checked to "1" and unchecked to "0", so toggling a box twice returns
        // its field to where it began.
        myNotificationCHKBOX.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    myNotificationStr = "1";
                } else {
                    myNotificationStr = "0";
                }
            }
        });
        myMessagesCHKBOX.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    myMessageStr = "1";
                } else {
                    myMessageStr = "0";
                }
            }
        });
        myEmailCHKBOX.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    myEmailStr = "1";
                } else {
                    myEmailStr = "0";
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.activity_final_welcome_BTN_finish) {
            // Without a connection the no-internet alert shows and nothing is sent.
            if (myConnectionManager.isConnectingToInternet()) {
                submitSelectionValues();
            } else {
                BMHelper.showResponseErrorAlert(FinalWelcomeActivity.this, getResources().getString(R.string.nointernet_text));
            }
        }
    }

    private void submitSelectionValues() {

        myProgress.showProgress(FinalWelcomeActivity.this);
        APIInterface apiInterface = ApiClient.getClient().create(APIInterface.class);
        HashMap<String, String> headers = new HashMap<>();
        // Auth carries the token saved by the payment screen's success reply.
        headers.put("Auth", mySession.getCommonToken());
        headers.put("Device-Info", mySession.getDeviceInfo());
        HashMap<String, String> body = new HashMap<>();
        // Example: with only the email box ticked the body is app_push_notifications "0",
        // text_messages "0", emails "1".
        body.put("app_push_notifications", myNotificationStr);
        body.put("text_messages", myMessageStr);
        body.put("emails", myEmailStr);
        Call<ResponseBody> notificationCall = apiInterface.submitNotification(headers, body);
        notificationCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                try {
                    // Progress is hidden first, inside the try, so it goes away even when parsing
                    // later throws.
                    myProgress.hideProgress();
                    if (response != null) {
                        if (response.body() != null) {
                            String aResponseStr = response.body().string();
                            JSONObject object = new JSONObject(aResponseStr);
                            String aStatus = object.getString("status");
                            // On status "1" the new token and the login status are stored before
                            // the review screen starts; this activity is not finished.
                            if (aStatus.equals("1")) {
                                JSONObject aCommonJson = object.getJSONObject("commonArr");
                                mySession.putCommonToken(aCommonJson.getString("token"));
                                mySession.putLoginStatus(true);
                                Intent aReviewIntent = new Intent(FinalWelcomeActivity.this, FinalReviewActivity.class);
                                startActivity(aReviewIntent);
                            } else if (aStatus.equals("0")) {
                                BMHelper.showErrorAlert(FinalWelcomeActivity.this, object.getString("long_message"));
                            }
                        }
                    }

                } catch (JSONException e) {
                    // A malformed reply or a failed body read prints the trace and also shows the
                    // generic went-wrong alert.
                    e.printStackTrace();
                    BMHelper.showErrorAlert(FinalWelcomeActivity.this, getResources().getString(R.string.activity_drive_begin_TXT_went_wrong));

                } catch (IOException e) {
                    e.printStackTrace();
                    BMHelper.showErrorAlert(FinalWelcomeActivity.this, getResources().getString(R.string.activity_drive_begin_TXT_went_wrong));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A transport failure hides the progress and shows nothing else.
                myProgress.hideProgress();
            }
        });
    }
}
