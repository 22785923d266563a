/*
 * Robolectric tests drive the support screens against canned JSON registered on the TestServer
 * rule: the FAQ fragment's expandable list, the contact fragment's call, reason and comment flow,
 * and the activity that holds both behind tabs. Each test registers its answers before the screen
 * is created. It then waits with TestServer.idleUntil until views show values from the response,
 * and checks the UI state and the recorded requests. The contact test also seeds a token through
 * SharedPreference and checks that it is sent and then replaced.
 */
package fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.tabs.TabLayout;
import com.zendalia.R;
import com.zendalia.TestServer;
import com.zendalia.activities.homepage.ReportSupportActivity;
import com.zendalia.preference.SharedPreference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class SupportFragmentTest {
    /**
     * Answers are registered per path string, and take hands back the RecordedRequest made to that
     * path.
     */
    @Rule public TestServer server = new TestServer();

    /**
     * Shared response with a phone number, email and ext for the contact screen, and two reasons
     * at list positions 0 and 1 carrying values 1 and 5. It also holds one FAQ group with two
     * questions.
     */
    static final String SUPPORT = "{\"status\":\"1\",\"content\":{\"response\":{\"call_us\":\"+1 415 555 0100\",\"email_us\":\"support@zendalia.com\",\"ext\":\"200\","
            + "\"reasons\":[{\"label\":\"Billing question\",\"value\":\"1\"},{\"label\":\"Other\",\"value\":\"5\"}],"
            + "\"faq\":[{\"title\":\"Ending a rental\",\"questions\":[{\"question\":\"Where is my receipt?\",\"answer\":\"Open History.\"},"
            + "{\"question\":\"Where can I return the car?\",\"answer\":\"At any station.\"}]}]}}}";

    /**
     * Casts without a check, so every id passed here must name a TextView.
     */
    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void faqShowsGroupsAndOpensAnAnswer() throws Exception {
        server.answer("api/user/support", SUPPORT);
        FragmentActivity activity = FragmentHost.host(new SupportFragment());

        server.take("api/user/support");
        ExpandableListView faq = activity.findViewById(R.id.fragment_faq_EXPLV_faq);
        // Rows appear only after the support response is handled; child 0 is then the header of
        // the single group.
        TestServer.idleUntil(() -> faq.getChildCount() > 0);
        assertEquals("Ending a rental", text(faq.getChildAt(0), R.id.layout_inflate_parent_list_item_TXT_title));

        faq.expandGroup(0);
        shadowOf(Looper.getMainLooper()).idle();
        // With group 0 expanded, child 0 is still its header, so index 1 is the first question
        // row.
        View question = faq.getChildAt(1);
        assertEquals("Where is my receipt?", text(question, R.id.layout_inflate_child_list_item_TXT_title));
        // An answer starts hidden and is shown by a tap on the question's title layout.
        assertEquals(View.GONE, question.findViewById(R.id.layout_inflate_child_list_item_TXT_answer).getVisibility());
        question.findViewById(R.id.layout_inflate_child_list_item_LAY_title).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, faq.getChildAt(1).findViewById(R.id.layout_inflate_child_list_item_TXT_answer).getVisibility());
        assertEquals("Open History.", text(faq.getChildAt(1), R.id.layout_inflate_child_list_item_TXT_answer));
    }

    @Test
    public void contactChecksReasonAndCommentThenSubmits() throws Exception {
        // Token t1 must reach the Auth header of the submit request; the submit answer carries t2,
        // which is then expected stored in its place.
        new SharedPreference(RuntimeEnvironment.getApplication()).putCommonToken("t1");
        server.answer("api/user/support", SUPPORT)
                .answer("api/user/contact/submit", "{\"status\":\"1\",\"long_message\":\"Thank you\",\"commonArr\":{\"token\":\"t2\"}}");
        ContactFragment contact = new ContactFragment();
        FragmentActivity activity = FragmentHost.host(contact);
        View root = contact.getView();
        TestServer.idleUntil(() -> text(root, R.id.fragment_contact_email_id_TXT).equals("support@zendalia.com"));
        assertEquals("200", text(root, R.id.ext));

        root.findViewById(R.id.fragment_contact_go_to_call_dialpad_BTN).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The number goes into the tel: URI as given, with the plus and spaces kept.
        assertEquals("tel:+1 415 555 0100", dial.getDataString());

        // Validation order: with no reason chosen, a toast comes first; only once a reason is
        // picked does an empty comment set an error on the field.
        root.findViewById(R.id.fragment_contact_submit_BTN).performClick();
        assertEquals(activity.getString(R.string.please_select_the_reason), ShadowToast.getTextOfLatestToast());

        root.findViewById(R.id.fragment_contact_select_the_reason_LAY).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView reasons = dialog.findViewById(R.id.dialog_select_reason_LV);
        // Position 1 is the second reason, Other, whose value 5 the request must carry as
        // reason_id.
        shadowOf(reasons).performItemClick(1);
        assertEquals("Other", text(root, R.id.fragment_contact_selected_reason_TXT));

        root.findViewById(R.id.fragment_contact_submit_BTN).performClick();
        TextView comment = root.findViewById(R.id.fragment_contact_report_comment_ET);
        assertEquals(activity.getString(R.string.please_enter_the_comment), comment.getError().toString());

        comment.setText("The car smelled of smoke");
        root.findViewById(R.id.fragment_contact_submit_BTN).performClick();
        RecordedRequest submit = server.take("api/user/contact/submit");
        assertEquals("t1", submit.getHeader("Auth"));
        String body = submit.getBody().readUtf8();
        // The body is form-encoded with spaces as %20, so the raw string is searched as sent.
        assertTrue(body, body.contains("reason_id=5") && body.contains("description=The%20car%20smelled%20of%20smoke"));
        // An emptied comment shows that the success response has been handled, so the token check
        // after it is not early.
        TestServer.idleUntil(() -> comment.getText().length() == 0);
        assertEquals("t2", new SharedPreference(activity).getCommonToken());
    }

    @Test
    public void reportSupportActivityShowsFaqAndContactAndBackCloses() throws Exception {
        server.answer("api/user/support", SUPPORT);
        ReportSupportActivity activity = Robolectric.buildActivity(ReportSupportActivity.class).setup().get();

        TabLayout tabs = activity.findViewById(R.id.fragment_support_tabLayout);
        assertEquals("FAQ", tabs.getTabAt(0).getText().toString());
        assertEquals("Contact", tabs.getTabAt(1).getText().toString());
        ExpandableListView faq = activity.findViewById(R.id.fragment_faq_EXPLV_faq);
        TestServer.idleUntil(() -> faq.getChildCount() > 0);
        // Searching the whole content view also reaches the Contact tab's phone field, showing
        // that fragment is created and filled beside the FAQ.
        TestServer.idleUntil(() -> text(activity.findViewById(android.R.id.content), R.id.fragment_contact_phone_number_TXT).equals("+1 415 555 0100"));

        activity.findViewById(R.id.fragment_support_LAY_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
