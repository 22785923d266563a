/*
 * Loads the FAQ once when the view is created and shows it as an expandable list of groups and
 * their questions. Setup builds an empty list and, only when the device reports a connection,
 * starts one request. Its reply is parsed group by group into parent items that each hold their
 * own question items, and the adapter is attached only after the whole reply has been read. With
 * no connection, or with a failed or non-"1" reply, the list view is left with no adapter.
 */
package fragment;

import Utils.ConnectionDetector;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;

import com.zendalia.R;
import com.zendalia.adapters.FAQExpandableListAdapter;
import com.zendalia.pojo.FAQChildPojo;
import com.zendalia.pojo.FAQParentPojo;
import com.zendalia.reftrofit.APIInterface;
import com.zendalia.reftrofit.ApiClient;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows the FAQ groups and their questions from the support endpoint (content.response.faq[]:
 * title, questions[]: question, answer) in an expandable list.
 */
public class FAQFragment extends Fragment {
    // class declaration
    private View myView;
    /**
     * Used once, to decide whether to fetch at all.
     */
    private ConnectionDetector myConnectionManager;

    // widget declaration
    private ExpandableListView myFAQLV;

    // instance variable declaration
    private ArrayList<FAQParentPojo> myFAQList = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        myView = inflater.inflate(R.layout.fragment_faq, container, false);
        // initialize widget classes and widget
        classAndWidgetInitialize(myView);

        return myView;
    }

    // fragment and Widget Initialize
    private void classAndWidgetInitialize(View view) {
        myFAQList = new ArrayList<>();
        myConnectionManager = new ConnectionDetector(getActivity());
        myFAQLV = (ExpandableListView) view.findViewById(R.id.fragment_faq_EXPLV_faq);

        // There is no retry: if the device is offline now, the FAQ stays empty until the view is
        // created again.
        if (myConnectionManager.isConnectingToInternet()) {
            getFaqData();
        }
    }

    // get FAQ data
    private void getFaqData() {

        APIInterface apiService = ApiClient.getClient().create(APIInterface.class);
        Call<ResponseBody> call = apiService.getFAQData();
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                try {
                    // getActivity() is null once the fragment is detached. The reply is then
                    // dropped, since the adapter needs the activity as its context.
                    if (response != null && response.body() != null && getActivity() != null) {
                        String strResponse = response.body().string();
                        JSONObject jObj = new JSONObject(strResponse);
                        // A status other than "1" is ignored silently.
                        if (jObj.getString("status").equals("1")) {
                            JSONArray jarray_faq = jObj.getJSONObject("content").getJSONObject("response").getJSONArray("faq");
                            for (int i = 0; i < jarray_faq.length(); i++) {
                                JSONObject jobj_group = jarray_faq.getJSONObject(i);
                                JSONArray jarray_questions = jobj_group.getJSONArray("questions");
                                // Each group gets a new child list, so questions never carry over
                                // between groups. A group with an empty questions array gives a
                                // header with no children.
                                ArrayList<FAQChildPojo> childList = new ArrayList<>();
                                for (int j = 0; j < jarray_questions.length(); j++) {
                                    FAQChildPojo childPojo = new FAQChildPojo();
                                    childPojo.setFAQChildQuestionInfo(jarray_questions.getJSONObject(j).getString("question"));
                                    childPojo.setFAQChildAnswerInfo(jarray_questions.getJSONObject(j).getString("answer"));
                                    childList.add(childPojo);
                                }
                                FAQParentPojo parentPojo = new FAQParentPojo();
                                parentPojo.setFAQParentName(jobj_group.getString("title"));
                                parentPojo.setChildpojo(childList);
                                myFAQList.add(parentPojo);
                            }
                            // Set once, after every group is parsed. If a JSONException stops the
                            // loop part-way, no adapter is set and nothing is shown.
                            myFAQLV.setAdapter(new FAQExpandableListAdapter(getActivity(), myFAQList));
                        }
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {}
        });
    }
}
