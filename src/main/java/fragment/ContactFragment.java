/*
 * Shows support contact details and a report form: an unauthenticated FAQ request fills the phone
 * number, email address, optional extension and a list of reasons. Clicks open the dialer or an
 * email chooser, or open a dialog that records the chosen reason. The submit button validates the
 * reason and comment before posting them with session headers. The fields myReasonList,
 * myReasonIdStr, myPhoneNumberSTr and myEmailIdStr are shared between the asynchronous callbacks
 * and the click handlers, so dial, email and the reason dialog only carry data after the FAQ
 * response has arrived.
 */
package fragment;

import Utils.ConnectionDetector;
import Utils.ShowProgress;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.zendalia.R;
import com.zendalia.adapters.ContactDialogAdapter;
import com.zendalia.commonvalues.BMHelper;
import com.zendalia.pojo.ContactPojo;
import com.zendalia.preference.SharedPreference;
import com.zendalia.reftrofit.APIInterface;
import com.zendalia.reftrofit.ApiClient;
import com.zendalia.textview.BoldCustomTextView;
import com.zendalia.textview.CustomButton;
import com.zendalia.textview.CustomEdittext;
import com.zendalia.textview.CustomTextView;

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

public class ContactFragment extends Fragment implements View.OnClickListener {
    // class declaration
    private View myView;
    /**
     * Shown when the submit request starts and hidden in both of its callbacks.
     */
    private ShowProgress myProgress;
    /**
     * Assigned only while an activity is attached; getData and getSubmitData are reached only
     * through paths that also require an attached activity.
     */
    private ConnectionDetector myConnectionManager;
    private SharedPreference mySession;


    // widget declaration
    private CustomTextView myPhoneNumberTXT;
    private CustomTextView myEmailIDTXT;
    private CustomTextView mySelectedreasonTXT;
    private CustomButton myCallBTN,mySubmitBTN;
    private CustomButton myEmailBTN;
    private RelativeLayout mySelectReasonLAY;
    private CustomEdittext myDescriptionCommentET;
    private ListView aReasonLV;
    private ImageView myArrowIMG;

    // instance variable declaration
    private String myEmailIdStr="";
    /**
     * Stays empty until the FAQ response arrives, so an early dial click opens the dialer with
     * just "tel:".
     */
    private String myPhoneNumberSTr="";
    /**
     * Items are appended by getFaqData without clearing, so one list holds the reasons from a
     * single request per view.
     */
    private ArrayList<ContactPojo> myReasonList=null;
    private Dialog aPopDialog;
    /**
     * Holds the "value" of the picked reason; empty means none is picked, which blocks submit. It
     * is cleared again after a successful submit.
     */
    private String myReasonIdStr="";
    private String myDescriptionStr="";

    /**
     * Set only when the FAQ response contains an "ext" key.
     */
    BoldCustomTextView ext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        myView = inflater.inflate(R.layout.fragment_contact, container, false);
        // initialize widget classes and widget
        classAndWidgetInitialize(myView);

        return myView;
    }

    // fragment and Widget Initialize
    private void classAndWidgetInitialize(View view) {
        // A fresh list each time the view is created keeps reasons from an earlier view from being
        // listed twice.
        myReasonList=new ArrayList<>();
        myProgress = new ShowProgress();
        if (getActivity()!=null){
            mySession = new SharedPreference(getActivity());
            myConnectionManager =new ConnectionDetector(getActivity());
        }

        ext=(BoldCustomTextView)view.findViewById(R.id.ext);
        myPhoneNumberTXT=(CustomTextView)view.findViewById(R.id.fragment_contact_phone_number_TXT);
        myEmailIDTXT=(CustomTextView)view.findViewById(R.id.fragment_contact_email_id_TXT);

        myCallBTN=(CustomButton)view.findViewById(R.id.fragment_contact_go_to_call_dialpad_BTN);
        myEmailBTN=(CustomButton)view.findViewById(R.id.fragment_contact_go_to_email_BTN);
        mySelectReasonLAY=(RelativeLayout)view.findViewById(R.id.fragment_contact_select_the_reason_LAY);
        mySelectedreasonTXT=(CustomTextView)view.findViewById(R.id.fragment_contact_selected_reason_TXT);
        myArrowIMG=(ImageView)view.findViewById(R.id.fragment_contact_arrow_IMG);
        myDescriptionCommentET=(CustomEdittext)view.findViewById(R.id.fragment_contact_report_comment_ET);
        mySubmitBTN=(CustomButton)view.findViewById(R.id.fragment_contact_submit_BTN);

        // register click listeners
        clickListener();

        if (getActivity()!=null)
        {
            getData();
        }
    }

    // click listener
    private void clickListener() {
        myCallBTN.setOnClickListener(this);
        myEmailBTN.setOnClickListener(this);
        mySelectReasonLAY.setOnClickListener(this);
        mySubmitBTN.setOnClickListener(this);
    }

    // get data
    private void getData() {
        // Offline, no request is made and the contact fields keep their layout defaults.
        if (myConnectionManager.isConnectingToInternet()) {
            getFaqData();
        }
        else
        {
            BMHelper.showResponseErrorAlert(getActivity(), getResources().getString(R.string.nointernet_text));
        }
    }

    // get FAQ data
    private void getFaqData() {

        // enqueue runs the request asynchronously, and the callbacks update the widgets later.
        APIInterface apiService = ApiClient.getClient().create(APIInterface.class);
        Call<ResponseBody> call = apiService.getFAQData();
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {



                    try{
                        // Expected shape:
                        // {"status":"1","content":{"response":{"call_us":..,"email_us":..,"ext"?:..,"reasons":[{"label":..,"value":..}]}}}.
                        if (response!=null && response.body()!=null ) {
                            String strResponse = response.body().string();
                            JSONObject jObj = new JSONObject(strResponse);
                            // Any status other than "1" leaves the screen unchanged and shows no
                            // message.
                            if (jObj.getString("status").equals("1")) {
                                JSONObject jobj_content = jObj.getJSONObject("content");
                                JSONObject jobj_response = jobj_content.getJSONObject("response");
                                myPhoneNumberTXT.setText(jobj_response.getString("call_us"));
                                myEmailIDTXT.setText(jobj_response.getString("email_us"));
                                myEmailIdStr=jobj_response.getString("email_us");
                                myPhoneNumberSTr=jobj_response.getString("call_us");
                                // The extension is optional, whereas a missing call_us or email_us
                                // throws JSONException.
                                if(jobj_response.has("ext"))
                                {
                                    ext.setText(jobj_response.getString("ext"));
                                }
                                // A missing "reasons" array throws after the phone and email are
                                // already shown, so those stay visible while the list stays empty.
                                JSONArray jobj_array_reasons=jobj_response.getJSONArray("reasons");
                                if (jobj_array_reasons.length()>0)
                                {
                                    for (int i=0;i<jobj_array_reasons.length();i++)
                                    {
                                        JSONObject JsonObjectreason=jobj_array_reasons.getJSONObject(i);
                                        ContactPojo contactPojo=new ContactPojo();
                                        // The label is what the dialog shows, and the value is
                                        // what is sent later as reason_id, e.g.
                                        // {"label":"Billing","value":"4"} submits "4".
                                        contactPojo.setContactLabel(JsonObjectreason.getString("label"));
                                        contactPojo.setContactValue(JsonObjectreason.getString("value"));
                                        myReasonList.add(contactPojo);
                                    }

                                }

                            }
                        }
                    }
                    catch (JSONException | IOException e){
                        // Parse and read errors are only logged, and whatever was set before the
                        // error remains.
                        e.printStackTrace();
                            }


            }

            // A network failure is silent, and the contact fields and reasons stay empty.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {}
        });
    }

    // click Events
    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.fragment_contact_go_to_call_dialpad_BTN:

                // ACTION_DIAL only pre-fills the dialer and does not place the call.
                Intent i = new Intent(Intent.ACTION_DIAL);
                i.setData(Uri.parse("tel:"+ myPhoneNumberSTr));
                startActivity(i);
                break;

            case R.id.fragment_contact_go_to_email_BTN:
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);

                emailIntent.setType("text/plain");
                emailIntent.setData(Uri.parse("mailto:"));
                // EXTRA_EMAIL expects a String array of recipients.
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {myEmailIdStr});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT,"");
                emailIntent.putExtra(Intent.EXTRA_TEXT,"");
                // The chooser lets the user pick the mail app, and it has an empty title.
                startActivity(Intent.createChooser(emailIntent,""));


                break;
            case R.id.fragment_contact_select_the_reason_LAY:
                // The dialog and its adapter need the activity as context.
                if (getActivity() != null) {
                    showSelectReasonDialog();
                }
                break;
            case R.id.fragment_contact_submit_BTN:
                if (getActivity() != null) {
                    submitReasonAndComment();
                }
                break;
        }
    }

    private void showSelectReasonDialog() {
        // A new dialog is built on every click, and aPopDialog always points at the latest one,
        // which the item listener dismisses.
        aPopDialog = new Dialog(getActivity());
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        aPopDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = layoutInflater.inflate(R.layout.dialog_select_reason,null);
        aPopDialog.setContentView(view);
        aPopDialog.getWindow().getAttributes().windowAnimations = R.style.Animations_photo_Picker;
        aPopDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        aReasonLV=(ListView)view.findViewById(R.id.dialog_select_reason_LV);
        // Before the FAQ response arrives this passes an empty list.
        loadData(myReasonList);
        aPopDialog.show();
    }

    private void loadData(final ArrayList<ContactPojo> aReasonList)
    {
        // With no reasons, no adapter is set and the dialog shows an empty list, but the click
        // listener is still installed.
        if(aReasonList.size()>0) {
            ContactDialogAdapter reasonAdapter = new ContactDialogAdapter(getActivity(), aReasonList);
            aReasonLV.setAdapter(reasonAdapter);
        }
        aReasonLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes aReasonList directly because the adapter was built from that
                // same list.
                mySelectedreasonTXT.setText(aReasonList.get(i).getContactLabel());
                myReasonIdStr=aReasonList.get(i).getContactValue();
                aPopDialog.dismiss();
            }
        });
    }

    private void submitReasonAndComment() {
        // Trimming makes a comment of only spaces count as empty.
        myDescriptionStr=myDescriptionCommentET.getText().toString().trim();
        // The reason is checked first, so with no reason and an empty comment only the toast
        // appears.
        if (myReasonIdStr.isEmpty()) {
            mySelectedreasonTXT.requestFocus();
            Toast.makeText(getActivity(), getResources().getString(R.string.please_select_the_reason), Toast.LENGTH_SHORT).show();
        }
        else if (myDescriptionStr.length() == 0) {
            myDescriptionCommentET.requestFocus();
            // setError shows the message inline on the comment field.
            myDescriptionCommentET.setError(getResources().getString(R.string.please_enter_the_comment));
        }
        else {
            getSubmitData();
        }
    }

    private void getSubmitData() {
        // The progress indicator is shown before the request is built and is hidden in both
        // callbacks.
        myProgress.showProgress(getActivity());
        APIInterface apiService = ApiClient.getClient().create(APIInterface.class);
        HashMap<String, String> headers = new HashMap<>();
        // The headers come from the stored session, and the token is replaced after each
        // successful submit.
        headers.put("Auth",mySession.getCommonToken());
        headers.put("Device-Info",mySession.getDeviceInfo());

        HashMap<String, String> params = new HashMap<>();
        // For example, reason value "4" and comment "Late order" are sent as reason_id=4 and
        // description=Late order.
        params.put("reason_id", myReasonIdStr);
        params.put("description", myDescriptionStr);


        Call<ResponseBody> call = apiService.submitReason(headers,params);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                // hide the progress on every response, including empty or unparsable ones
                myProgress.hideProgress();

                try{
                    if (response!=null && response.body()!=null )
                    {
                        String strResponse = response.body().string();
                        JSONObject jObj = new JSONObject(strResponse);
                        if (jObj.getString("status").equals("1"))
                        {
                            // Clearing the state means a new report needs a new reason and
                            // comment.
                            myReasonIdStr="";
                            myDescriptionStr="";
                            JSONObject jobj_commonArray = jObj.getJSONObject("commonArr");
                            // The token from commonArr replaces the stored one, so later requests
                            // use the new value.
                            mySession.putCommonToken(jobj_commonArray.getString("token"));
                            showReasonSuccessAlert();
                        }
                        else if (jObj.getString("status").equals("0")) {
                            // A status of "0" shows the server's long_message, and any other
                            // status shows nothing.
                            BMHelper.showErrorAlert(getActivity(), jObj.getString("long_message"));
                        }
                    }
                }
                catch (Exception e){
                    // Any exception, including a missing commonArr or token, is only logged after
                    // the progress indicator has been hidden.
                    e.printStackTrace();
                }




            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A failed request only removes the progress indicator, and the entered data stays
                // so the user can retry.
                myProgress.hideProgress();
            }
        });

    }

    private void showReasonSuccessAlert() {
        // The response can arrive after the fragment has detached, and both the alert and
        // getResources need an attached activity.
        if (getActivity()!=null)
        {
            BMHelper.showSuccessAlert(getActivity(), getResources().getString(R.string.text_success));
            // The label is reset to the prompt text to match the cleared myReasonIdStr.
            mySelectedreasonTXT.setText(getResources().getString(R.string.txt_select_the_reason));
            myDescriptionCommentET.setText("");
        }
    }


}
