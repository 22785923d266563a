package com.zendalia;

import static com.zendalia.activities.login.LoginTests.alert;
import static com.zendalia.activities.login.LoginTests.alertShows;
import static com.zendalia.activities.login.LoginTests.form;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.zendalia.preference.SharedPreference;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import cn.pedant.SweetAlert.SweetAlertDialog;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {
    @Rule public TestServer server = new TestServer();
    private final SharedPreference session = new SharedPreference(RuntimeEnvironment.getApplication());
    private ChangePasswordActivity activity;

    @Before
    public void setUp() {
        session.putCommonToken("t6");
        activity = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
    }

    private void change(String current, String fresh, String confirm) {
        ((EditText) activity.findViewById(R.id.activity_change_password_ET_oldpassword)).setText(current);
        ((EditText) activity.findViewById(R.id.activity_change_password_ET_newpassword)).setText(fresh);
        ((EditText) activity.findViewById(R.id.activity_change_password_ET_confimrpassword)).setText(confirm);
        activity.findViewById(R.id.activity_change_password_BTN_confirm).performClick();
    }

    @Test
    public void changedPasswordShowsSuccessAndCloses() throws Exception {
        change("secret12", " secret34 ", "secret34");
        server.reply("{\"status\":\"1\",\"long_message\":\"Your password was changed\",\"commonArr\":{\"token\":\"t7\"}}");
        RecordedRequest request = server.take();
        assertEquals("/v3/api/user/change/password", request.getPath());
        assertEquals("t6", request.getHeader("Auth"));
        Map<String, String> sent = form(request);
        assertEquals("secret12", sent.get("current_password"));
        assertEquals("secret34", sent.get("new_password"));
        assertEquals("secret34", sent.get("confirm_password"));
        TestServer.idleUntil(() -> alertShows(SweetAlertDialog.SUCCESS_TYPE, "Your password was changed"));
        assertEquals("t7", session.getCommonToken());
        alert().getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void checksStopAtTheFirstFailure() {
        change("", "", "");
        assertEquals(activity.getString(R.string.txt_error_current_password), ShadowToast.getTextOfLatestToast());
        change("secret12", " ", "");
        assertEquals(activity.getString(R.string.txt_error_new_password), ShadowToast.getTextOfLatestToast());
        change("secret12", "secret34", "");
        assertEquals(activity.getString(R.string.txt_error_confirm_password), ShadowToast.getTextOfLatestToast());
        change("secret12", "secret34", "secret43");
        assertEquals(activity.getString(R.string.txt_error_equal_password), ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.requestCount());
    }

    @Test
    public void wrongCurrentPasswordShowsTheServersMessage() throws Exception {
        change("wrong", "secret34", "secret34");
        server.reply("{\"status\":\"0\",\"long_message\":\"Your current password is not correct\"}");
        server.take();
        TestServer.idleUntil(() -> alertShows(SweetAlertDialog.WARNING_TYPE, "Your current password is not correct"));
        assertFalse(activity.isFinishing());
        assertEquals("t6", session.getCommonToken());
    }
}
