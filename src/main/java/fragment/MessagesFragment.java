/*
 * Shows unread and read messages as two tabs and, while the screen is resumed, checks every 15
 * seconds whether the server still accepts the session. The tabs are child fragments held by a
 * pager adapter built in onCreateView. The back control and the system back button both go to the
 * host activity that a session flag selects. onResume starts a new scheduled executor and onPause
 * shuts it down, so polling runs only between those two calls. When a check returns status "0",
 * the session is cleared except for the FCM token, and the login screen replaces the whole task.
 */
package fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zendalia.NavigationDrawerActivity;
import com.zendalia.R;
import com.zendalia.activities.drivestart.StartRentalActivity;
import com.zendalia.activities.login.LoginActivity;
import com.zendalia.preference.SharedPreference;
import com.zendalia.reftrofit.APIInterface;
import com.zendalia.reftrofit.ApiClient;
import com.google.android.material.tabs.TabLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MessagesFragment extends Fragment
{
    private View myView;
    private TabLayout myTabLayout;
    private ViewPager myViewPger;
    private LinearLayout myBackLAY;
    /**
     * Recreated on each onResume and shut down on each onPause; onPause relies on onResume having
     * assigned it first.
     */
    private ScheduledExecutorService scheduleTaskExecutor;
    private SharedPreference mySession;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        myView = inflater.inflate(R.layout.fragment_messages, container, false);
        classAndWidgetInitialize(myView);
        headerInitialize();
        return myView;
    }

    private void classAndWidgetInitialize(View view)
    {
        mySession = new SharedPreference(getActivity());
        myTabLayout = (TabLayout) view.findViewById(R.id.fragment_messages_tabLayout);
        myViewPger = (ViewPager) view.findViewById(R.id.fragment_messages_viewPager);
        myBackLAY = (LinearLayout) view.findViewById(R.id.fragment_messages_LAY_back);
        // Must run after myTabLayout is assigned, because setUpViewpager links the tabs to the
        // pager.
        setUpViewpager(myViewPger);
        clickListener();
    }

    private void clickListener()
    {
        myBackLAY.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The host activity must match the flag: StartRentalActivity when the flag is set
                // and NavigationDrawerActivity otherwise, or the cast throws ClassCastException.
                if (mySession.isStartRentalNavigation())
                {
                    ((StartRentalActivity) getActivity()).openDrawer();
                }
                else
                {
                    ((NavigationDrawerActivity) getActivity()).classAndWidgetInitialize();
                }
            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();
        checkSessionInfo();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Under the executor's default policy, shutdown cancels the periodic task, so no check
        // starts while the screen is paused; a call already enqueued can still answer.
        scheduleTaskExecutor.shutdown();
    }

    private void checkSessionInfo()
    {
        // The first check runs at once, then one runs every 15 seconds at a fixed rate. Each run
        // only enqueues a call, so it returns quickly; an exception thrown from a run stops all
        // later runs.
        scheduleTaskExecutor= Executors.newScheduledThreadPool(15);
        scheduleTaskExecutor.scheduleAtFixedRate(new Runnable() {
            public void run()
            {
                getSessionInfo();
            }
        }, 0, 15, TimeUnit.SECONDS);
    }

    private void getSessionInfo()
    {
        APIInterface apiInterface = ApiClient.getClient().create(APIInterface.class);

        // add header params
        HashMap<String, String> headerMap = new HashMap<>();
        headerMap.put("Auth", mySession.getCommonToken());

        // add body
        HashMap<String, String> bodyMap = new HashMap<>();
        bodyMap.put("device_token", mySession.getFCMToken());

        Call<ResponseBody> call = apiInterface.getSessionInfo(headerMap, bodyMap);
        call.enqueue(new Callback<ResponseBody>()
        {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
            {
                try
                {
                    if (response != null && response.body() != null)
                    {
                        String myResponse = response.body().string();
                        JSONObject jobjMain = new JSONObject(myResponse);
                        System.out.println("-------->>> session info logout ");
                        // Only status "0" logs out; any other status, or a missing body, leaves
                        // the session as it is.
                        if (jobjMain.getString("status").equals("0"))
                        {
                            System.out.println("-------->>> logout ");

                            // The FCM token is read before clear and written back after it, so it
                            // survives logout while every other session value is wiped.
                            String fcmToken = mySession.getFCMToken();

                            mySession.putLoginStatus(false);
                            mySession.clear();

                            mySession.putFCMToken(fcmToken);

                            // A reply after the fragment has left its activity opens no screen.
                            if (getActivity() != null)
                            {
                                Intent intent = new Intent(getActivity(), LoginActivity.class);
                                // NEW_TASK together with CLEAR_TASK removes every activity in the
                                // task, so pressing back on the login screen cannot return here.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            }
                        }
                    }
                }
                catch (JSONException | IOException e)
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

    // Override Backpress
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // Registered with this fragment as lifecycle owner, so it handles back only while the
        // fragment is started. It takes the same path as the back control, by the rental flag.
        OnBackPressedCallback callback = new OnBackPressedCallback(true)
        {
            @Override
            public void handleOnBackPressed()
            {
                // myBackLAY is assigned in onCreateView, which runs after onAttach. The callback
                // fires only while the fragment is started, and by then the view exists.
                myBackLAY.performClick();
            }
        };

        requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);
    }

    private void setUpViewpager(ViewPager viewPager)
    {
        // The child fragment manager ties the tab fragments to this fragment's lifecycle; Unread
        // is page 0 and Read is page 1.
        MessagesFragment.ViewPagerAdapter adapter = new MessagesFragment.ViewPagerAdapter(getChildFragmentManager());
        adapter.addFragment(new UnreadFragment(), getResources().getString(R.string.txt_unread));
        adapter.addFragment(new ReadFragment(), getResources().getString(R.string.txt_read));
        viewPager.setAdapter(adapter);
        myTabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Keeps fragments and titles in two parallel lists indexed by page position. addFragment
     * appends to both lists, so their lengths stay equal, and getPageTitle depends on that.
     */
    private static class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> myFragmentlist = new ArrayList<>();
        private final List<String> myfragmentTitlelist = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager fm) 
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return myFragmentlist.get(position);
        }

        @Override
        public int getCount() 
        {
            return myFragmentlist.size();
        }

        @Override
        public CharSequence getPageTitle(int position) 
        {
            return myfragmentTitlelist.get(position);
        }

        public void addFragment(Fragment fragment, String title) 
        {
            myFragmentlist.add(fragment);
            myfragmentTitlelist.add(title);
        }
    }

    private void headerInitialize()
    {
    }
}
