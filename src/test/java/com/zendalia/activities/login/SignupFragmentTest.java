/*
 * Drives the sign-up page of the login screen under Robolectric. start() builds the activity and
 * keeps the SignupFragment's root view in page, and the helpers type into, click and read errors
 * from views found in it. Tests fill the form through fill() and pickBirthDate(), press the button
 * through signUp(), and, where a reply is scripted, read the request the page sent from the
 * TestServer rule. The validation test expects the checks to run in a fixed order and to stop at
 * the first failure. The network tests check the sent form and its Auth header, and what the page
 * does on success, on refusal and when a reply arrives after the activity is gone.
 */
package com.zendalia.activities.login;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static com.zendalia.activities.login.LoginTests.alertShows;
import static com.zendalia.activities.login.LoginTests.form;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.zendalia.R;
import com.zendalia.TestServer;
import com.zendalia.pojo.SignupUserDetails;
import com.zendalia.preference.SharedPreference;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import cn.pedant.SweetAlert.SweetAlertDialog;
import fragment.SignupFragment;
import okhttp3.mockwebserver.RecordedRequest;

/** The sign-up page of LoginActivity (SignupFragment). */
@RunWith(RobolectricTestRunner.class)
public class SignupFragmentTest {
    @Rule public TestServer server = new TestServer();
    /**
     * Built on the test application, so a test can seed a token or stored details before start()
     * and read the token the page saved afterward.
     */
    private final SharedPreference session = new SharedPreference(RuntimeEnvironment.getApplication());
    private ActivityController<LoginActivity> controller;
    private LoginActivity activity;
    /**
     * Root view of the SignupFragment, found by start(); every view lookup goes through it, so
     * start() must run first.
     */
    private View page;

    private void start() {
        controller = Robolectric.buildActivity(LoginActivity.class).setup();
        activity = controller.get();
        // Picks the sign-up fragment out of the activity's fragments; if none matches, page stays
        // null.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (fragment instanceof SignupFragment) page = fragment.requireView();
    }

    /**
     * Generic so a caller chooses the view type, as in this.<TextView>view(id), without a cast.
     */
    private <T extends View> T view(int id) {
        return page.findViewById(id);
    }

    private void type(int id, String text) {
        this.<TextView>view(id).setText(text);
    }

    /**
     * Sets all five text fields on every call, so a field passed as an empty string is cleared
     * even if an earlier step had filled it.
     */
    private void fill(String first, String last, String email, String password, String mobile) {
        type(R.id.fragment_signup_ET_firstname, first);
        type(R.id.fragment_signup_ET_lastname, last);
        type(R.id.fragment_signup_ET_email_address, email);
        type(R.id.fragment_signup_ET_password, password);
        type(R.id.fragment_signup_TXT_mobile, mobile);
    }

    private void signUp() {
        view(R.id.fragment_signup_BTN_signup).performClick();
        // Runs queued main-looper work so the click's effects, such as field errors, toasts or a
        // started request, are in place before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void pickBirthDate(int year, int month, int day) {
        view(R.id.fragment_signup_TXT_dateofbirth).performClick();
        // The date field opens a DatePickerDialog, and the latest dialog is taken to be the one
        // just shown.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month is zero-based as in Calendar, so (1990, 4, 7) means 7 May 1990.
        picker.updateDate(year, month, day);
        // Pressing the positive button is what hands the date to the page; updateDate alone only
        // moves the picker.
        picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
    }

    private String error(int id) {
        CharSequence error = this.<EditText>view(id).getError();
        // Returns null when the field shows no error, so assertions can compare with a string or
        // with null.
        return error == null ? null : error.toString();
    }

    @Test
    public void checksStopAtTheFirstFailureInTheirOrder() {
        start();
        // The password rule is shown through a separate layout, not a field error, so its
        // visibility is checked instead.
        View passwordError = view(R.id.fragment_signup_LAY_password_error);
        // With every field empty, only the first-name error is expected.
        signUp();
        assertEquals(activity.getString(R.string.txt_error_firstname), error(R.id.fragment_signup_ET_firstname));
        // Each step fixes the field that failed before and leaves the later ones empty, so the
        // next check in order is the one that fails.
        fill("Ann", "", "", "", "");
        signUp();
        assertEquals(activity.getString(R.string.txt_error_lastname), error(R.id.fragment_signup_ET_lastname));
        fill("Ann", "Lee", "", "", "");
        signUp();
        assertEquals(activity.getString(R.string.txt_error_email), error(R.id.fragment_signup_ET_email_address));
        // An address with no top-level domain is not empty but is rejected by the format check.
        fill("Ann", "Lee", "ann@zendalia", "", "");
        signUp();
        assertEquals(activity.getString(R.string.txt_error_valid_email), error(R.id.fragment_signup_ET_email_address));
        fill("Ann", "Lee", "ann@zendalia.test", "", "");
        signUp();
        assertEquals(View.VISIBLE, passwordError.getVisibility());
        // A password of letters only still shows the password rule.
        fill("Ann", "Lee", "ann@zendalia.test", "lettersonly", "");
        signUp();
        assertEquals(View.VISIBLE, passwordError.getVisibility());
        fill("Ann", "Lee", "ann@zendalia.test", "secret12", "");
        // The rule hides as soon as a password with both letters and digits is typed, before the
        // button is pressed again.
        assertEquals(View.GONE, passwordError.getVisibility());
        signUp();
        assertEquals(activity.getString(R.string.txt_error_mobilenumber), error(R.id.fragment_signup_TXT_mobile));
        // Five digits fail the mobile check, while the seven digits of the next step pass it and
        // move on to the birth date.
        fill("Ann", "Lee", "ann@zendalia.test", "secret12", "12345");
        signUp();
        assertEquals(activity.getString(R.string.txt_error_valid_mobilenumber), error(R.id.fragment_signup_TXT_mobile));
        fill("Ann", "Lee", "ann@zendalia.test", "secret12", "1234567");
        signUp();
        // A missing birth date is reported through a toast, not as a field error.
        assertEquals(activity.getString(R.string.txt_error_valid_dateofbirth), ShadowToast.getTextOfLatestToast());
        pickBirthDate(1990, 4, 7);
        signUp();
        // Only once a date is set does the ten-digit rule on the mobile number fail, so this check
        // runs last; seven digits are too few.
        assertEquals(activity.getString(R.string.mobtendigit), error(R.id.fragment_signup_TXT_mobile));
        // None of the failed attempts reaches the network.
        assertEquals(0, server.requestCount());
    }

    /** A geocoder that knows Paris alone. */
    @Implements(Geocoder.class)
    public static class ParisGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address paris = new Address(Locale.FRANCE);
            // The country code is the only field set on the address, and the test expects it to
            // yield the dial code +33.
            paris.setCountryCode("FR");
            // Returns the French address only when the summed distance from the Paris coordinates
            // is under 0.01 degrees; the test's fix matches exactly, giving a sum of 0, and any
            // other place gets an empty list.
            return Math.abs(latitude - 48.8566) + Math.abs(longitude - 2.3522) < 0.01 ? Collections.singletonList(paris) : Collections.emptyList();
        }
    }

    @Test
    @Config(shadows = ParisGeocoder.class)
    public void dialCodeComesFromTheLocationsCountry() {
        // Permissions, an enabled GPS provider and a simulated fix are all set before start(), so
        // they are in place when the page is created.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.8566);
        here.setLongitude(2.3522);
        shadowOf(manager).simulateLocation(here);
        start();
        assertEquals("+33", this.<TextView>view(R.id.fragment_signup_TXT_country).getText().toString());
    }

    @Test
    public void countryPickerSetsTheDialCode() {
        start();
        view(R.id.fragment_signup_LAY_phone_number).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The picker is looked up by its fragment tag only after the looper runs, since showing a
        // DialogFragment commits its transaction asynchronously.
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("COUNTRY_PICKER");
        ListView countries = ((AlertDialog) picker.getDialog()).getListView();
        // Stays -1 if no entry's text is exactly India (+91).
        int india = -1;
        for (int i = 0; i < countries.getAdapter().getCount(); i++)
            if (countries.getAdapter().getItem(i).toString().equals("India (+91)")) india = i;
        shadowOf(countries).performItemClick(india);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("+91", this.<TextView>view(R.id.fragment_signup_TXT_country).getText().toString());
        // Choosing a country also dismisses the picker, so its fragment is gone.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("COUNTRY_PICKER"));
    }

    @Test
    public void birthDatePickerShowsTheDateAndStopsEighteenYearsBack() {
        start();
        view(R.id.fragment_signup_TXT_dateofbirth).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar adult = Calendar.getInstance();
        adult.add(Calendar.YEAR, -18);
        Calendar max = Calendar.getInstance();
        // Only the year of the picker's maximum date is compared with today minus 18 years, so the
        // day within the year does not matter.
        max.setTimeInMillis(picker.getDatePicker().getMaxDate());
        assertEquals(adult.get(Calendar.YEAR), max.get(Calendar.YEAR));
        picker.updateDate(1990, 4, 7);
        picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
        // Shown as month name, two-digit day and year; month index 4 is May.
        assertEquals("May 07 1990", this.<TextView>view(R.id.fragment_signup_TXT_dateofbirth).getText().toString());
    }

    /**
     * A successful sign-up reply: status 1, the new session token t1 and the verification code
     * 4821, which the OTP screen is expected to receive.
     */
    private static final String SIGNED_UP = "{\"status\":\"1\",\"commonArr\":{\"token\":\"t1\"},\"content\":{\"verification_code\":\"4821\"}}";

    /** A new user's form sent; the test scripts the server's reply. */
    private void signUpAnn() {
        start();
        fill("Ann", "Lee", "ann@zendalia.test", "secret12", "6502530000");
        // The dial code field is typed directly, without going through the country picker.
        type(R.id.fragment_signup_TXT_country, "+1");
        pickBirthDate(1990, 4, 7);
        signUp();
    }

    @Test
    public void newUserSignsUpWithoutAuthAndVerifiesNext() throws Exception {
        signUpAnn();
        // The reply is queued only after the sign-up click, then the recorded request is taken.
        server.reply(SIGNED_UP);
        RecordedRequest request = server.take();
        assertEquals("/v3/api/user/membership/signup", request.getPath());
        // A new user sends no Auth header, unlike the existing-user flow, which sends the stored
        // token.
        assertNull(request.getHeader("Auth"));
        Map<String, String> sent = form(request);
        assertEquals("Ann", sent.get("first_name"));
        assertEquals("Lee", sent.get("last_name"));
        assertEquals("ann@zendalia.test", sent.get("email"));
        assertEquals("secret12", sent.get("password"));
        assertEquals("6502530000", sent.get("phone_number"));
        // The picked date (1990, 4, 7) goes out as 05/07/1990, month first.
        assertEquals("05/07/1990", sent.get("birthday"));
        assertEquals("+1", sent.get("dial_code"));
        assertEquals("en", sent.get("language"));
        // The reply is handled later, so the test idles until a started activity is recorded.
        TestServer.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent otp = shadowOf(activity).getNextStartedActivity();
        assertEquals(OTPVerficationActivity.class.getName(), otp.getComponent().getClassName());
        assertEquals("4821", otp.getStringExtra("VERIFICATION_CODE"));
        assertEquals("6502530000", otp.getStringExtra("PHONE_NUMBER"));
        assertEquals("+1", otp.getStringExtra("DIAL_CODE"));
        // The token from the reply's commonArr is stored in the session.
        assertEquals("t1", session.getCommonToken());
    }

    @Test
    public void signupAnsweredAfterTheUserLeftOpensNothing() throws Exception {
        signUpAnn();
        // The activity is torn down before the reply is released, so the late response finds no
        // live screen.
        controller.pause().stop().destroy();
        server.reply(SIGNED_UP);
        server.take();
        // Gives the reply time to arrive before the looper runs whatever it queued.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // A late reply opens no OTP screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void existingUserSignsUpWithAuthFromTheStoredDetails() throws Exception {
        // Seeds the token and the details an earlier sign-up would have stored, before the page is
        // created.
        session.putCommonToken("t0");
        ArrayList<SignupUserDetails> stored = new ArrayList<>();
        stored.add(new SignupUserDetails("Ann", "Lee", "ann@zendalia.test", "+33", "0612345678", "05/07/1990", null));
        session.putSignupUserPojo(stored);
        start();
        // The event switches the page to the existing-user flow, which fills the form from the
        // stored details, so only the password is typed.
        EventBus.getDefault().post("existingUser");
        type(R.id.fragment_signup_ET_password, "secret12");
        signUp();
        // Status 0 marks a refusal, and its long_message is the text the warning alert must show.
        server.reply("{\"status\":\"0\",\"long_message\":\"An account with this email already exists\"}");
        RecordedRequest request = server.take();
        // This flow sends the stored token as the Auth header.
        assertEquals("t0", request.getHeader("Auth"));
        Map<String, String> sent = form(request);
        // Birthday and dial code come from the stored details, not from the pickers.
        assertEquals("05/07/1990", sent.get("birthday"));
        assertEquals("+33", sent.get("dial_code"));
        TestServer.idleUntil(() -> alertShows(SweetAlertDialog.WARNING_TYPE, "An account with this email already exists"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        // The refusal carries no commonArr, so the stored token stays t0.
        assertTrue(session.getCommonToken().equals("t0"));
    }
}
