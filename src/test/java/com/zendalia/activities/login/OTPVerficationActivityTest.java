/*
 * Robolectric tests of the screen that checks a phone verification code, run against the mock web
 * server that the TestServer rule provides. Before each test the session holds token t1, and the
 * activity starts with an intent that carries the code, the phone number and the dial code. Each
 * test clicks a control and queues the server's reply. It then takes the recorded request to check
 * the form fields that were posted, and waits with idleUntil for the screen to react. The tests
 * cover a confirmed code, a resent code and a refused code.
 */
package com.zendalia.activities.login;

import static com.zendalia.activities.login.LoginTests.MEMBERSHIPS;
import static com.zendalia.activities.login.LoginTests.alertShows;
import static com.zendalia.activities.login.LoginTests.form;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.zendalia.R;
import com.zendalia.TestServer;
import com.zendalia.preference.SharedPreference;

import org.json.JSONArray;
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

@RunWith(RobolectricTestRunner.class)
public class OTPVerficationActivityTest {
    @Rule public TestServer server = new TestServer();
    /**
     * The preference store is built on the application context, so the test reads the same token
     * that the activity saves.
     */
    private final SharedPreference session = new SharedPreference(RuntimeEnvironment.getApplication());
    private OTPVerficationActivity activity;

    @Before
    public void setUp() {
        // The server reply replaces t1 only on success, which lets each test tell whether the
        // token changed.
        session.putCommonToken("t1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OTPVerficationActivity.class)
                .putExtra("VERIFICATION_CODE", "4821").putExtra("PHONE_NUMBER", "6502530000").putExtra("DIAL_CODE", "+1");
        // setup() runs the activity through create, start and resume, so its views exist before
        // any click.
        activity = Robolectric.buildActivity(OTPVerficationActivity.class, intent).setup().get();
    }

    /**
     * Joins the text of the four one-digit boxes in order; right after start they read "4821",
     * taken from the VERIFICATION_CODE extra.
     */
    private String code() {
        StringBuilder code = new StringBuilder();
        for (int id : new int[]{R.id.activity_otpverification_ET_otp1, R.id.activity_otpverification_ET_otp2,
                R.id.activity_otpverification_ET_otp3, R.id.activity_otpverification_ET_otp4})
            code.append(((EditText) activity.findViewById(id)).getText());
        return code.toString();
    }

    @Test
    public void confirmChecksTheCodeAndOpensTheMemberships() throws Exception {
        assertEquals("4821", code());
        activity.findViewById(R.id.activity_otpverification_BTN_confirm).performClick();
        // Status "1" with a new token in commonArr and the two memberships under
        // content.membership.
        server.reply("{\"status\":\"1\",\"commonArr\":{\"token\":\"t2\"},\"content\":{\"membership\":" + MEMBERSHIPS + "}}");
        RecordedRequest request = server.take();
        assertEquals("/v3/api/user/verification/code", request.getPath());
        // The stored token is sent in the Auth header.
        assertEquals("t1", request.getHeader("Auth"));
        Map<String, String> sent = form(request);
        assertEquals("check", sent.get("type"));
        assertEquals("4821", sent.get("verification_code"));
        assertEquals("6502530000", sent.get("phone_number"));
        assertEquals("+1", sent.get("dial_code"));
        // The reply is handled asynchronously, so the test waits for the activity to finish before
        // it looks for the screen it started.
        TestServer.idleUntil(() -> activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectMemberActivity.class.getName(), next.getComponent().getClassName());
        // The memberships are handed on as a JSON string, and each "important" entry comes out
        // under "importants" with a newline appended: "Upload your card" becomes "Upload your
        // card\n".
        JSONArray members = new JSONArray(next.getStringExtra("MEMBER_LIST"));
        assertEquals(2, members.length());
        assertEquals("Upload your card\n", members.getJSONObject(1).getJSONArray("importants").getString(0));
        assertEquals("t2", session.getCommonToken());
    }

    @Test
    public void resendGetsANewCode() throws Exception {
        activity.findViewById(R.id.activity_otpverification_LAY_resend).performClick();
        // A successful "get" reply carries the new code in content.verification_code.
        server.reply("{\"status\":\"1\",\"commonArr\":{\"token\":\"t2\"},\"content\":{\"verification_code\":\"0375\"}}");
        Map<String, String> sent = form(server.take());
        assertEquals("get", sent.get("type"));
        // A resend posts an empty verification_code.
        assertEquals("", sent.get("verification_code"));
        // The new code is spread over the four boxes, so the joined text becomes "0375".
        TestServer.idleUntil(() -> code().equals("0375"));
        assertEquals("t2", session.getCommonToken());
    }

    @Test
    public void wrongCodeShowsTheServersMessage() throws Exception {
        ((EditText) activity.findViewById(R.id.activity_otpverification_ET_otp4)).setText("9");
        // Changing the fourth box from "1" to "9" turns 4821 into 4829. The posted value then
        // shows that confirm reads the boxes and not the intent extra.
        activity.findViewById(R.id.activity_otpverification_BTN_confirm).performClick();
        server.reply("{\"status\":\"0\",\"long_message\":\"The verification code is not correct\"}");
        assertEquals("4829", form(server.take()).get("verification_code"));
        // A status "0" reply shows its long_message in a warning alert.
        TestServer.idleUntil(() -> alertShows(SweetAlertDialog.WARNING_TYPE, "The verification code is not correct"));
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A refused check keeps the old token.
        assertTrue(session.getCommonToken().equals("t1"));
    }
}
