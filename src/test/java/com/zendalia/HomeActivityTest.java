package com.zendalia;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zendalia.activities.reserveflow.ProfilePaymentActivity;
import com.zendalia.preference.SharedPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import fragment.FavoritiesFragment;
import fragment.HomeMapFragment;
import fragment.ProfileFragment;

/** HomeActivity's tabs and footer, and the profile and favourites tabs against the backend. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    @Rule
    public TestServer server = new TestServer();

    private static final String PROFILE = "{'status':'1','content':{'response':{'profile':{'first_name':'Ann','last_name':'Lee',"
            + "'email':'ann@z.com','birthday':'03/05/1990','dial_code':'+1','phone_number':'5550100','payment_method':'Visa 4242',"
            + "'license_number':'D123','license_expiry':'08/31/2030','mailing':{'address_line_1':'1 Main','address_line_2':'',"
            + "'city':'Town','zipcode':'100','state':'Texas'},'preferences':{'text_messages':{'billing':'1','rental':'0'},"
            + "'emails':{'billing':'0','rental':'1','newsletter':'1'}}}}}}";

    private SharedPreference session;
    private ActivityController<HomeActivity> controller;
    private HomeActivity activity;
    private ViewPager pager;

    @Before
    public void setUp() {
        session = new SharedPreference(RuntimeEnvironment.getApplication());
        session.putCommonToken("t1");
    }

    /** Pausing stops the profile's 15 s session check, which would otherwise go on into later tests. */
    @After
    public void tearDown() {
        if (!activity.isDestroyed()) controller.pause().stop().destroy();
    }

    private void start() {
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        activity = controller.get();
        shadowOf(getMainLooper()).idle();
        pager = activity.findViewById(R.id.activity_home_VWPGR_home);
    }

    private View page(int position) {
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView();
    }

    private int footerIcon(int position) {
        RecyclerView footer = activity.findViewById(R.id.activity_home_RCYLV_footer);
        ImageView icon = footer.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.layout_inflate_footer_list_item_list_IMG_icon);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    private String text(int id) {
        return ((TextView) page(1).findViewById(id)).getText().toString();
    }

    @Test
    public void tabsAndFooterFollowThePages() throws Exception {
        NavigationDrawerActivityTest.answer(server);
        start();
        assertEquals(3, pager.getAdapter().getCount());
        TabLayout tabs = activity.findViewById(R.id.activity_home_TAB_home);
        assertEquals("Home", tabs.getTabAt(0).getText().toString());
        assertEquals("Profile", tabs.getTabAt(1).getText().toString());
        assertEquals("Favorites", tabs.getTabAt(2).getText().toString());
        FragmentPagerAdapter pages = (FragmentPagerAdapter) pager.getAdapter();
        assertTrue(pages.getItem(0) instanceof HomeMapFragment && pages.getItem(1) instanceof ProfileFragment
                && pages.getItem(2) instanceof FavoritiesFragment);
        // Home is selected: it shows its enabled icon, the others their disabled ones.
        assertEquals(R.drawable.icon_home_enable, footerIcon(0));
        assertEquals(R.drawable.icon_profile_disable, footerIcon(1));

        RecyclerView footer = activity.findViewById(R.id.activity_home_RCYLV_footer);
        footer.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.layout_inflate_footer_list_item_list_LAY_parent).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, pager.getCurrentItem());
        // A settled page change (no smooth scroll to wait for) moves the footer's selection.
        pager.setCurrentItem(1, false);
        shadowOf(getMainLooper()).idle();
        assertEquals(R.drawable.icon_home_disable, footerIcon(0));
        assertEquals(R.drawable.icon_profile_enable, footerIcon(1));
    }

    @Test
    public void profileLoadsWhenChosenAndSaves() throws Exception {
        NavigationDrawerActivityTest.answer(server, "api/user/profile", PROFILE, "check/login", "{'status':'1'}",
                "save/profile", "{'status':'1','long_message':'Your profile was updated','commonArr':{'token':'t5'}}");
        start();
        assertEquals("", text(R.id.fragment_profile_first_name_ET));
        pager.setCurrentItem(1);
        assertEquals("t1", server.take("api/user/profile").getHeader("Auth"));
        TestServer.idleUntil(() -> text(R.id.fragment_profile_first_name_ET).equals("Ann"));
        assertEquals("Mar 05 1990", text(R.id.fragment_profile_TXT_dateofbirth));
        assertEquals("+1 5550100", text(R.id.fragment_profile_phone_number_ET));
        assertEquals("Aug 31 2030", text(R.id.fragment_profile_TXT_expiry_date));
        assertEquals("Texas", text(R.id.fragment_profile_ET_state));
        assertTrue(((CheckBox) page(1).findViewById(R.id.fragment_profile_email_newsletter_CB)).isChecked());

        ((EditText) page(1).findViewById(R.id.fragment_profile_first_name_ET)).setText("Anna");
        page(1).findViewById(R.id.fragment_profile_contact_info_update_BTN).performClick();
        String form = server.take("save/profile").getBody().readUtf8();
        assertTrue(form, form.contains("first_name=Anna") && form.contains("birthday=03%2F05%2F1990")
                && form.contains("license_expiry=08%2F31%2F2030") && form.contains("license_number=D123") && form.contains("state=Texas"));
        TestServer.idleUntil(() -> "t5".equals(session.getCommonToken()));
    }

    @Test
    public void profileWithoutLicenceExpiryAsksForOneOnSave() throws Exception {
        NavigationDrawerActivityTest.answer(server, "api/user/profile", PROFILE.replace("'08/31/2030'", "null"), "check/login", "{'status':'1'}");
        start();
        pager.setCurrentItem(1);
        TestServer.idleUntil(() -> text(R.id.fragment_profile_first_name_ET).equals("Ann"));
        page(1).findViewById(R.id.fragment_profile_contact_info_update_BTN).performClick();
        assertEquals(activity.getString(R.string.txt_upload_slect_expiry_date), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void profileHiddenAtResumeOrLeftWhileLoadingStopsNothing() throws Exception {
        NavigationDrawerActivityTest.answer(server, "api/user/profile", PROFILE.replace("'profile':{", "'profile':{'extra_time':['30 min'],"),
                "check/login", "{'status':'1'}");
        start();
        Fragment profile = ((FragmentPagerAdapter) pager.getAdapter()).getItem(1);
        profile.setUserVisibleHint(false);
        pager.setCurrentItem(1, false);
        shadowOf(getMainLooper()).idle();
        profile.setUserVisibleHint(true);
        pager.setCurrentItem(0, false);
        shadowOf(getMainLooper()).idle();

        pager.setCurrentItem(1, false); // the reply is handled only once the screen is gone
        server.take("api/user/profile");
        controller.pause().stop().destroy();
        Thread.sleep(300);
        shadowOf(getMainLooper()).idle();
        assertEquals(null, profile.getActivity());
    }

    @Test
    public void profileShowsABirthdayInAnotherFormatAsItCame() throws Exception {
        NavigationDrawerActivityTest.answer(server, "api/user/profile", PROFILE.replace("03/05/1990", "1990-03-05"), "check/login", "{'status':'1'}");
        start();
        pager.setCurrentItem(1);
        TestServer.idleUntil(() -> text(R.id.fragment_profile_ET_state).equals("Texas"));
        assertEquals("1990-03-05", text(R.id.fragment_profile_TXT_dateofbirth));
    }

    @Test
    public void profilePreferencesAndLinks() throws Exception {
        NavigationDrawerActivityTest.answer(server, "api/user/profile", PROFILE, "check/login", "{'status':'1'}",
                "update/preferences", "{'status':'1','long_message':'Your preferences were updated'}");
        start();
        pager.setCurrentItem(1);
        TestServer.idleUntil(() -> text(R.id.fragment_profile_first_name_ET).equals("Ann"));
        ((CheckBox) page(1).findViewById(R.id.fragment_profile_text_rental_communication_CB)).setChecked(true);
        page(1).findViewById(R.id.fragment_profile_save_BTN).performClick();
        String form = server.take("update/preferences").getBody().readUtf8();
        for (String field : new String[]{"Billing_membership=0", "rental_communication=1", "newletter=1",
                "text_Billing_membership=1", "text_rental_communication=1"}) {
            assertTrue(form, form.contains(field));
        }

        page(1).findViewById(R.id.fragment_profile_TXT_reset).performClick();
        assertEquals(ChangePasswordActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        page(1).findViewById(R.id.fragment_profile_BTN_payment).performClick();
        assertEquals(ProfilePaymentActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void favouritesListTheSavedAddresses() throws Exception {
        NavigationDrawerActivityTest.answer(server, "get/favorite/address", "{'status':'1','commonArr':{'token':'t2'},'content':"
                + "{'response':[{'address_id':'1','title':'Work','address':'1 Main St, Town','lat':'1.5','lng':'2.5'}]}}");
        start();
        final ListView list = page(2).findViewById(R.id.fragment_favorities_LV_address);
        assertEquals("t1", server.take("get/favorite/address").getHeader("Auth"));
        TestServer.idleUntil(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Work", ((TextView) row.findViewById(R.id.layout_favorite_address_title_TXT)).getText().toString());
        assertEquals("1 Main St, Town", ((TextView) row.findViewById(R.id.layout_favorite_address_addr_TXT)).getText().toString());
        assertEquals("t2", session.getCommonToken());
    }
}
