/*
 * Collects card and billing address details, checks that the required ones are filled, and posts
 * them to the backend as a payment method update. Expiry month, expiry year and state are not
 * typed but picked from a popup list. The three pickers share one dialog field, one list view
 * field and one adapter field, and each opening replaces them. Validation stops at the first empty
 * field, and the request goes out only when every check passes and a connection exists. On success
 * the returned token is stored and the screen finishes with RESULT_OK, so the screen that started
 * it gets the result.
 */
package com.zendalia.activities.reserveflow;

import Utils.ConnectionDetector;
import Utils.HideSoftKeyboard;
import Utils.ShowProgress;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.zendalia.R;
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

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfilePaymentActivity extends AppCompatActivity implements View.OnClickListener
{
    private SharedPreference mySession; //SharedPreference to store the cash values
    private ShowProgress myProgress; //Method to display progressbar
    private ConnectionDetector myConnectionManager; //Used to check the internet connection
    /**
     * These are text views rather than edit fields. Tapping them opens the month or year picker,
     * and their text comes only from those lists.
     */
    private CustomTextView myMonthET, myYearET;
    private CustomEdittext myNameET, myCardNumberET, myCVVET, myAddressLine1ET, myAddressLine2ET, myCityET,myZipcodeET;
    /**
     * Filled from the state picker, which is built on the us_state_lists string array.
     */
    private CustomTextView myStateET;
    private CustomButton myNextBTN;
    /**
     * Shared by the month, year and state pickers. Each opening replaces it, and the list click
     * handler dismisses whichever dialog was opened last.
     */
    private Dialog aPopDialog;
    /**
     * Also shared by all three pickers. loadData binds a new adapter to the current list view, and
     * each click handler reads the chosen text back from that adapter by row position.
     */
    private ListView myMonthLV;
    private MonthAdapter myMonthAdapter;
    private ImageView myBackIMG;



    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_payment);
        HideSoftKeyboard.setupUI(getWindow().getDecorView(), ProfilePaymentActivity.this);
        //Method used to initialize the Header View
        initializeHeaderView();
        //Initialize the class objects and widget actions
        classAndWidgetInitiliaze();
    }
    /**
     * Method used to initialize the Header View
     */
    private void initializeHeaderView()
    {
        myBackIMG = findViewById(R.id.activity_account_payment_IMG_back);
        myBackIMG.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }

    /**
     * Method used to initialize class value or used to initialize widget actions
     */
    private void classAndWidgetInitiliaze()
    {
        myProgress = new ShowProgress();
        mySession = new SharedPreference(ProfilePaymentActivity.this);
        myConnectionManager = new ConnectionDetector(ProfilePaymentActivity.this);
        myNextBTN = findViewById(R.id.activity_account_payment_BTN_next);
        myNameET = findViewById(R.id.activity_account_payment_TXT_name);
        myCardNumberET = findViewById(R.id.activity_account_payment_TXT_cardnumber);
        myMonthET = findViewById(R.id.activity_account_payment_ET_month);
        myYearET = findViewById(R.id.activity_account_payment_ET_year);
        myCVVET = findViewById(R.id.activity_account_payment_ET_CVV);
        myAddressLine1ET = findViewById(R.id.activity_account_payment_ET_addressline1);
        myAddressLine2ET = findViewById(R.id.activity_account_payment_ET_addressline2);
        myCityET = findViewById(R.id.activity_account_payment_ET_city);
        myZipcodeET = findViewById(R.id.activity_account_payment_ET_zipcode);
        myStateET = findViewById(R.id.activity_account_payment_ET_state);
        clickListener();
    }
    private void clickListener()
    {
        // The button and the three picker fields all route through onClick, which dispatches on
        // the view id.
        myNextBTN.setOnClickListener(this);
        myMonthET.setOnClickListener(this);
        myYearET.setOnClickListener(this);
        myStateET.setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.activity_account_payment_BTN_next:
                checkValues();
                break;
            case R.id.activity_account_payment_ET_month:
                selectmonth();
                break;
            case R.id.activity_account_payment_ET_year:
                selectYear();
                break;
            case R.id.activity_account_payment_ET_state:
                selectState();
                break;
            default:
                break;
        }
    }
    /**
     * To get the String values from EditText
     */
    private String getEditTextValue(EditText anEditText)
    {
        // Trimming means a field holding only spaces counts as empty in checkValues.
        return anEditText.getText().toString().trim();
    }
    private void checkValues()
    {
        if(getEditTextValue(myNameET).length() == 0)
        {
            myNameET.requestFocus();
            myNameET.setError(getResources().getString(R.string.txt_error_name));
        }
        else if(getEditTextValue(myCardNumberET).length() == 0)
        {
            myCardNumberET.requestFocus();
            myCardNumberET.setError(getResources().getString(R.string.txt_error_cardnumber));
        }
        else if(myMonthET.getText().toString().length() == 0)
        {
            // The picker-filled views are read without trimming. Their text can only be empty or
            // one of the list entries.
            myMonthET.requestFocus();
            myMonthET.setError(getResources().getString(R.string.txt_error_month));
        }
        else  if(myYearET.getText().toString().length() == 0)
        {
            myYearET.requestFocus();
            myYearET.setError(getResources().getString(R.string.txt_error_year));
        }
        else if(getEditTextValue(myCVVET).length() == 0)
        {
            myCVVET.requestFocus();
            myCVVET.setError(getResources().getString(R.string.txt_error_cvv));
        }
        else if(getEditTextValue(myAddressLine1ET).length() == 0)
        {
            myAddressLine1ET.requestFocus();
            myAddressLine1ET.setError(getResources().getString(R.string.txt_error_address));
        }
        else  if(getEditTextValue(myCityET).length() == 0)
        {
            myCityET.requestFocus();
            myCityET.setError(getResources().getString(R.string.txt_error_city));
        }
        else if(getEditTextValue(myZipcodeET).length() == 0)
        {
            myZipcodeET.requestFocus();
            myZipcodeET.setError(getResources().getString(R.string.txt_error_zipcode));
        }
        else if(myStateET.getText().toString().length() == 0)
        {
            myStateET.requestFocus();
            myStateET.setError(getResources().getString(R.string.txt_error_state));
        }
        else
        {
            // Connectivity is checked only after every field passes, so a user who is offline
            // still sees field errors first.
            if(myConnectionManager.isConnectingToInternet())
            {
                submitValues();
            }
            else
            {
                BMHelper.showResponseErrorAlert(ProfilePaymentActivity.this, getResources().getString(R.string.nointernet_text));
            }
        }
    }

    private void selectmonth()
    {
        // Opens a popup listing months 01 to 12. Tapping one writes it into the month field and
        // closes the popup.
        aPopDialog = new Dialog(ProfilePaymentActivity.this,R.style.CustomAlertDialog);
        View headerView = getLayoutInflater().inflate(R.layout.layout_inflate_month_list_item,null);
        aPopDialog.setContentView(headerView);
        aPopDialog.getWindow().getAttributes().windowAnimations = R.style.Animations_photo_Picker;
        myMonthLV = headerView.findViewById(R.id.month_year_listview);
        ArrayList<String> aList = new ArrayList<>();
        // Months are two-digit strings, so card_expiry_month is sent as, for example, "03" rather
        // than "3".
        aList.add("01");
        aList.add("02");
        aList.add("03");
        aList.add("04");
        aList.add("05");
        aList.add("06");
        aList.add("07");
        aList.add("08");
        aList.add("09");
        aList.add("10");
        aList.add("11");
        aList.add("12");
        loadData(aList);
        myMonthLV.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, final int position, long id)
            {
                // The chosen text is read at the tapped position from the adapter that loadData
                // built in this same call.
                ArrayList<String> arrayList = myMonthAdapter.getArrayList();
                String aName = arrayList.get(position);
                myMonthET.setText(aName);
                aPopDialog.dismiss();
            }
        });
        aPopDialog.show();
    }
    private void selectYear()
    {
        aPopDialog = new Dialog(ProfilePaymentActivity.this,R.style.CustomAlertDialog);
        View headerView = getLayoutInflater().inflate(R.layout.layout_inflate_month_list_item,null);
        aPopDialog.setContentView(headerView);
        aPopDialog.getWindow().getAttributes().windowAnimations = R.style.Animations_photo_Picker;
        myMonthLV = headerView.findViewById(R.id.month_year_listview);
        Calendar calendar = Calendar.getInstance();
        ArrayList<String> aList = new ArrayList<>();
        // Lists ten years starting with the current one. If Calendar reports year Y, the list runs
        // Y, Y+1 and so on up to Y+9, so no past year can be chosen.
        for (int i = 0; i < 10; i++)
        {
            aList.add(String.valueOf(calendar.get(Calendar.YEAR) + i));
        }
        loadData(aList);
        aPopDialog.show();
        myMonthLV.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, final int position, long id)
            {
                ArrayList<String> arrayList = myMonthAdapter.getArrayList();
                String aName = arrayList.get(position);
                myYearET.setText(aName);
                aPopDialog.dismiss();
            }
        });
    }
    private void loadData(ArrayList<String> aList)
    {
        // Builds a fresh adapter each time, so myMonthLV must already point at the new dialog's
        // list view. Each picker sets it right before calling here.
        myMonthAdapter = new MonthAdapter(ProfilePaymentActivity.this,aList);
        myMonthLV.setAdapter(myMonthAdapter);
    }
    private void selectState()
    {
        // Uses the same popup layout as the month and year pickers, filled with state names.
        aPopDialog = new Dialog(ProfilePaymentActivity.this,R.style.CustomAlertDialog);
        View headerView = getLayoutInflater().inflate(R.layout.layout_inflate_month_list_item,null);
        aPopDialog.setContentView(headerView);
        aPopDialog.getWindow().getAttributes().windowAnimations = R.style.Animations_photo_Picker;
        myMonthLV = headerView.findViewById(R.id.month_year_listview);
        String[] aStateArray = getResources().getStringArray(R.array.us_state_lists);
        List<String> aStateList = Arrays.asList(aStateArray);
        // Arrays.asList gives a fixed-size view, so it is copied into an ArrayList to match the
        // type that loadData takes.
        ArrayList<String> aList = new ArrayList<>(aStateList);
        loadData(aList);
        myMonthLV.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, final int position, long id)
            {
                ArrayList<String> arrayList = myMonthAdapter.getArrayList();
                String aName = arrayList.get(position);
                myStateET.setText(aName);
                aPopDialog.dismiss();
            }
        });
        aPopDialog.show();
    }
    private void submitValues()
    {
        myProgress.showProgress(ProfilePaymentActivity.this);
        APIInterface apiInterface = ApiClient.getClient().create(APIInterface.class);
        HashMap<String, String> headerMap = new HashMap<String, String>();
        // Headers carry the stored token and the device info, the same pair SelectMemberActivity
        // sends.
        headerMap.put("Auth", mySession.getCommonToken());
        headerMap.put("Device-Info", mySession.getDeviceInfo());
        HashMap<String, String> paramsList = new HashMap<String, String>();
        paramsList.put("name_on_card", myNameET.getText().toString().trim());
        paramsList.put("card_number", myCardNumberET.getText().toString().trim());
        paramsList.put("card_expiry_month", myMonthET.getText().toString().trim());
        paramsList.put("card_expiry_year",  myYearET.getText().toString().trim());
        paramsList.put("cvv", myCVVET.getText().toString().trim());
        paramsList.put("address_line_1", myAddressLine1ET.getText().toString().trim());
        paramsList.put("address_line_2", myAddressLine2ET.getText().toString().trim());
        paramsList.put("city", myCityET.getText().toString().trim());
        paramsList.put("state", myStateET.getText().toString().trim());
        paramsList.put("zipcode", myZipcodeET.getText().toString().trim());
        // The mode is sent as "update" on every request from this screen.
        paramsList.put("mode", "update");


        Call<ResponseBody> paymentCall = apiInterface.submitPaymentMethod(headerMap, paramsList);
        paymentCall.enqueue(new Callback<ResponseBody>()
        {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                myProgress.hideProgress();
                if (response != null) {
                    try {
                        // Only a reply with a body is handled. When the body is null the progress
                        // closes and nothing else happens.
                        if (response.body() != null) {
                            String aResponse = response.body().string();
                            JSONObject responseObj = new JSONObject(aResponse);
                            String aStatusStr = responseObj.getString("status");
                            // On status "1" the token from commonArr replaces the stored one. Then
                            // RESULT_OK is returned to the caller with an empty intent and the
                            // screen closes.
                            if (aStatusStr.equals("1")) {
                                JSONObject aCommonObj = responseObj.getJSONObject("commonArr");
                                mySession.putCommonToken(aCommonObj.getString("token"));
                                Intent returnIntent = new Intent();
                                setResult(RESULT_OK,returnIntent);
                                finish();
                            } else if (aStatusStr.equals("0")) {
                                // Status "0" shows the server's long_message. Any other status
                                // value leaves the screen open with no message.
                                String aErrorMesage = responseObj.getString("long_message");
                                BMHelper.showErrorAlert(ProfilePaymentActivity.this, aErrorMesage);
                            }
                        }
                    } catch (JSONException | IOException e) {
                        // Read and parse errors keep the screen open with a message.
                        e.printStackTrace();
                        BMHelper.showErrorAlert(ProfilePaymentActivity.this, getResources().getString(R.string.activity_drive_begin_TXT_went_wrong));
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network failures close the progress and tell the user.
                myProgress.hideProgress();
                BMHelper.showResponseErrorAlert(ProfilePaymentActivity.this, getResources().getString(R.string.nointernet_text));
            }
        });
    }
}
