/*
 * Robolectric tests of the card form in its two uses: during sign-up, and from the profile. Each
 * form first has Next clicked while empty, to see the name error. It is then filled through
 * fill(), which builds view names from a layout prefix so that one helper serves both layouts. The
 * sign-up test queues a single reply and checks the save request and the opening of the welcome
 * screen. The profile test answers every request through a dispatcher. It checks that the profile
 * shows the card, that the update posts mode=update, and that the profile shows the new card once
 * the form's result is delivered back.
 */
package com.zendalia.activities.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.zendalia.R;
import com.zendalia.TestServer;
import com.zendalia.activities.reserveflow.ProfilePaymentActivity;
import com.zendalia.preference.SharedPreference;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import fragment.ProfileFragment;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/** The card form of sign-up (AddPaymentActivity) and of the profile (ProfilePaymentActivity). */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    @Rule public TestServer server = new TestServer();
    /**
     * Computed when the test runs, so the assertions on the year the picker writes stay valid in
     * any year.
     */
    private final String nextYear = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 1);

    @Before
    public void signedIn() {
        // Every request should carry this token in its Auth header.
        new SharedPreference(RuntimeEnvironment.getApplication()).putCommonToken("t1");
    }

    @Test
    public void addPaymentChecksFieldsThenSavesTheCardAndOpensTheOptIns() throws Exception {
        Activity form = Robolectric.buildActivity(AddPaymentActivity.class).setup().get();
        // With every field empty, Next sets an error on the name field.
        form.findViewById(R.id.activity_addpayment_BTN_next).performClick();
        assertEquals(form.getString(R.string.txt_error_name), ((EditText) form.findViewById(R.id.activity_addpayment_TXT_name)).getError());

        fill(form, "activity_addpayment");
        // The reply is queued before the click that sends the save.
        server.reply("{\"status\":\"1\",\"commonArr\":{\"token\":\"t2\"}}");
        form.findViewById(R.id.activity_addpayment_BTN_next).performClick();
        RecordedRequest save = server.take();
        assertEquals("/v3/api/user/save/payment/method", save.getPath());
        assertEquals("t1", save.getHeader("Auth"));
        String body = save.getBody().readUtf8();
        // The body is URL-encoded, so spaces in the state name appear as '+'. The sign-up save
        // carries no mode field, while the profile save carries mode=update.
        assertTrue(body, body.contains("card_expiry_month=03") && body.contains("card_expiry_year=" + nextYear)
                && body.contains("state=" + state(form).replace(' ', '+')) && body.contains("card_number=5555444433334444") && !body.contains("mode="));
        // peek leaves the intent in place, so getNextStartedActivity below still returns it.
        TestServer.idleUntil(() -> shadowOf(form).peekNextStartedActivity() != null);
        assertEquals(FinalWelcomeActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        assertEquals("t2", new SharedPreference(form).getCommonToken());
    }

    @Test
    public void profilePaymentUpdatesTheCardAndTheProfileShowsIt() throws Exception {
        // A one-element array, so the anonymous dispatcher can change the value. It starts as the
        // Visa card and switches once a save arrives, so later profile fetches report the
        // Mastercard.
        final String[] card = {"Visa ending in 1111"};
        // The dispatcher answers every request: save paths get a success with token t2, and any
        // other path gets the profile.
        server.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().endsWith("save/payment/method")) {
                    card[0] = "Mastercard ending in 4444";
                    return new MockResponse().setBody("{\"status\":\"1\",\"commonArr\":{\"token\":\"t2\"}}");
                }
                return new MockResponse().setBody("{\"status\":\"1\",\"content\":{\"response\":{\"profile\":{\"first_name\":\"Ann\","
                        + "\"last_name\":\"Lee\",\"email\":\"a@b.co\",\"birthday\":\"01/02/1990\",\"dial_code\":\"+1\",\"phone_number\":\"555\","
                        + "\"payment_method\":\"" + card[0] + "\"}}}}");
            }
        });
        // A bare FragmentActivity hosts ProfileFragment; commitNow attaches it at once, so its
        // views can be looked up on the next line.
        ActivityController<FragmentActivity> home = Robolectric.buildActivity(FragmentActivity.class).setup();
        home.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ProfileFragment()).commitNow();
        TextView shown = home.get().findViewById(R.id.fragment_profile_payment_method_TXT);
        // The profile loads asynchronously; the waiting ends once the first card text is shown.
        TestServer.idleUntil(() -> shown.getText().toString().equals("Visa ending in 1111"));

        home.get().findViewById(R.id.fragment_profile_BTN_payment).performClick();
        Intent open = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(ProfilePaymentActivity.class.getName(), open.getComponent().getClassName());
        Activity form = Robolectric.buildActivity(ProfilePaymentActivity.class, open).setup().get();
        form.findViewById(R.id.activity_account_payment_BTN_next).performClick();
        assertEquals(form.getString(R.string.txt_error_name), ((EditText) form.findViewById(R.id.activity_account_payment_TXT_name)).getError());
        fill(form, "activity_account_payment");
        form.findViewById(R.id.activity_account_payment_BTN_next).performClick();
        // The form finishes on success and sets RESULT_OK.
        TestServer.idleUntil(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        RecordedRequest save;
        // The profile may have made requests before the save, so recorded requests are taken until
        // the save path turns up.
        do {
            save = server.take();
        } while (!save.getPath().endsWith("save/payment/method"));
        assertTrue(save.getBody().readUtf8().contains("mode=update"));

        // Pausing, delivering the form's result and then resuming the host stands in for returning
        // from the started form. After this the profile must show the card that the dispatcher now
        // reports.
        home.pause();
        shadowOf(home.get()).receiveResult(open, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        home.resume();
        TestServer.idleUntil(() -> shown.getText().toString().equals("Mastercard ending in 4444"));
        // Tears the host down to the destroyed state.
        home.pause().stop().destroy();
    }

    /** Fills the card form, choosing month 03, next year and the fifth state in the pickers. */
    private void fill(Activity form, String layout) {
        text(form, layout + "_TXT_name", "Ann Lee");
        text(form, layout + "_TXT_cardnumber", "5555444433334444");
        // Position 2 is the third month, which the sign-up test sees posted as "03".
        pick(form, layout + "_ET_month", 2);
        pick(form, layout + "_ET_year", 1);
        text(form, layout + "_ET_CVV", "123");
        text(form, layout + "_ET_addressline1", "1 Main St");
        text(form, layout + "_ET_city", "Springfield");
        text(form, layout + "_ET_zipcode", "12345");
        pick(form, layout + "_ET_state", 4);
        // Checks that each picker wrote the chosen entry's text into its field.
        assertEquals(nextYear, ((TextView) form.findViewById(id(form, layout + "_ET_year"))).getText().toString());
        assertEquals(state(form), ((TextView) form.findViewById(id(form, layout + "_ET_state"))).getText().toString());
    }

    /**
     * Index 4 is the fifth entry of us_state_lists, the same one that fill picks.
     */
    private static String state(Activity form) {
        return form.getResources().getStringArray(R.array.us_state_lists)[4];
    }

    private static void text(Activity form, String name, String value) {
        ((EditText) form.findViewById(id(form, name))).setText(value);
    }

    /**
     * Clicking the field opens a dialog holding a list; the item is clicked by position, with the
     * same number as its id and no view.
     */
    private static void pick(Activity form, String name, int position) {
        form.findViewById(id(form, name)).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.month_year_listview);
        list.performItemClick(null, position, position);
    }

    /**
     * Resolves a view id from its resource name when the test runs; getIdentifier gives 0 when
     * there is no such name.
     */
    private static int id(Activity form, String name) {
        return form.getResources().getIdentifier(name, "id", form.getPackageName());
    }
}
