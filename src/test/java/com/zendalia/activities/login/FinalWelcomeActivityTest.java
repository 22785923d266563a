/*
 * Tests the last sign-up screen and the review screen after it. Checkbox taps on
 * FinalWelcomeActivity become 1/0 form fields in the preferences request, which carries the stored
 * token as Auth. A success reply logs the session in, stores the new token and opens
 * FinalReviewActivity. Its start button then opens the drawer home on a fresh task. A refused
 * reply shows the server's warning, leaves the session logged out and starts nothing.
 */
package com.zendalia.activities.login;

import static com.zendalia.activities.login.LoginTests.alertShows;
import static com.zendalia.activities.login.LoginTests.form;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zendalia.NavigationDrawerActivity;
import com.zendalia.R;
import com.zendalia.TestServer;
import com.zendalia.preference.SharedPreference;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import cn.pedant.SweetAlert.SweetAlertDialog;
import okhttp3.mockwebserver.RecordedRequest;

/** FinalWelcomeActivity's opt-ins, then FinalReviewActivity. */
@RunWith(RobolectricTestRunner.class)
public class FinalWelcomeActivityTest {
    @Rule public TestServer server = new TestServer();
    /**
     * The test and the screen share this SharedPreference session, so the asserts see the values
     * the screen wrote.
     */
    private final SharedPreference session = new SharedPreference(RuntimeEnvironment.getApplication());
    private FinalWelcomeActivity activity;

    @Before
    public void setUp() {
        // The token is stored before the screen is built, so the preferences request sends t4 as
        // Auth.
        session.putCommonToken("t4");
        activity = Robolectric.buildActivity(FinalWelcomeActivity.class).setup().get();
    }

    @Test
    public void optInsAreSavedThenReviewStartsTheApp() throws Exception {
        // Notifications are tapped once, text messages twice (on, then off again) and email once.
        // The expected fields are therefore 1, 0 and 1.
        activity.findViewById(R.id.activity_final_welcome_CHKBX_notification).performClick();
        activity.findViewById(R.id.activity_final_welcome_CHKBX_text_messages).performClick();
        activity.findViewById(R.id.activity_final_welcome_CHKBX_text_messages).performClick();
        activity.findViewById(R.id.activity_final_welcome_CHKBX_email).performClick();
        activity.findViewById(R.id.activity_final_welcome_BTN_finish).performClick();
        server.reply("{\"status\":\"1\",\"commonArr\":{\"token\":\"t5\"}}");
        RecordedRequest request = server.take();
        assertEquals("/v3/api/user/save/preferences", request.getPath());
        assertEquals("t4", request.getHeader("Auth"));
        Map<String, String> sent = form(request);
        assertEquals("1", sent.get("app_push_notifications"));
        assertEquals("0", sent.get("text_messages"));
        assertEquals("1", sent.get("emails"));
        TestServer.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent review = shadowOf(activity).getNextStartedActivity();
        assertEquals(FinalReviewActivity.class.getName(), review.getComponent().getClassName());
        // Only the success reply marks the session logged in and swaps the token from t4 to t5.
        assertTrue(session.isLoggedIn());
        assertEquals("t5", session.getCommonToken());

        FinalReviewActivity last = Robolectric.buildActivity(FinalReviewActivity.class, review).setup().get();
        last.findViewById(R.id.activity_finalreview_BTN_startnow).performClick();
        Intent home = shadowOf(last).getNextStartedActivity();
        assertEquals(NavigationDrawerActivity.class.getName(), home.getComponent().getClassName());
        // The flags must equal exactly NEW_TASK plus CLEAR_TASK, with no other flag set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
    }

    @Test
    public void refusedPreferencesShowTheServersMessage() throws Exception {
        // Finish is pressed with no boxes ticked, and the server refuses.
        activity.findViewById(R.id.activity_final_welcome_BTN_finish).performClick();
        server.reply("{\"status\":\"0\",\"long_message\":\"Your session has expired, please sign in again\"}");
        server.take();
        TestServer.idleUntil(() -> alertShows(SweetAlertDialog.WARNING_TYPE, "Your session has expired, please sign in again"));
        // A refused save must leave the session logged out and must not move on.
        assertFalse(session.isLoggedIn());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
