/*
 * Fetches the user's history from the server and shows it as an expandable list grouped by month,
 * with one child per entry named by its start station. onCreateView inflates the layout and sets
 * up the session, the connectivity helper and the list. It then sends the request only if the
 * connectivity check passes, and it returns the view before any reply arrives. The reply is parsed
 * into myHistoryParentList, which the fragment owns and reuses across replies, and loadData then
 * binds that list to the view through an adapter. Each successful reply also stores a new token,
 * which the next request sends in its Auth header.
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
import com.zendalia.adapters.HistoryExpandableAdapter;
import com.zendalia.pojo.HistoryChildPojo;
import com.zendalia.pojo.HistoryParentPojo;
import com.zendalia.preference.SharedPreference;
import com.zendalia.reftrofit.APIInterface;
import com.zendalia.reftrofit.ApiClient;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HistoryFragment extends Fragment
{
    private View myView;
    private SharedPreference mySession;
    private ConnectionDetector myConnectionManager;
    private ExpandableListView myExpandableListView;
    /**
     * Holds the month groups in the order each month first appears. It is created empty at
     * initialization and cleared before each non-empty reply is regrouped into it.
     */
    private ArrayList<HistoryParentPojo> myHistoryParentList = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        myView = inflater.inflate(R.layout.fragment_history, container, false);
        classAndWidgetInitialize(myView);
        getData();
        return myView;
    }

    private void classAndWidgetInitialize(View view)
    {
        mySession = new SharedPreference(getActivity());
        myConnectionManager = new ConnectionDetector(getActivity());
        myHistoryParentList = new ArrayList<>();
        myExpandableListView = (ExpandableListView) view.findViewById(R.id.fragment_history_EXPLV_history);
    }

    private void getData()
    {
        // With no connection nothing is requested and the list stays empty; no message is shown
        // and nothing is retried.
        if (myConnectionManager.isConnectingToInternet())
        {
            getHistoryValues();
        }
    }

    private void getHistoryValues()
    {
        final APIInterface apiInterface = ApiClient.getClient().create(APIInterface.class);

        // add header params
        HashMap<String, String> headerMap = new HashMap<>();
        // Both header values come from the session; the Auth value is whatever token the last
        // successful reply stored, since onResponse overwrites it.
        headerMap.put("Auth", mySession.getCommonToken());
        headerMap.put("Device-Info", mySession.getDeviceInfo());

        Call<ResponseBody> call = apiInterface.getHistoryData(headerMap);
        call.enqueue(new Callback<ResponseBody>()
        {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
            {
                try
                {
                    if (response != null && response.body() != null)
                    {
                        // A response body can be read only once; string() consumes it and may
                        // throw IOException, which the outer catch prints.
                        String myResponse = response.body().string();
                        try
                        {
                            JSONObject jobjMain = new JSONObject(myResponse);
                            // Only status "1" is handled; any other status leaves the list as it
                            // was. A missing status key throws JSONException and ends the parse.
                            if (jobjMain.getString("status").equals("1"))
                            {
                                JSONObject jobjCommon = jobjMain.getJSONObject("commonArr");
                                // The token is stored before the history is read, so it is kept
                                // even if the history part fails to parse later.
                                mySession.putCommonToken(jobjCommon.getString("token"));

                                JSONObject jobjContent = jobjMain.getJSONObject("content");
                                JSONObject jobjResponse = jobjContent.getJSONObject("response");
                                JSONArray jarrHistoryList = jobjResponse.getJSONArray("history");
                                // An empty history array skips both the clear and loadData, so the
                                // previous contents stay on screen.
                                if (jarrHistoryList.length() > 0)
                                {
                                    myHistoryParentList.clear();
                                    HistoryChildPojo historyChildPojo;
                                    ArrayList<HistoryChildPojo> historyChildPojoList;
                                    for (int i=0; i<jarrHistoryList.length(); i++)
                                    {
                                        historyChildPojoList = new ArrayList<>();
                                        JSONObject historyResponse = jarrHistoryList.getJSONObject(i);

                                        // Reduces each entry's start time to a month-and-year
                                        // label, so entries from the same month get equal labels.
                                        // An unparseable time gives an empty label, and all such
                                        // entries then share one group with an empty heading.
                                        String date = changeDateFormat("dd MMM yyyy, hh:mm", "MMMM yyyy", historyResponse.getString("started_at"));

                                        // The first entry always opens a group; each later entry
                                        // first looks for a group with the same label.
                                        if (myHistoryParentList.size() == 0)
                                        {
                                            HistoryParentPojo historyParentPojo = new HistoryParentPojo();
                                            historyParentPojo.setParentDate(date);

                                            historyChildPojo = new HistoryChildPojo();
                                            historyChildPojo.setChildStationName(historyResponse.getString("started_station"));
                                            historyChildPojoList.add(historyChildPojo);
                                            historyParentPojo.setChildArrayList(historyChildPojoList);
                                            myHistoryParentList.add(historyParentPojo);
                                        }
                                        else
                                        {
                                            // group the entries by month
                                            boolean isDateFound = false;
                                            // Linear search over the groups built so far, matching
                                            // labels without regard to case. Example: entries from
                                            // month A, then month B, then month A again give two
                                            // groups, A with two children and B with one, listed A
                                            // then B.
                                            for (int j=0; j<myHistoryParentList.size(); j++)
                                            {
                                                if (myHistoryParentList.get(j).getParentDate().equalsIgnoreCase(date))
                                                {
                                                    HistoryParentPojo historyParentPojo = myHistoryParentList.get(j);
                                                    historyChildPojo = new HistoryChildPojo();
                                                    historyChildPojo.setChildStationName(historyResponse.getString("started_station"));
                                                    historyParentPojo.getChildArrayList().add(historyChildPojo);
                                                    isDateFound = true;
                                                    break;
                                                }
                                            }

                                            // No group matched, so a new group is appended at the
                                            // end with this entry as its only child.
                                            if (!isDateFound)
                                            {
                                                HistoryParentPojo historyParentPojo = new HistoryParentPojo();
                                                historyParentPojo.setParentDate(date);
                                                historyChildPojo = new HistoryChildPojo();
                                                historyChildPojo.setChildStationName(historyResponse.getString("started_station"));
                                                historyChildPojoList.add(historyChildPojo);
                                                historyParentPojo.setChildArrayList(historyChildPojoList);
                                                myHistoryParentList.add(historyParentPojo);
                                            }
                                        }
                                    }
                                    // Reached only after every entry parses; a JSONException in
                                    // any entry jumps to the catch, and nothing is rebound.
                                    loadData(myHistoryParentList);
                                }
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t)
            {

            }
        });
    }

    /**
     * Parses sourceDate with initialPattern, in English as the server sends it, and reformats it
     * with newPattern in the device's default locale, so month names come out localized.
     * Returns "" when parsing fails.
     */
    private String changeDateFormat(String initialPattern, String newPattern, String sourceDate)
    {
        SimpleDateFormat initialFormat = new SimpleDateFormat(initialPattern, Locale.ENGLISH);
        SimpleDateFormat newFormat = new SimpleDateFormat(newPattern, Locale.getDefault());

        Date date = null;
        try
        {
            date = initialFormat.parse(sourceDate);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        if (date != null)
        {
            return newFormat.format(date);
        }
        return "";
    }

    /**
     * Binds the groups to the list; an empty list is ignored, which leaves any earlier adapter in
     * place. The parameter shadows the field and is that same list when called from the reply
     * handler.
     */
    private void loadData(ArrayList<HistoryParentPojo> myHistoryParentList)
    {
        if (myHistoryParentList.size() > 0)
        {
            HistoryExpandableAdapter historyExpandableAdapter = new HistoryExpandableAdapter(getActivity(), myHistoryParentList);
            myExpandableListView.setAdapter(historyExpandableAdapter);
            int count = historyExpandableAdapter.getGroupCount();
            // Every group is expanded at bind time, because the listener below stops the user from
            // toggling groups.
            for(int position = 0; position < count ; position++)
            {
                myExpandableListView.expandGroup(position);
            }

            myExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
            {
                @Override
                public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l)
                {
                    // Returning true consumes the group click, so tapping a heading neither
                    // collapses nor expands it.
                    return true;
                }
            });
        }
    }
}
