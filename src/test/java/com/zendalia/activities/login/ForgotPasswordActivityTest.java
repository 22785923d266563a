/*
 * Checks the reset-password screen. Its email field is checked locally first, and a request goes
 * out only for a well-formed address. The server's long_message is then shown as a success alert,
 * whose confirm button closes the screen, or as a warning that keeps the screen open. The reset
 * helper sets the field and taps the reset button.
 */
package com.zendalia.activities.login;

import static com.zendalia.activities.login.LoginTests.alert;
import static com.zendalia.activities.login.LoginTests.alertShows;
import static com.zendalia.activities.login.LoginTests.form;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.zendalia.R;
import com.zendalia.TestServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.pedant.SweetAlert.SweetAlertDialog;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordActivityTest {
    @Rule public TestServer server = new TestServer();
    private ForgotPasswordActivity activity;
    private EditText email;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        email = activity.findViewById(R.id.activity_forgotpassword_TXT_emailaddress);
    }

    private void reset(String address) {
        email.setText(address);
        activity.findViewById(R.id.dactivity_forgotpassword_BTN_reset).performClick();
    }

    @Test
    public void resetIsSentAndTheSuccessAlertClosesTheScreen() throws Exception {
        // The spaces around the address must be trimmed before it is sent.
        reset(" ann@zendalia.test ");
        server.reply("{\"status\":\"1\",\"long_message\":\"We sent password reset instructions\"}");
        RecordedRequest request = server.take();
        assertEquals("/v3/api/user/forgot/password", request.getPath());
        assertEquals("ann@zendalia.test", form(request).get("email"));
        TestServer.idleUntil(() -> alertShows(SweetAlertDialog.SUCCESS_TYPE, "We sent password reset instructions"));
        // Confirming the success alert is what closes the screen.
        alert().getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void checksStopAtTheFirstFailure() {
        // An empty field gets the missing-email error, and text with no "@" gets the invalid-email
        // error. Neither sends a request.
        reset("");
        assertEquals(activity.getString(R.string.txt_error_email), email.getError().toString());
        reset("ann.zendalia.test");
        assertEquals(activity.getString(R.string.txt_error_valid_email), email.getError().toString());
        assertEquals(0, server.requestCount());
    }

    @Test
    public void unknownEmailShowsTheServersMessage() throws Exception {
        reset("nobody@zendalia.test");
        server.reply("{\"status\":\"0\",\"long_message\":\"No account uses this email address\"}");
        server.take();
        TestServer.idleUntil(() -> alertShows(SweetAlertDialog.WARNING_TYPE, "No account uses this email address"));
        // After a server refusal the screen stays open so the user can try again.
        assertFalse(activity.isFinishing());
    }
}
