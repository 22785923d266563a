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
import com.zendalia.adapters.UnReadAdapter;
import com.zendalia.pojo.UnReadInfoPojo;
import com.zendalia.preference.SharedPreference;
import com.zendalia.reftrofit.APIInterface;
import com.zendalia.reftrofit.ApiClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Shows the "unread" messages from the messages endpoint, the twin of ReadFragment. The request
 * runs once per view creation, and only when a connection is available.
 */
public class UnreadFragment extends Fragment {

    private View myView;

    private ShowProgress myProgress;

    private SharedPreference mySession;

    private ConnectionDetector myConnectionManager;

    private ListView myUnreadLV;

    private TextView myNoMessagesTXT;

    private RelativeLayout myParentLAY;

    private ArrayList<UnReadInfoPojo> myUnreadList = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        myView = inflater.inflate(R.layout.fragment_unread, container, false);

        classAndWidgetInitialize(myView);

        return myView;
    }

    private void classAndWidgetInitialize(View myView) {

        myProgress = new ShowProgress();

        mySession = new SharedPreference(getActivity());

        myConnectionManager = new ConnectionDetector(getActivity());

        myUnreadList = new ArrayList<>();

        myUnreadLV = myView.findViewById(R.id.fragment_unread_LV);

        myNoMessagesTXT = myView.findViewById(R.id.fragment_unread_no_messages_TXT);

        myParentLAY = myView.findViewById(R.id.fragment_unread_LAY_parent);

        if (myConnectionManager.isConnectingToInternet()) {
            getUnreadValues();
        }

    }

    private void getUnreadValues() {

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
                    myProgress.hideProgress();

                    if (response != null && response.body() != null) {
                        String stringResponse = response.body().string();

                        JSONObject mainObject = new JSONObject(stringResponse);

                        if (mainObject.getString("status").equals("1")) {
                            mySession.putCommonToken(mainObject.getJSONObject("commonArr").getString("token"));

                            JSONObject messagesObject = mainObject.getJSONObject("content").getJSONObject("messagesArr");
                            JSONArray unreadArray = messagesObject.has("unread") ? messagesObject.getJSONArray("unread") : new JSONArray();

                            for (int i = 0; i < unreadArray.length(); i++) {
                                JSONObject messageObj = unreadArray.getJSONObject(i);
                                UnReadInfoPojo pojo = new UnReadInfoPojo();

                                if (messageObj.has("id")) {
                                    pojo.setUnReadInfoID(messageObj.getString("id"));
                                }

                                pojo.setUnReadInfoTitle(messageObj.getString("subject"));
                                pojo.setUnReadInfoContent(messageObj.getString("message"));
                                pojo.setUnReadInfoTime(messageObj.getString("date_time"));
                                myUnreadList.add(pojo);
                            }

                            if (myUnreadList.size() > 0) {
                                myUnreadLV.setAdapter(new UnReadAdapter(getActivity(), myUnreadList));
                            } else {
                                myNoMessagesTXT.setVisibility(View.VISIBLE);
                                myParentLAY.setVisibility(View.GONE);
                            }
                        }
                    }

                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                myProgress.hideProgress();
                myNoMessagesTXT.setVisibility(View.VISIBLE);
            }
        });

    }
}
