/*
 * Shows a support screen with two tabs, FAQ and contact, in a ViewPager. While the fragment is
 * resumed, it polls the session-info API every 15 seconds, starting immediately. A reply with
 * status "0" logs the user out and opens the login screen. The header back row and the system Back
 * button both go to the host activity, whose type is picked by a stored navigation flag.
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
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

public class SupportFragment extends Fragment {

    private View myView;
    private TabLayout myTabLayout;
    private ViewPager myViewPager;
    private SharedPreference mySession;
    private LinearLayout myBackLAY;
    /**
     * Recreated on every onResume and shut down on every onPause, so each resume starts a fresh
     * polling schedule.
     */
    private ScheduledExecutorService scheduleTaskExecutor;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        myView = inflater.inflate(R.layout.fragment_support, container, false);
        classAndWidgetInitialize(myView);
        headerInitialize();

        return myView;
    }

    private void classAndWidgetInitialize(View view) {
        mySession = new SharedPreference(getActivity());
        myTabLayout = (TabLayout) view.findViewById(R.id.fragment_support_tabLayout);
        myViewPager = (ViewPager) view.findViewById(R.id.fragment_support_viewPager);
        myBackLAY = (LinearLayout) view.findViewById(R.id.fragment_support_LAY_back);

        setUpWithViewPager(myViewPager);
    }

    /**
     * Keeps pages and titles in two parallel lists. addFragment is the only way to add to them, so
     * the same index always pairs a page with its title. The order of addition is the tab order.
     */
    static class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> myFragmentList = new ArrayList<>();
        private final List<String> myFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return myFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return myFragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return myFragmentTitleList.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            myFragmentList.add(fragment);
            myFragmentTitleList.add(title);
        }
    }

    private void setUpWithViewPager(ViewPager viewPager) {
        // Uses the child fragment manager because the pages are nested inside this fragment.
        ViewPagerAdapter myAdapter = new ViewPagerAdapter(getChildFragmentManager());
        FAQFragment faqFragment = new FAQFragment();
        ContactFragment contactFragment = new ContactFragment();
        myAdapter.addFragment(faqFragment, getResources().getString(R.string.txt_faq));
        myAdapter.addFragment(contactFragment, getResources().getString(R.string.txt_contact));
        viewPager.setAdapter(myAdapter);
        // TabLayout takes its tab labels from getPageTitle, so the FAQ tab comes before the
        // contact tab.
        myTabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onResume() {
        super.onResume();
        checkSessionInfo();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops later polls once the fragment leaves the screen; without this, each resume would
        // add another polling schedule.
        scheduleTaskExecutor.shutdown();
    }

    private void checkSessionInfo() {
        // A new executor is needed each time because a shut-down executor cannot be reused.
        scheduleTaskExecutor = Executors.newScheduledThreadPool(15);

        // This schedules a runnable task every 15 seconds
        scheduleTaskExecutor.scheduleAtFixedRate(new Runnable() {
            public void run() {
                getSessionInfo();
            }
        }, 0, 15, TimeUnit.SECONDS);

    }

    /**
     * Sends the stored token as an "Auth" header and the FCM token as a parameter. Only status "0"
     * acts; a failed call is ignored and the next tick tries again.
     */
    private void getSessionInfo() {
        APIInterface apiInterface = ApiClient.getClient().create(APIInterface.class);
        HashMap<String, String> aHeader = new HashMap<>();
        aHeader.put("Auth", mySession.getCommonToken());
        HashMap<String, String> aParams = new HashMap<>();
        aParams.put("device_token", mySession.getFCMToken());
        Call<ResponseBody> aCall = apiInterface.getSessionInfo(aHeader, aParams);
        aCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (null != response) {
                        if (null != response.body()) {
                            String aResponse = response.body().string();
                            JSONObject aJsonObject = new JSONObject(aResponse);
                            System.out.println("-------->>> session info logout ");
                            if (aJsonObject.getString("status").equals("0")) {
                                System.out.println("-------->>> logout ");
                                // The FCM token is read before clear() wipes the preferences, then
                                // written back so it survives the logout.
                                String fcmToken = mySession.getFCMToken();
                                mySession.putLoginStatus(false);
                                mySession.clear();
                                mySession.putFCMToken(fcmToken);
                                if (getActivity() != null) {
                                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                                    // Clearing the task puts the login screen alone on the back
                                    // stack.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                }
                            }
                        }
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    private void headerInitialize() {
        myBackLAY.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast depends on this flag, so the host activity must be a
                // StartRentalActivity when it is true and a NavigationDrawerActivity when it is
                // false.
                if (mySession.isStartRentalNavigation()) {
                    ((StartRentalActivity) (getActivity())).openDrawer();
                } else {
                    ((NavigationDrawerActivity) getActivity()).classAndWidgetInitialize();
                }
            }
        });
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        OnBackPressedCallback callback = new OnBackPressedCallback(
                true // default to enabled
        ) {
            @Override
            public void handleOnBackPressed() {
                myBackLAY.performClick();
            }
        };

        // Registered with this fragment as lifecycle owner, so it is active only while the
        // fragment is started. System Back then runs the same path as the header back row.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);
    }
}
