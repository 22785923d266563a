/*
 * Tests LoginActivity's tab pager together with SignInFragment. EventBus strings switch pages, and
 * the form is checked before anything is sent. A successful login is routed by the profile's
 * status, membership and step to the matching screen. Helpers set the GPS provider, the location
 * permissions and network state on Robolectric shadows. They find views inside the live fragment
 * and replay the login with a chosen profile. Sign-in can also be held by a location permission
 * request or a location settings dialog; the tests check that each result leads on to the login
 * request.
 */
package com.zendalia.activities.login;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static com.zendalia.activities.login.LoginTests.MEMBERSHIPS;
import static com.zendalia.activities.login.LoginTests.alert;
import static com.zendalia.activities.login.LoginTests.alertShows;
import static com.zendalia.activities.login.LoginTests.form;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zendalia.NavigationDrawerActivity;
import com.zendalia.R;
import com.zendalia.TestServer;
import com.zendalia.preference.SharedPreference;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Map;

import cn.pedant.SweetAlert.SweetAlertDialog;
import fragment.SignInFragment;
import fragment.SignupFragment;
import okhttp3.mockwebserver.RecordedRequest;

/** LoginActivity's tabs and its sign-in page (SignInFragment). */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Rule public TestServer server = new TestServer();
    private LoginActivity activity;
    private final SharedPreference session = new SharedPreference(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() {
        // GPS is on by default so sign-in is not held by the location settings dialog. Only the
        // test about that dialog turns it off.
        setGps(true);
        // These stored links are the ones the terms and privacy views open.
        session.termsandcondition("https://zendalia.test/terms", "https://zendalia.test/privacy");
    }

    /**
     * When permitted is true, the location permissions are granted before the activity is built.
     * When it is false, sign-in has to ask for them.
     */
    private void start(boolean permitted) {
        if (permitted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void setGps(boolean on) {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    /**
     * Going offline saves the current network info in the static field, and going online puts it
     * back. Calling it with true before any call with false would therefore set a null network,
     * which means offline.
     */
    private static void setOnline(boolean online) {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        if (!online) network = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(online ? network : null);
    }

    private static NetworkInfo network;

    /**
     * The fragment of the given class is looked up among the activity's fragments, and the view is
     * read from its view. The test fails if no such fragment is attached.
     */
    private <T extends android.view.View> T view(Class<? extends Fragment> page, int id) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (page.isInstance(fragment)) return fragment.requireView().findViewById(id);
        throw new AssertionError("no " + page.getSimpleName());
    }

    private void signIn(String email, String password) {
        this.<EditText>view(SignInFragment.class, R.id.fragment_signin_ET_emailaddress).setText(email);
        this.<EditText>view(SignInFragment.class, R.id.fragment_signin_ET_password).setText(password);
        view(SignInFragment.class, R.id.fragment_signin_BTN_signin).performClick();
        // Idling runs the work that the click posts before the test looks at the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The login reply is queued with the given profile, and the sign-in button is tapped again.
     * The fields filled by the earlier signIn are reused, so this helper needs that call to have
     * run first.
     */
    private Intent loginRoutes(String profile) throws Exception {
        server.reply("{\"status\":\"1\",\"commonArr\":{\"token\":\"tok\"},\"content\":{\"profile\":" + profile + "}}");
        view(SignInFragment.class, R.id.fragment_signin_BTN_signin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("/v3/api/user/login", server.take().getPath());
        TestServer.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void tabsSwitchOnTheFragmentsEvents() {
        start(true);
        ViewPager pager = activity.findViewById(R.id.activity_login_VWPGR_signin);
        TabLayout tabs = activity.findViewById(R.id.activity_login_TAB_signin);
        TextView member = activity.findViewById(R.id.activity_login_TXT_member);
        assertEquals("Sign in", tabs.getTabAt(0).getText().toString());
        assertEquals("Sign up", tabs.getTabAt(1).getText().toString());
        // The activity reacts to these plain string events by changing the pager page and the
        // member text under the tabs.
        EventBus.getDefault().post("changeToSignUpFragment");
        assertEquals(1, pager.getCurrentItem());
        assertEquals(activity.getString(R.string.activity_login_TXT_member1), member.getText().toString());
        EventBus.getDefault().post("changeToSignInFragment");
        assertEquals(0, pager.getCurrentItem());
        assertEquals(activity.getString(R.string.activity_login_TXT_member), member.getText().toString());
    }

    @Test
    public void signInSendsTheLoginAndEachStepOpensItsScreen() throws Exception {
        start(true);
        // Spaces around the email and password must be trimmed before sending.
        signIn(" ann@zendalia.test ", "secret1 ");
        // A Completed profile goes straight to the drawer home.
        server.reply("{\"status\":\"1\",\"commonArr\":{\"token\":\"tok\"},\"content\":{\"profile\":{\"status\":\"Completed\",\"step\":\"5\"}}}");
        RecordedRequest login = server.take();
        assertEquals("/v3/api/user/login", login.getPath());
        // Device-Info is manufacturer, model and OS release, joined by commas.
        assertEquals(Build.MANUFACTURER + "," + Build.MODEL + "," + Build.VERSION.RELEASE, login.getHeader("Device-Info"));
        Map<String, String> sent = form(login);
        assertEquals("ann@zendalia.test", sent.get("email"));
        assertEquals("secret1", sent.get("password"));
        assertEquals("android", sent.get("device_type"));
        TestServer.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(NavigationDrawerActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, home.getFlags());
        assertTrue(session.isLoggedIn());
        assertEquals("tok", session.getCommonToken());

        // The format arguments are membership, then step. For example, ("", "2") opens member
        // selection, ("1", "3") the standard documents and ("2", "3") the community documents.
        // ("2", "4") opens payment, and ("2", "5") the final welcome.
        String steps = "{\"status\":\"Pending\",\"membership\":\"%s\",\"membershipArr\":" + MEMBERSHIPS + ",\"step\":\"%s\"}";
        Intent members = loginRoutes(String.format(steps, "", "2"));
        assertEquals(SelectMemberActivity.class.getName(), members.getComponent().getClassName());
        // The membership list goes to SelectMemberActivity as JSON in the MEMBER_LIST extra, and
        // its second entry is checked.
        JSONArray list = new JSONArray(members.getStringExtra("MEMBER_LIST"));
        assertEquals("community", list.getJSONObject(1).getString("name"));
        assertEquals("Half fees\n", list.getJSONObject(1).getJSONArray("content").getString(0));
        assertEquals(StandardDocumentUploadActivity.class.getName(), loginRoutes(String.format(steps, "1", "3")).getComponent().getClassName());
        assertEquals(CommunityDocumentActivity.class.getName(), loginRoutes(String.format(steps, "2", "3")).getComponent().getClassName());
        assertEquals(AddPaymentActivity.class.getName(), loginRoutes(String.format(steps, "2", "4")).getComponent().getClassName());
        assertEquals(FinalWelcomeActivity.class.getName(), loginRoutes(String.format(steps, "2", "5")).getComponent().getClassName());
    }

    @Test
    public void stepOneOpensTheSignUpFormFilledFromTheStoredDetails() throws Exception {
        start(true);
        signIn("ann@zendalia.test", "secret1");
        // A Pending profile at step 1 goes back to the sign-up page filled from detailsArr,
        // instead of opening a new screen.
        server.reply("{\"status\":\"1\",\"commonArr\":{\"token\":\"tok1\"},\"content\":{\"profile\":{\"status\":\"Pending\",\"step\":\"1\","
                + "\"detailsArr\":{\"first_name\":\"Ann\",\"last_name\":\"Lee\",\"email\":\"ann@zendalia.test\",\"dial_code\":\"+33\","
                + "\"phone_number\":\"0612345678\",\"birthday\":\"05/07/1990\"}}}}");
        server.take();
        ViewPager pager = activity.findViewById(R.id.activity_login_VWPGR_signin);
        TestServer.idleUntil(() -> pager.getCurrentItem() == 1);
        assertEquals("Ann", session.getSignupUserDetails().get(0).getFirstName());
        assertTrue(session.getFromSignUp());
        assertEquals("tok1", session.getCommonToken());
        assertEquals("Ann", this.<EditText>view(SignupFragment.class, R.id.fragment_signup_ET_firstname).getText().toString());
        assertEquals("+33", this.<TextView>view(SignupFragment.class, R.id.fragment_signup_TXT_country).getText().toString());
        assertEquals("0612345678", this.<EditText>view(SignupFragment.class, R.id.fragment_signup_TXT_mobile).getText().toString());
        // The birthday 05/07/1990 is shown as "May 07 1990", so it is read with the month first.
        assertEquals("May 07 1990", this.<TextView>view(SignupFragment.class, R.id.fragment_signup_TXT_dateofbirth).getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void checksStopAtTheFirstFailure() {
        start(true);
        EditText email = view(SignInFragment.class, R.id.fragment_signin_ET_emailaddress);
        EditText password = view(SignInFragment.class, R.id.fragment_signin_ET_password);
        // The checks run in order: a blank email gets the missing-email error, and "ann@" gets the
        // invalid-email error. A password of only spaces gets the password error.
        signIn(" ", "");
        assertEquals(activity.getString(R.string.txt_error_email), email.getError().toString());
        signIn("ann@", "");
        assertEquals(activity.getString(R.string.txt_error_valid_email), email.getError().toString());
        signIn("ann@zendalia.test", "  ");
        assertEquals(activity.getString(R.string.txt_error_valid_password), password.getError().toString());
        assertEquals(0, server.requestCount());
    }

    @Test
    public void refusedLoginShowsTheServersMessage() throws Exception {
        start(true);
        signIn("ann@zendalia.test", "wrong");
        server.reply("{\"status\":\"0\",\"long_message\":\"Invalid email or password\"}");
        server.take();
        TestServer.idleUntil(() -> alertShows(SweetAlertDialog.WARNING_TYPE, "Invalid email or password"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void grantedPermissionReachesTheFragmentAndSignsIn() throws Exception {
        start(false);
        signIn("ann@zendalia.test", "secret1");
        // With no permission, tapping sign-in asks for fine location first and sends nothing yet.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        shadowOf(activity.getApplication()).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        // Passing the grant to the activity must reach the fragment and start the login.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("/v3/api/user/login", server.take().getPath());
    }

    @Test
    public void locationDialogResultReachesTheFragment() throws Exception {
        setGps(false);
        start(true);
        signIn("ann@zendalia.test", "secret1");
        ShadowActivity.IntentForResult dialog = shadowOf(activity).getNextStartedActivityForResult();
        // 199 is the request code of the location settings dialog that sign-in starts when GPS is
        // off.
        assertEquals(199, dialog.requestCode);
        // Cancelling the dialog sends nothing.
        shadowOf(activity).receiveResult(dialog.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, server.requestCount());
        setGps(true);
        setOnline(false);
        // Accepting it while offline shows the no-internet error alert instead of sending the
        // login.
        shadowOf(activity).receiveResult(dialog.intent, Activity.RESULT_OK, null);
        assertTrue(alertShows(SweetAlertDialog.ERROR_TYPE, activity.getString(R.string.nointernet_text)));
        alert().dismiss();
        setOnline(true);
        // Accepting it again once online sends the login.
        shadowOf(activity).receiveResult(dialog.intent, Activity.RESULT_OK, null);
        assertEquals("/v3/api/user/login", server.take().getPath());
    }

    @Test
    public void showPasswordUnmasksAndMasksAgain() {
        start(true);
        EditText password = view(SignInFragment.class, R.id.fragment_signin_ET_password);
        CheckBox show = view(SignInFragment.class, R.id.fragment_signin_CHBOX_show_password);
        show.performClick();
        // 129 is TYPE_CLASS_TEXT (1) plus TYPE_TEXT_VARIATION_PASSWORD (128). After the first tap
        // the field holds 128, and the second tap brings back 129.
        assertEquals(128, password.getInputType());
        show.performClick();
        assertEquals(129, password.getInputType());
    }

    @Test
    public void forgotPasswordTermsAndPrivacyOpenTheirScreens() {
        start(true);
        view(SignInFragment.class, R.id.fragment_sign_TXT_forgot_password).performClick();
        assertEquals(ForgotPasswordActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        view(SignInFragment.class, R.id.termsofservice).performClick();
        Intent terms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertEquals(Uri.parse("https://zendalia.test/terms"), terms.getData());
        // The terms link is opened by the Chrome package rather than any browser.
        assertEquals("com.android.chrome", terms.getPackage());
        view(SignInFragment.class, R.id.privacypolicy).performClick();
        assertEquals(Uri.parse("https://zendalia.test/privacy"), shadowOf(activity).getNextStartedActivity().getData());
        // The terms intent also carries FLAG_ACTIVITY_NEW_TASK.
        assertTrue((terms.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
