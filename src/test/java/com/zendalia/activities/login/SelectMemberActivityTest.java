/*
 * Robolectric tests of the membership chooser, which receives the memberships as JSON in the
 * MEMBER_LIST extra. The tests check that the list shows the items and moves the tick to the
 * chosen one. Next must post the chosen id as membership_type and open the document screen that
 * belongs to that membership. The tests also check that rebinding a card does not duplicate its
 * rows, and that a missing choice, a refusal, an HTTP error and a failed connection each show the
 * matching alert and start nothing.
 */
package com.zendalia.activities.login;

import static com.zendalia.activities.login.LoginTests.MEMBERSHIPS;
import static com.zendalia.activities.login.LoginTests.alertShows;
import static com.zendalia.activities.login.LoginTests.form;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zendalia.R;
import com.zendalia.TestServer;
import com.zendalia.adapters.MemberShipAdapter;
import com.zendalia.pojo.MempershipPojo;
import com.zendalia.preference.SharedPreference;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import cn.pedant.SweetAlert.SweetAlertDialog;
import okhttp3.mockwebserver.MockResponse;

@RunWith(RobolectricTestRunner.class)
public class SelectMemberActivityTest {
    @Rule public TestServer server = new TestServer();
    private final SharedPreference session = new SharedPreference(RuntimeEnvironment.getApplication());
    private SelectMemberActivity activity;
    private ListView list;

    @Before
    public void setUp() {
        // The token a verified user holds when reaching this screen; a successful save replaces it
        // with t3.
        session.putCommonToken("t2");
        // The list as the OTP screen hands it on (MempershipPojo through Gson).
        String members = MEMBERSHIPS.replace("\"membership_id\"", "\"membershipid\"").replace("\"total_validity\"", "\"totalvalidity\"")
                .replace("\"important\"", "\"importants\"");
        // The intent carries the list with its keys renamed.
        activity = Robolectric.buildActivity(SelectMemberActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SelectMemberActivity.class).putExtra("MEMBER_LIST", members)).setup().get();
        list = activity.findViewById(R.id.activity_select_membership_RCYLVW);
        // Lays out the list's items, so getChildAt can reach them.
        shadowOf(list).populateItems();
    }

    /**
     * Clicks an item, then lays the list out again, so the ticks reflect the new choice.
     */
    private void choose(int position) {
        shadowOf(list).performItemClick(position);
        shadowOf(list).populateItems();
    }

    /**
     * Clicks Next and queues a success with token t3. It checks that the posted membership_type
     * equals the given id, waits for a screen to start, and returns that intent, consuming it.
     */
    private Intent next(String membershipId) throws Exception {
        activity.findViewById(R.id.activity_select_membership_BTN_next).performClick();
        server.reply("{\"status\":\"1\",\"commonArr\":{\"token\":\"t3\"}}");
        assertEquals(membershipId, form(server.take()).get("membership_type"));
        TestServer.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void chosenMembershipIsSavedAndOpensItsDocumentsScreen() throws Exception {
        assertEquals(2, list.getChildCount());
        assertEquals("community", ((TextView) list.getChildAt(1).findViewById(R.id.layout_inflate_membership_list_item_TXT_title)).getText().toString());
        choose(1);
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.layout_inflate_membership_list_item_IMG_tick).getVisibility());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.layout_inflate_membership_list_item_IMG_tick).getVisibility());
        // Membership "2", community, leads to CommunityDocumentActivity.
        assertEquals(CommunityDocumentActivity.class.getName(), next("2").getComponent().getClassName());
        assertEquals("t3", session.getCommonToken());
        // The chooser stays open after Next, so a second choice can be made; membership "1" leads
        // to StandardDocumentUploadActivity.
        choose(0);
        assertEquals(StandardDocumentUploadActivity.class.getName(), next("1").getComponent().getClassName());
    }

    @Test
    public void aReboundMembershipCardListsItsTermsOnce() {
        MempershipPojo member = new MempershipPojo();
        member.setTerms(new ArrayList<>(Arrays.asList("No smoking")));
        member.setContent(new ArrayList<>(Arrays.asList("Free parking")));
        MemberShipAdapter adapter = new MemberShipAdapter(new ArrayList<>(Arrays.asList(member)), activity, pojo -> { });
        // A holder is created with the list as parent and view type 0.
        MemberShipAdapter.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.onBindViewHolder(holder, 0);
        // Binding the same holder twice must still leave one row per term and per content item, so
        // each bind must replace the earlier rows rather than add to them.
        adapter.onBindViewHolder(holder, 0);
        assertEquals(1, ((ViewGroup) holder.itemView.findViewById(R.id.layout_inflate_membership_list_item_LAY_content)).getChildCount());
        assertEquals(1, ((ViewGroup) holder.itemView.findViewById(R.id.layout_inflate_membership_list_item_LAY_terms)).getChildCount());
    }

    @Test
    public void nextWithNothingChosenAsksForAMembership() {
        activity.findViewById(R.id.activity_select_membership_BTN_next).performClick();
        // With nothing chosen, Next shows an error alert asking for a membership.
        assertEquals(true, alertShows(SweetAlertDialog.ERROR_TYPE, activity.getString(R.string.txt_select_membership)));
        // The missing choice is caught before any request reaches the server.
        assertEquals(0, server.requestCount());
    }

    @Test
    public void refusedMembershipShowsTheServersMessage() throws Exception {
        choose(0);
        activity.findViewById(R.id.activity_select_membership_BTN_next).performClick();
        // A status "0" reply shows its long_message as a warning.
        server.reply("{\"status\":\"0\",\"long_message\":\"Please verify your phone number first\"}");
        server.take();
        TestServer.idleUntil(() -> alertShows(SweetAlertDialog.WARNING_TYPE, "Please verify your phone number first"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void failedSubmissionTellsTheUser() throws Exception {
        choose(0);
        // An HTTP 500 whose body has a long_message still shows that message as a warning.
        server.server.enqueue(new MockResponse().setResponseCode(500).setBody("{\"status\":\"0\",\"long_message\":\"Server error\"}"));
        activity.findViewById(R.id.activity_select_membership_BTN_next).performClick();
        server.take();
        TestServer.idleUntil(() -> alertShows(SweetAlertDialog.WARNING_TYPE, "Server error"));
        server.server.shutdown(); // the connection fails
        activity.findViewById(R.id.activity_select_membership_BTN_next).performClick();
        // With the server down, the request fails to connect, and an error alert with the
        // no-internet text is shown instead.
        TestServer.idleUntil(() -> alertShows(SweetAlertDialog.ERROR_TYPE, activity.getString(R.string.nointernet_text)));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
