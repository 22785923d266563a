/*
 * Shared fixture for the driving-screen tests. Before each test it resets the EventBus default
 * instance and seeds the session preferences with a token, rental, contact number, vehicle and
 * keyless token. It also makes the TestServer rule answer every unscripted path with OK.
 * Subclasses open the screen with open, run the key service the screen asked for with
 * startKeyService, place the device with locatedAt, and read requests and banners with take and
 * alert. closeScreens tears down whatever open and startKeyService built.
 */
package com.zendalia.activities.drivestart;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zendalia.SelraLinService;
import com.zendalia.TestServer;
import com.zendalia.pojo.VehicleDetailPojo;
import com.zendalia.preference.SharedPreference;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/** A signed-in user with an ongoing rental; the server answers each path with its scripted reply (default OK). */
public abstract class DriveTestBase {
    /**
     * The default success reply; its commonArr token t2 is what tests expect to replace the stored
     * t1.
     */
    static final String OK = "{\"status\":\"1\",\"long_message\":\"\",\"commonArr\":{\"token\":\"t2\"}}";
    /**
     * One station holding one available parking spot, used as the response list by the end-rental
     * and parking tests.
     */
    static final String STATIONS = "[{\"station_id\":\"s1\",\"name\":\"Central\",\"street\":\"Main St\",\"city\":\"Berlin\","
            + "\"zipcode\":\"10115\",\"address\":\"Main St, Berlin 10115\",\"distance\":\"1.2 km\",\"location\":{\"lat\":\"52.53\",\"lng\":\"13.41\"},"
            + "\"parkings\":[{\"parking_id\":\"p1\",\"station_id\":\"s1\",\"name\":\"Lane 1\",\"order\":\"1\",\"parking_status\":\"available\",\"light_color\":\"green\"}]}]";

    @Rule
    public TestServer server = new TestServer();
    final Application app = RuntimeEnvironment.getApplication();
    final SharedPreference session = new SharedPreference(app);
    /**
     * Kept so closeScreens can take the activity through pause, stop and destroy; it stays null
     * when a test never calls open.
     */
    ActivityController<DriveBeginActivity> controller;
    ServiceController<SelraLinService> service;

    @Before
    public void signedInWithRental() throws Exception {
        // A fresh process-wide bus, so subscribers other tests left behind hear nothing.
        java.lang.reflect.Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        // Nulling the static field makes EventBus.getDefault build a new bus on its next use.
        bus.set(null, null);
        session.putCommonToken("t1");
        session.putRentalID("r1");
        session.putContactNumber("5550100");
        session.putvehicleDetails(new VehicleDetailPojo());
        // The keyless token is a key string, a colon, and an expiry one hour from now in epoch
        // seconds.
        session.putkeylessToken("6E400001-0000-0000-0000-0000000000D1:" + (System.currentTimeMillis() / 1000 + 3600));
        server.sessionChecks = true;
        server.answerOthers(OK);
    }

    @After
    public void closeScreens() {
        if (controller != null) controller.pause().stop().destroy();
        if (service != null) service.destroy();
    }

    DriveBeginActivity open(String keyState) {
        // The key state is stored before the activity is built, so it is already in place when the
        // screen starts.
        session.putMoboKeyState(keyState);
        controller = Robolectric.buildActivity(DriveBeginActivity.class).setup();
        return controller.get();
    }

    /** Runs the key service the screen started, as Android would. */
    void startKeyService() {
        // The start request comes from the application's queue of started services, so open must
        // have run first; startCommand passes flags 0 and start ID 1.
        service = Robolectric.buildService(SelraLinService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    }

    void locatedAt(double lat, double lng, boolean gpsOn) {
        // Both location permissions are granted so the screen can read the last known location;
        // gpsOn decides whether the GPS provider counts as enabled.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = app.getSystemService(LocationManager.class);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, gpsOn);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /** The next request to the path; requests to other paths (the session poll) are passed over. */
    String take(String path) throws Exception {
        return server.take(path).getBody().readUtf8();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the Alerter banner showing on the screen, or null. */
    static String alert(Activity activity) {
        ViewGroup banner = activity.getWindow().getDecorView().findViewWithTag("alerter");
        // The message sits in the second child of the banner's second child, following the Alerter
        // layout.
        return banner == null ? null : ((TextView) ((ViewGroup) banner.getChildAt(1)).getChildAt(1)).getText().toString();
    }
}
