/*
 * Loads the user's read messages once, when the view is created, and shows them in a list, or
 * shows a no-messages text when there are none. If a connection is available, a progress indicator
 * is shown and the message endpoint is called with the stored token and device info. The "read"
 * array in the reply becomes ReadPojo items, which loadData gives to a list adapter, and the
 * reply's refreshed token is saved for later requests.
 */
package fragment;

import Utils.ConnectionDetector;
import Utils.ShowProgress;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zendalia.R;
import com.zendalia.adapters.ReadAdapter;
import com.zendalia.pojo.ReadPojo;
import com.zendalia.preference.SharedPreference;
import com.zendalia.reftrofit.APIInterface;
import com.zendalia.reftrofit.ApiClient;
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

public class ReadFragment extends Fragment {

    private View myView;

    private ShowProgress myProgress;

    private SharedPreference mySession;

    private ConnectionDetector myConnectionManager;

    private CustomTextView myMarkAllTXT;

    private ListView myReadLV;

    private TextView myNoMessagesTXT;

    private RelativeLayout myParentLAY;

    /**
     * Created fresh on each view creation and filled by a single reply, so entries do not build up
     * across requests.
     */
    private ArrayList<ReadPojo> myReadList = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        myView = inflater.inflate(R.layout.fragment_read, container, false);

        classAndWidgetInitialize(myView);

        return myView;
    }

    private void classAndWidgetInitialize(View myView) {

        myProgress = new ShowProgress();

        mySession = new SharedPreference(getActivity());

        myConnectionManager = new ConnectionDetector(getActivity());

        myReadList = new ArrayList<>();

        myMarkAllTXT = myView.findViewById(R.id.fragment_read_mark_all_as_read_TXT);

        myReadLV = myView.findViewById(R.id.fragment_read_LV);

        myNoMessagesTXT = myView.findViewById(R.id.fragment_read_no_messages_TXT);

        myParentLAY = myView.findViewById(R.id.fragment_read_LAY_parent);

        // With no connection, no request is sent, no progress is shown and the views keep the
        // visibility set in the layout.
        if (myConnectionManager.isConnectingToInternet()) {
            getreadValues();

        }

    }

    private void getreadValues() {

        // Shown before the request; both callbacks hide it, so it does not stay up after a reply
        // or a failure.
        myProgress.showProgress(getActivity());

        APIInterface apiInterface = ApiClient.getClient().create(APIInterface.class);

        HashMap<String, String> headerMap = new HashMap<>();
        headerMap.put("Auth", mySession.getCommonToken());
        headerMap.put("Device-Info", mySession.getDeviceInfo());

        Call<ResponseBody> call = apiInterface.getUnReadData(headerMap);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {

                try {
                    // Hidden before any parsing, so a reply that throws while parsing still
                    // removes the progress indicator.
                    myProgress.hideProgress();

                    if (response != null && response.body() != null) {
                        String stringResponse = response.body().string();

                        JSONObject mainObject = new JSONObject(stringResponse);
                        String status = mainObject.getString("status");

                        // Only status "1" updates the screen; any other status leaves the views as
                        // laid out.
                        if (status.equals("1")) {
                            JSONObject commonObject = mainObject.getJSONObject("commonArr");
                            String token = commonObject.getString("token");
                            mySession.putCommonToken(token);

                            JSONObject contentObject = mainObject.getJSONObject("content");
                            // Only the read array under messagesArr is used to fill the list.
                            JSONObject messagesObject = contentObject.getJSONObject("messagesArr");

                            if (messagesObject.has("read")) {
                                JSONArray readArray = messagesObject.getJSONArray("read");

                                if (readArray.length() > 0) {

                                    for (int i = 0; i < readArray.length(); i++) {
                                        JSONObject messageObj = readArray.getJSONObject(i);
                                        ReadPojo pojo = new ReadPojo();

                                        // id is optional, but subject, message and date_time are
                                        // required; a missing one throws, and the catch below
                                        // skips loadData for the whole reply.
                                        if (messageObj.has("id")) {
                                            pojo.setRead_id(messageObj.getString("id"));
                                        }

                                        pojo.setRead_title(messageObj.getString("subject"));
                                        pojo.setRead_content(messageObj.getString("message"));
                                        pojo.setRead_time(messageObj.getString("date_time"));

                                        myReadList.add(pojo);
                                    }

                                    loadData(myReadList);

                                } else {
                                    // An empty read array and a missing read key are handled the
                                    // same way: the no-messages text is shown and the list's
                                    // parent layout is hidden.
                                    myNoMessagesTXT.setVisibility(View.VISIBLE);
                                    myParentLAY.setVisibility(View.GONE);
                                    myProgress.hideProgress();
                                }

                            } else {
                                myNoMessagesTXT.setVisibility(View.VISIBLE);
                                myParentLAY.setVisibility(View.GONE);
                                myProgress.hideProgress();
                            }

                        }

                    }

                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // On failure, the no-messages text is shown but the parent layout is left visible.
                myProgress.hideProgress();
                myNoMessagesTXT.setVisibility(View.VISIBLE);

            }
        });

    }

    /**
     * Sets a new adapter only for a non-empty list; an empty list leaves the ListView untouched,
     * since the callers handle the empty case.
     */
    private void loadData(ArrayList<ReadPojo> aReadList) {

        if (aReadList.size() > 0) {
            ReadAdapter adapter = new ReadAdapter(getActivity(), aReadList);
            myReadLV.setAdapter(adapter);
        }

    }
}
