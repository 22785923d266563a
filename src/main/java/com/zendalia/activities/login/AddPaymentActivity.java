/*
 * Collects card and billing details on one screen and sends them to the server as a new payment
 * method. Taps on the next button and on the month, year and state fields all route through one
 * onClick. The three pickers share one dialog layout, and each time one opens it overwrites the
 * shared dialog, list view and adapter fields. The next button runs checkValues, which either
 * stops at the first empty required field or goes on to submitValues. That call posts the form; on
 * success it stores the returned token and opens FinalWelcomeActivity.
 */
package com.zendalia.activities.login;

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
import android.widget.LinearLayout;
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

/**
 * Serves as its own click listener for the next button and the three picker fields; the back image
 * has a separate anonymous listener.
 */
public class AddPaymentActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView myBackIMG;


    private CustomEdittext myNameET, myCardNumberET, myCVVET, myAddressLine1ET, myAddressLine2ET, myCityET;
    private CustomEdittext myZipcodeET;
    private CustomButton myNextBTN;
    /**
     * Month, year and state are text views filled by the picker dialogs rather than typed by the
     * user.
     */
    private CustomTextView myMonthET, myYearET, myStateET;
    private ShowProgress myProgress;
    private SharedPreference mySession;
    private ConnectionDetector myConnectionManager;
    /**
     * Shared by all three pickers: each picker replaces the dialog, list view and adapter, and its
     * item click reads back from whichever adapter was set last, which belongs to the open dialog.
     */
    private Dialog aPopDialog;
    private ListView myMonthLV;
    private MonthAdapter myMonthAdapter;
    private LinearLayout myMonthLAY, myYearLAY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addpayment);
        HideSoftKeyboard.setupUI(getWindow().getDecorView(), AddPaymentActivity.this);
        initializeHeaderView();
        classAndWidgetInitiliaze();
    }

    private void initializeHeaderView() {
        myBackIMG = (ImageView) findViewById(R.id.activity_addpayment_IMG_back);
        myBackIMG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });
    }

    private void classAndWidgetInitiliaze() {
        myProgress = new ShowProgress();
        mySession = new SharedPreference(AddPaymentActivity.this);
        myConnectionManager = new ConnectionDetector(AddPaymentActivity.this);
        myNextBTN = (CustomButton) findViewById(R.id.activity_addpayment_BTN_next);
        myNameET = (CustomEdittext) findViewById(R.id.activity_addpayment_TXT_name);
        myCardNumberET = (CustomEdittext) findViewById(R.id.activity_addpayment_TXT_cardnumber);
        myMonthET = (CustomTextView) findViewById(R.id.activity_addpayment_ET_month);
        myYearET = (CustomTextView) findViewById(R.id.activity_addpayment_ET_year);
        myCVVET = (CustomEdittext) findViewById(R.id.activity_addpayment_ET_CVV);
        myAddressLine1ET = (CustomEdittext) findViewById(R.id.activity_addpayment_ET_addressline1);
        myAddressLine2ET = (CustomEdittext) findViewById(R.id.activity_addpayment_ET_addressline2);
        myCityET = (CustomEdittext) findViewById(R.id.activity_addpayment_ET_city);
        myZipcodeET = (CustomEdittext) findViewById(R.id.activity_addpayment_ET_zipcode);
        myStateET = (CustomTextView) findViewById(R.id.activity_addpayment_ET_state);
        myMonthLAY = (LinearLayout) findViewById(R.id.activity_addpayment_ET_month_LAY);
        myYearLAY = (LinearLayout) findViewById(R.id.activity_addpayment_ET_year_LAY);
        // Listeners are attached only after every view is looked up, since onClick and checkValues
        // use these fields directly.
        clickListener();
    }

    private void clickListener() {
        myNextBTN.setOnClickListener(this);
        myMonthET.setOnClickListener(this);
        myYearET.setOnClickListener(this);
        myStateET.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; a view whose id matches no case does nothing.
        switch (v.getId()) {
            case R.id.activity_addpayment_BTN_next:
                checkValues();
                break;
            case R.id.activity_addpayment_ET_month:
                selectmonth();
                break;
            case R.id.activity_addpayment_ET_year:
                selectYear();
                break;
            case R.id.activity_addpayment_ET_state:
                selectState();
                break;
        }
    }

    //month
    private void selectmonth() {

        // A new dialog is built on every tap and kept in aPopDialog so the item listener can
        // dismiss it.
        aPopDialog = new Dialog(AddPaymentActivity.this, R.style.CustomAlertDialog);
        View chooseView = getLayoutInflater().inflate(R.layout.layout_inflate_month_list_item, null);
        aPopDialog.setContentView(chooseView);
        aPopDialog.getWindow().getAttributes().windowAnimations = R.style.Animations_photo_Picker;
        myMonthLV = (ListView) chooseView.findViewById(R.id.month_year_listview);

        // Twelve two-digit month strings, so picking the first row sends "01" as
        // card_expiry_month.
        ArrayList<String> aMonthList = new ArrayList<String>();
        aMonthList.add("01");
        aMonthList.add("02");
        aMonthList.add("03");
        aMonthList.add("04");
        aMonthList.add("05");
        aMonthList.add("06");
        aMonthList.add("07");
        aMonthList.add("08");
        aMonthList.add("09");
        aMonthList.add("10");
        aMonthList.add("11");
        aMonthList.add("12");
        // loadData must run after myMonthLV is found, because it puts the adapter on that list
        // view.
        loadData(aMonthList);
        myMonthLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Takes the value from the adapter's own list by row position, so the text stored
                // matches the row shown.
                ArrayList<String> aMonthArr = myMonthAdapter.getArrayList();
                myMonthET.setText(aMonthArr.get(position));
                aPopDialog.dismiss();
            }
        });
        aPopDialog.show();
    }


    private void selectYear() {

        aPopDialog = new Dialog(AddPaymentActivity.this, R.style.CustomAlertDialog);
        View chooseView = getLayoutInflater().inflate(R.layout.layout_inflate_month_list_item, null);
        aPopDialog.setContentView(chooseView);
        aPopDialog.getWindow().getAttributes().windowAnimations = R.style.Animations_photo_Picker;
        myMonthLV = (ListView) chooseView.findViewById(R.id.month_year_listview);
        // Ten years starting at the current calendar year: if Calendar reports year Y, the rows
        // are Y, Y+1 and so on up to Y+9, each as a decimal string.
        Calendar aCal = Calendar.getInstance();
        ArrayList<String> aYearList = new ArrayList<String>();
        for (int i = 0; i < 10; i++) {
            int aYear = aCal.get(Calendar.YEAR) + i;
            aYearList.add(String.valueOf(aYear));
        }
        loadData(aYearList);
        // The dialog is shown before the listener is attached; both happen on the UI thread within
        // this call, so no row tap can be handled in between.
        aPopDialog.show();
        myMonthLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ArrayList<String> aYearLists = myMonthAdapter.getArrayList();
                myYearET.setText(aYearLists.get(position));
                aPopDialog.dismiss();
            }
        });
    }

    /**
     * Builds a fresh MonthAdapter over the given list and sets it on the current myMonthLV,
     * replacing whatever the previous picker left in myMonthAdapter.
     */
    private void loadData(ArrayList<String> anArrayList) {

        myMonthAdapter = new MonthAdapter(AddPaymentActivity.this, anArrayList);
        myMonthLV.setAdapter(myMonthAdapter);
    }

    private void selectState() {

        aPopDialog = new Dialog(AddPaymentActivity.this, R.style.CustomAlertDialog);
        View chooseView = getLayoutInflater().inflate(R.layout.layout_inflate_month_list_item, null);
        aPopDialog.setContentView(chooseView);
        aPopDialog.getWindow().getAttributes().windowAnimations = R.style.Animations_photo_Picker;
        myMonthLV = (ListView) chooseView.findViewById(R.id.month_year_listview);
        // Arrays.asList gives a fixed-size view of the resource array; copying it into an
        // ArrayList gives the type that loadData takes.
        List<String> aFixedStateList = Arrays.asList(getResources().getStringArray(R.array.us_state_lists));
        ArrayList<String> aStateList = new ArrayList<>(aFixedStateList);
        loadData(aStateList);
        myMonthLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                ArrayList<String> aStateLists = myMonthAdapter.getArrayList();
                myStateET.setText(aStateLists.get(position));
                aPopDialog.dismiss();
            }
        });
        aPopDialog.show();
    }

    /**
     * Returns trimmed text, so a field holding only spaces counts as empty in checkValues.
     */
    private String getEditTextValue(EditText anEditText) {

        return anEditText.getText().toString().trim();
    }

    /**
     * Checks required fields in screen order and stops at the first empty one, focusing it and
     * setting its error text; later fields are not checked that round. For example, with the name
     * filled and the card number blank, only the card number shows an error. Month, year and state
     * are tested without trimming.
     */
    private void checkValues() {

        if (getEditTextValue(myNameET).length() == 0) {
            myNameET.requestFocus();
            myNameET.setError(getResources().getString(R.string.txt_error_name));
        } else if (getEditTextValue(myCardNumberET).length() == 0) {
            myCardNumberET.requestFocus();
            myCardNumberET.setError(getResources().getString(R.string.txt_error_cardnumber));
        } else if (myMonthET.getText().toString().length() == 0) {
            myMonthET.requestFocus();
            myMonthET.setError(getResources().getString(R.string.txt_error_month));
        } else if (myYearET.getText().toString().length() == 0) {
            myYearET.requestFocus();
            myYearET.setError(getResources().getString(R.string.txt_error_year));
        } else if (getEditTextValue(myCVVET).length() == 0) {
            myCVVET.requestFocus();
            myCVVET.setError(getResources().getString(R.string.txt_error_cvv));
        } else if (getEditTextValue(myAddressLine1ET).length() == 0) {
            myAddressLine1ET.requestFocus();
            myAddressLine1ET.setError(getResources().getString(R.string.txt_error_address));
        } else if (getEditTextValue(myCityET).length() == 0) {
            myCityET.requestFocus();
            myCityET.setError(getResources().getString(R.string.txt_error_city));
        } else if (getEditTextValue(myZipcodeET).length() == 0) {
            myZipcodeET.requestFocus();
            myZipcodeET.setError(getResources().getString(R.string.txt_error_zipcode));
        } else if (myStateET.getText().toString().length() == 0) {
            myStateET.requestFocus();
            myStateET.setError(getResources().getString(R.string.txt_error_state));
        } else {
            // Only once every field passes does the connection check choose between sending and
            // showing the no-internet alert.
            if (myConnectionManager.isConnectingToInternet()) {
                submitValues();
            } else {
                BMHelper.showResponseErrorAlert(AddPaymentActivity.this, getResources().getString(R.string.nointernet_text));
            }
        }
    }

    private void submitValues() {

        // The progress shown here is hidden at the start of both callbacks, before any parsing.
        myProgress.showProgress(AddPaymentActivity.this);
        APIInterface apiInterface = ApiClient.getClient().create(APIInterface.class);
        HashMap<String, String> headers = new HashMap<>();
        // The session token goes in the Auth header; a success reply carries a new token that
        // replaces it.
        headers.put("Auth", mySession.getCommonToken());
        headers.put("Device-Info", mySession.getDeviceInfo());
        HashMap<String, String> body = new HashMap<>();
        // Each value is the trimmed field text under the key the request sends, and address_line_2
        // goes out even when empty.
        body.put("name_on_card", myNameET.getText().toString().trim());
        body.put("card_number", myCardNumberET.getText().toString().trim());
        body.put("card_expiry_month", myMonthET.getText().toString().trim());
        body.put("card_expiry_year", myYearET.getText().toString().trim());
        body.put("cvv", myCVVET.getText().toString().trim());
        body.put("address_line_1", myAddressLine1ET.getText().toString().trim());
        body.put("address_line_2", myAddressLine2ET.getText().toString().trim());
        body.put("city", myCityET.getText().toString().trim());
        body.put("state", myStateET.getText().toString().trim());
        body.put("zipcode", myZipcodeET.getText().toString().trim());
        Call<ResponseBody> paymentMethodCall = apiInterface.submitPaymentMethod(headers, body);
        // enqueue runs the request off the main thread and Retrofit delivers onResponse or
        // onFailure on the main thread, so the callbacks can touch views and start activities.
        paymentMethodCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                myProgress.hideProgress();
                if (response != null) {
                    try {
                        // Retrofit leaves body() null for non-success HTTP codes, so such a reply
                        // only hides the progress; the body string can be read once, so it is kept
                        // in aResponseStr.
                        if (response.body() != null) {
                            String aResponseStr = response.body().string();
                            JSONObject object = new JSONObject(aResponseStr);
                            String aStatus = object.getString("status");
                            // Status "1" means success: the token under commonArr.token is saved
                            // before FinalWelcomeActivity opens, because that screen reads it for
                            // its own Auth header. This activity is not finished, so it stays on
                            // the back stack.
                            if (aStatus.equals("1")) {
                                JSONObject aCommonJson = object.getJSONObject("commonArr");
                                mySession.putCommonToken(aCommonJson.getString("token"));
                                Intent aFinalWelcomeIntent = new Intent(AddPaymentActivity.this, FinalWelcomeActivity.class);
                                startActivity(aFinalWelcomeIntent);
                            } else if (aStatus.equals("0")) {
                                BMHelper.showErrorAlert(AddPaymentActivity.this, object.getString("long_message"));
                            }
                        }

                    } catch (JSONException e) {
                        // A malformed JSON reply or a failed body read is only printed, and the
                        // user sees no alert.
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A transport failure hides the progress and tells the user.
                myProgress.hideProgress();
                BMHelper.showResponseErrorAlert(AddPaymentActivity.this, getResources().getString(R.string.nointernet_text));
            }
        });
    }
}
