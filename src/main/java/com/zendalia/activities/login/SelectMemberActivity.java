/*
 * Shows the membership options passed in from the previous screen as a single-choice list, sends
 * the chosen membership id to the backend, then opens a document screen. The list arrives as a
 * JSON string extra and is parsed with Gson before the adapter is built, so getIntentValues must
 * run before classAndWidgetInitiliaze. A row tap marks one item selected in the adapter's list.
 * The Next button reads that flag back to fill the id and type fields, and the type decides which
 * screen follows a successful submit. A successful reply carries a token that replaces the stored
 * one.
 */
package com.zendalia.activities.login;

import Utils.ConnectionDetector;
import Utils.HideSoftKeyboard;
import Utils.ShowProgress;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.zendalia.R;
import com.zendalia.adapters.MemberShipListAdapter;
import com.zendalia.commonvalues.BMHelper;
import com.zendalia.pojo.MempershipPojo;
import com.zendalia.preference.SharedPreference;
import com.zendalia.reftrofit.APIInterface;
import com.zendalia.reftrofit.ApiClient;
import com.zendalia.textview.CustomButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SelectMemberActivity extends AppCompatActivity implements View.OnClickListener
{
    private SharedPreference mySession; //SharedPreference to store the cash values
    private ShowProgress myProgress; //Method to display progressbar
    private ConnectionDetector myConnectionManager; //Used to check the internet connection
    /**
     * Parsed from the MEMBER_LIST extra. The adapter works on this list, and the selected flags on
     * its items record the user's choice.
     */
    private ArrayList<MempershipPojo> myMemberInfoList = null;
    private ListView myMemberLV;
    private MemberShipListAdapter myListAdapter;
    /**
     * These two fields are filled only when Next finds a selected row. They start empty, so
     * pressing Next with no choice shows the select-membership alert. The id is what gets sent,
     * and the type chooses the next screen.
     */
    private String myMembershipIdStr = "";
    private String myMemberShipTypeStr = "";
    private CustomButton myNextBTN;
    private ImageView myBackLAY;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_membership);
        HideSoftKeyboard.setupUI(getWindow().getDecorView(), SelectMemberActivity.this);
        //To get the intent values from previous screens
        getIntentValues();
        //Initialize the class objects and widget actions
        classAndWidgetInitiliaze();
    }

    /**
     * Used to get the values from previous screens
     */
    private void getIntentValues()
    {
        if(getIntent() != null)
        {
            myMemberInfoList = new ArrayList<>();
            // The TypeToken keeps the generic element type, so Gson builds MempershipPojo objects
            // rather than maps. This result replaces the empty ArrayList created just above.
            myMemberInfoList = new Gson().fromJson(getIntent().getExtras().getString("MEMBER_LIST"), new TypeToken<ArrayList<MempershipPojo>>()
            {
            }.getType());
        }
    }
    /**
     * Method used to initialize class value or used to initialize widget actions
     */
    private void classAndWidgetInitiliaze()
    {
        myProgress = new ShowProgress();
        mySession = new SharedPreference(SelectMemberActivity.this);
        myConnectionManager = new ConnectionDetector(SelectMemberActivity.this);
        myMemberLV = findViewById(R.id.activity_select_membership_RCYLVW);
        myNextBTN = findViewById(R.id.activity_select_membership_BTN_next);
        myBackLAY = findViewById(R.id.activity_select_membership_IMG_back);
        clickListener();
        setData();
    }
    private void clickListener()
    {
        myNextBTN.setOnClickListener(this);
        myBackLAY.setOnClickListener(this);
    }
    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.activity_select_membership_BTN_next:
                // Takes the first selected row, and the row click handler keeps at most one
                // selected. If no row is selected, the id and type fields keep whatever they held
                // before.
                ArrayList<MempershipPojo> arrayList = myListAdapter.getArrayList();
                for(int i = 0;i < arrayList.size();i++)
                {
                    MempershipPojo aListItem = arrayList.get(i);
                    if(aListItem.isSelected())
                    {
                        myMemberShipTypeStr = aListItem.getName();
                        myMembershipIdStr = aListItem.getMembershipid();
                        break;
                    }
                }
                // Connectivity is checked before the selection, so with no network the no-internet
                // alert shows even when nothing is chosen.
                if(myConnectionManager.isConnectingToInternet())
                {
                    if(!myMemberShipTypeStr.equalsIgnoreCase(""))
                    {
                        submitMembershipValues();
                    }
                    else
                    {
                        BMHelper.showResponseErrorAlert(SelectMemberActivity.this, getResources().getString(R.string.txt_select_membership));
                    }
                }
                else
                {
                    BMHelper.showResponseErrorAlert(SelectMemberActivity.this, getResources().getString(R.string.nointernet_text));
                }
                break;
            case R.id.activity_select_membership_IMG_back:
                // Going back also closes the OTP screen through its static reference when that
                // reference is still set.
                if(OTPVerficationActivity.myActivity != null)
                {
                    OTPVerficationActivity.myActivity.finish();
                }
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * To Submit the selected membership with Backend
     */
    private void submitMembershipValues()
    {
        myProgress.showProgress(SelectMemberActivity.this);
        APIInterface apiInterface = ApiClient.getClient().create(APIInterface.class);
        // Each request carries the stored token and the device info as headers. The body sends the
        // selected membership id under membership_type.
        HashMap<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("Auth", mySession.getCommonToken());
        headerMap.put("Device-Info", mySession.getDeviceInfo());

        HashMap<String, String> paramsList=new HashMap<String, String>();
        paramsList.put("membership_type",myMembershipIdStr);
        Call<ResponseBody> membershipCall = apiInterface.submitMembership(headerMap, paramsList);
        membershipCall.enqueue(new Callback<ResponseBody>()
        {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
            {
                // The progress is hidden first so that it closes on every reply, including ones
                // that then fail to parse.
                myProgress.hideProgress();
                if(response != null)
                {
                    try
                    {
                        // Retrofit leaves body() null for non-2xx replies; their error body is
                        // read instead, so its long_message is shown.
                        ResponseBody aBody = response.body() != null ? response.body() : response.errorBody();
                        if (aBody != null)
                        {
                            String aResponse = aBody.string();
                            JSONObject responseObj = new JSONObject(aResponse);
                            String aStatusStr = responseObj.getString("status");
                            // Status "1" means accepted. The token from commonArr replaces the
                            // stored one before the next screen opens, so later calls use the new
                            // token. This screen is not finished and stays under the new one.
                            if (aStatusStr.equals("1"))
                            {
                                JSONObject aCommonObj = responseObj.getJSONObject("commonArr");
                                mySession.putCommonToken(aCommonObj.getString("token"));
                                // The match ignores case, so "Standard" or "STANDARD" also go to
                                // the standard upload screen. Every other type goes to the
                                // community document screen.
                                if(myMemberShipTypeStr.equalsIgnoreCase("standard"))
                                {
                                    Intent intent = new Intent(SelectMemberActivity.this, StandardDocumentUploadActivity.class);
                                    startActivity(intent);
                                }
                                else
                                {
                                    Intent intent = new Intent(SelectMemberActivity.this, CommunityDocumentActivity.class);
                                    startActivity(intent);
                                }
                            }
                            else
                            {
                                // Any status other than "1" shows the server's long_message in an
                                // alert.
                                String aErrorMesage = responseObj.getString("long_message");
                                BMHelper.showErrorAlert(SelectMemberActivity.this, aErrorMesage);
                            }
                        }
                    }
                    catch (JSONException | IOException e)
                    {
                        // Read or parse failures are only logged. The user sees no alert and stays
                        // on this screen.
                        e.printStackTrace();
                    }
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t)
            {
                // Network failures close the progress and tell the user.
                myProgress.hideProgress();
                BMHelper.showResponseErrorAlert(SelectMemberActivity.this, getResources().getString(R.string.nointernet_text));
            }
        });
    }

    private void setData()
    {
        // The adapter gets the list filled from the intent, which is why setData runs after
        // getIntentValues.
        myListAdapter = new MemberShipListAdapter(SelectMemberActivity.this,myMemberInfoList);
        myMemberLV.setAdapter(myListAdapter);
        myMemberLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id)
            {
                ArrayList<MempershipPojo> arrayList = myListAdapter.getArrayList();
                // Every row is cleared before the tapped one is handled, so the tapped row always
                // ends selected and tapping an already selected row keeps it selected. Example:
                // with rows A (selected) and B, tapping B clears A and selects B.
                for(int i = 0;i <arrayList.size();i++)
                {
                    MempershipPojo aListItem = arrayList.get(i);
                    aListItem.setSelected(false);
                }
                MempershipPojo aListItem = arrayList.get(position);
                if(aListItem.isSelected())
                {
                    aListItem.setSelected(false);
                }
                else
                {
                    aListItem.setSelected(true);
                }
                arrayList.set(position,aListItem);
                // The changed list is handed back to the adapter so the rows redraw with the new
                // selection.
                myListAdapter.updateInfo(arrayList);
            }
        });
    }
}
