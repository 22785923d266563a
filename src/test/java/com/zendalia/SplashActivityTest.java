/*
 * Runs SplashActivity under Robolectric through its startup sequence: the location permission
 * check, a first two-second wait, the location-settings check, a second wait, and then the app
 * info request whose reply and the stored session decide which screen opens. launch() covers the
 * steps up to the settings check, and routed() answers the request, checks its path and headers
 * and returns the started intent. Tests vary the stored session, the reply's rentals and
 * reservation, the granted permissions, the network state and the GPS provider, then check the
 * opened screen, its STOP extra and what SharedPreference holds afterwards.
 */
package com.zendalia;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.provider.Settings;
import android.widget.TextView;

import com.zendalia.activities.drivestart.BelongingsFinalActivity;
import com.zendalia.activities.drivestart.DriveBeginActivity;
import com.zendalia.activities.drivestart.StartRentalActivity;
import com.zendalia.activities.exteriorinspection.PreRentalInspectionActivity;
import com.zendalia.activities.login.LoginActivity;
import com.zendalia.activities.login.SplashActivity;
import com.zendalia.activities.login.WelcomeActivity;
import com.zendalia.activities.reserveflow.ReserveLocateCarActivity;
import com.zendalia.pojo.VehicleDetailPojo;
import com.zendalia.preference.SharedPreference;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.GregorianCalendar;

import okhttp3.mockwebserver.RecordedRequest;

/** The launch screen: permission and location checks, then routing by the app info reply. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Rule
    public TestServer server = new TestServer();

    /**
     * One application context serves both the session and the shadows that grant permissions or
     * switch off the network and GPS.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private SharedPreference session;
    /** 2026-12-17 12:30:00 local time, which a 12-hour pattern reads as half past midnight. */
    private final String noon = String.valueOf(new GregorianCalendar(2026, 11, 17, 12, 30, 0).getTimeInMillis());

    @Before
    public void setUp() {
        session = new SharedPreference(app);
        // Granted by default so launch() passes the permission step; the denial test revokes them
        // itself.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
    }

    /**
     * With rentals null the reply has neither rentals nor reservation, as for a user who is not
     * signed in; otherwise both are spliced in as raw JSON, for example info("[]", "[]") for a
     * signed-in user with nothing active. The quote swap runs after splicing, so rental() text is
     * converted too.
     */
    private static String info(String rentals, String reservation) {
        return ("{'status':'1','long_message':'','commonArr':{'token':'t2'},'content':{'response':{'map_api_key':'maps-key',"
                + "'mobokey_state':'on','contact_number':'+15550100','confirmations':[{'label':'Plugged in'}],"
                + "'terms_and_conditions':'https://z/terms','privacy_policy':'https://z/privacy','reservation_state':'on'"
                + (rentals == null ? "" : ",'rentals':" + rentals + ",'reservation':" + reservation) + "}}}").replace('\'', '"');
    }

    /**
     * One rental with the given status and step; its id 77, keyless token uuid:99, started engine
     * and unlocked doors are what later assertions read back from the session.
     */
    private static String rental(String status, String step) {
        return "{'rental_id':'77','status':'" + status + "','step':'" + step + "','keylessToken':'uuid:99',"
                + "'started_at':'2026-12-17 12:30:00','mobokey_state':{'engine':'started','door':'unlocked'},"
                + "'origin':{'station_id':'5','station':'Central','parking_id':'9','parking':'P9'},"
                + "'vehicle':{'id':'3','name':'Zoe','year':'2024','license_plate':'ZD-1','mileage':'100',"
                + "'remaining_charge':'80','capacity':'5','image':'http://z/3.png','car_identifier':'CASPTESTWD'}}";
    }

    private static Activity launch() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2)); // first wait, then the settings check
        return splash;
    }

    /** Lets the second wait pass, answers app info with the reply and returns the screen Splash opens. */
    private Intent routed(Activity splash, String reply, String auth) throws Exception {
        // Enqueued before the looper advances, so the request sent during the second wait finds
        // this reply.
        server.reply(reply);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        RecordedRequest request = server.take();
        assertEquals("/v3/api/user/app/info", request.getPath());
        assertEquals(auth, request.getHeader("Auth"));
        // Device-Info must match what Splash stored; the first-run test checks how that value is
        // built.
        assertEquals(session.getDeviceInfo(), request.getHeader("Device-Info"));
        // Waits for the reply's callback, which runs on the main looper after the network thread
        // returns.
        TestServer.idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void firstRunOpensWelcomeAndStoresAppInfo() throws Exception {
        // The stored token is still sent as Auth, yet with the user not signed in the session ends
        // with an empty token instead of the reply's t2.
        session.putCommonToken("old");
        assertOpens(WelcomeActivity.class, routed(launch(), info(null, null), "old"));
        // Manufacturer with its first letter upper-cased, then model and release, joined by
        // commas; a manufacturer "acme" would give "Acme,model,release".
        assertEquals(Build.MANUFACTURER.substring(0, 1).toUpperCase() + Build.MANUFACTURER.substring(1) + ","
                + Build.MODEL + "," + Build.VERSION.RELEASE, session.getDeviceInfo());
        assertEquals("", session.getCommonToken());
        assertEquals("maps-key", session.getGoogleAPIKey());
        assertEquals("on", session.getMoboKeyState());
        assertEquals("+15550100", session.getContactNumber());
        assertEquals("Plugged in", session.getconfirmationarray().get(0).getLabel());
        // Each stored confirmation starts as "unchecked", since the reply gives only its label.
        assertEquals("unchecked", session.getconfirmationarray().get(0).getSetchecked());
        assertEquals("https://z/terms", session.gettermsandcondition());
        assertEquals("https://z/privacy", session.gettprivacy());
        assertEquals("on", session.getIsReservationState());
    }

    @Test
    public void returningUserOpensLogin() throws Exception {
        session.putFirstTimeLogged(true);
        // No token was stored, so the Auth header is expected to be empty.
        assertOpens(LoginActivity.class, routed(launch(), info(null, null), ""));
    }

    @Test
    public void signedInWithoutRentalOpensHome() throws Exception {
        session.putLoginStatus(true);
        session.putCommonToken("t1");
        // A stale start time is stored first so the test can show that an answer without rentals
        // clears it.
        session.putCurrentStartTime("123");
        assertOpens(NavigationDrawerActivity.class, routed(launch(), info("[]", "[]"), "t1"));
        assertEquals("t2", session.getCommonToken());
        assertEquals("", session.getCurrentStartTime());
        assertFalse(session.isStartRentalNavigation());
    }

    @Test
    public void rentalStepsOpenTheirScreens() throws Exception {
        // Columns: rental status, step, expected screen, and the expected STOP extra, null where
        // none is put.
        Object[][] steps = {
                {"Rented", "lets_go", StartRentalActivity.class, null},
                {"Ongoing", "ongoing_rental", StartRentalActivity.class, "TRUE"},
                {"Ongoing", "finish_rental", BelongingsFinalActivity.class, null},
                {"Rented", "pre_exterior_inspection", RentalInspectionActivity.class, null},
                {"Rented", "pre_interior_inspection", PreRentalInspectionActivity.class, null}};
        for (Object[] step : steps) {
            // Cleared for each row so no value from the previous row passes its checks.
            session.clear();
            session.putLoginStatus(true);
            Intent next = routed(launch(), info(rental((String) step[0], (String) step[1]), "[]"), "");
            assertOpens((Class<?>) step[2], next);
            // Only the ongoing_rental step adds STOP, with value TRUE.
            assertEquals((String) step[1], step[3], next.getStringExtra("STOP"));
            assertEquals("uuid:99", session.getKeylessToken());
            // The first-time mobilize flag is set exactly when the status is Rented.
            assertEquals(step[0].equals("Rented"), session.isMobilizePassFirstTime());
            // The finish_rental row skips the rental detail checks.
            if (step[2] != BelongingsFinalActivity.class) {
                assertEquals("77", session.getRentalID());
                // started_at is stored as epoch milliseconds, the same instant as the noon field.
                assertEquals(noon, session.getCurrentStartTime());
                assertEquals("Zoe", session.getVehicleDetails().getVehicleName());
                assertEquals("P9", session.getVehicleDetails().getParkingName());
                assertTrue(session.isSkipDamageCarIdentifier());
            }
            // Engine and lock state are checked only for the row that expects STOP.
            if (step[3] != null) {
                assertEquals("started", session.getEngineStartedState());
                assertEquals("unlocked", session.getLockedState());
            }
        }
    }

    @Test
    public void reservationOpensLocateCar() throws Exception {
        session.putLoginStatus(true);
        // A reservation with empty rentals opens the locate-car screen and stores the reservation
        // like a rental.
        assertOpens(ReserveLocateCarActivity.class, routed(launch(), info("[]", rental("Reserved", "reservation")), ""));
        assertEquals("77", session.getRentalID());
        assertEquals(noon, session.getCurrentStartTime());
        VehicleDetailPojo vehicle = session.getVehicleDetails();
        assertEquals("Central", vehicle.getStationName());
        assertEquals("ZD-1", vehicle.getVehicleLicensePlate());
    }

    @Test
    public void permissionIsAskedAndADenialCloses() throws Exception {
        // The same launch is run once with the prompt granted, then once denied.
        for (boolean granted : new boolean[]{true, false}) {
            // Revoked before each launch, so Splash must ask again.
            shadowOf(app).denyPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
            Activity splash = launch();
            ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
            assertEquals(111, asked.requestCode);
            assertArrayEquals(new String[]{ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION}, asked.requestedPermissions);
            shadowOf(splash).getNextStartedActivity(); // the system's permission prompt
            int result = granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            // The result is delivered directly, as the shadow shows no real prompt.
            splash.onRequestPermissionsResult(111, asked.requestedPermissions, new int[]{result, result});
            shadowOf(getMainLooper()).idle();
            if (granted) {
                // Once granted, Splash continues to the normal app info route.
                assertOpens(WelcomeActivity.class, routed(splash, info(null, null), ""));
            } else {
                // A denial finishes Splash without starting anything.
                assertTrue(splash.isFinishing());
                assertNull(shadowOf(splash).getNextStartedActivity());
            }
        }
    }

    @Test
    public void offlineOpensDriveOnlyWithARentedKey() {
        // No active network: Splash must not reach the server.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity splash = launch();
        // Offline without a rented key, Splash starts nothing and stays open.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
        session.putRentedMoboKeyStatus(true);
        splash = launch();
        // With a rented key the drive screen opens without a network request.
        assertOpens(DriveBeginActivity.class, shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void failedAppInfoSaysSoOrOpensDriveWithARentedKey() throws Exception {
        // The rule still calls shutdown() after the test, which then has nothing left to stop.
        server.server.shutdown(); // the connection fails
        // Signed out and signed in alike, a failed request only shows the no-internet snackbar.
        for (boolean signedIn : new boolean[]{false, true}) {
            session.putLoginStatus(signedIn);
            Activity splash = launch();
            // The second wait, after which the app info request fails.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
            TestServer.idleUntil(() -> splash.findViewById(com.google.android.material.R.id.snackbar_text) != null);
            TextView message = splash.findViewById(com.google.android.material.R.id.snackbar_text);
            assertEquals(app.getString(R.string.nointernet_text), message.getText().toString());
            assertFalse(splash.isFinishing());
        }
        // Only a rented key turns the same failure into opening the drive screen.
        session.putRentedMoboKeyStatus(true);
        Activity splash = launch();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        TestServer.idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertOpens(DriveBeginActivity.class, shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void locationOffAsksForTheSettings() throws Exception {
        // GPS off makes Splash ask for the location settings after the first wait.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        for (int answer : new int[]{Activity.RESULT_OK, Activity.RESULT_CANCELED}) {
            Activity splash = launch();
            ShadowActivity.IntentForResult settings = shadowOf(splash).getNextStartedActivityForResult();
            assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
            // The test expects request code 199 for the settings screen.
            assertEquals(199, settings.requestCode);
            // The same intent also sits in the plain started-activity queue; reading it here
            // empties that queue, so routed() later sees only the routed screen.
            assertEquals(settings.intent, shadowOf(splash).getNextStartedActivity());
            shadowOf(splash).receiveResult(settings.intent, answer, null);
            if (answer == Activity.RESULT_OK) {
                assertOpens(WelcomeActivity.class, routed(splash, info(null, null), ""));
            } else {
                // A cancelled settings screen finishes Splash, and even after the second wait no
                // screen is started.
                assertTrue(splash.isFinishing());
                shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
                assertNull(shadowOf(splash).getNextStartedActivity());
            }
        }
    }
}
