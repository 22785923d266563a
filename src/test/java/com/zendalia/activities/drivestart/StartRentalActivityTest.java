/*
 * Robolectric tests of StartRentalActivity against a mock server, covering the rental/start
 * request, the key service and the navigation drawer. setUp seeds the session with auth token t1,
 * rental 77, key state "on", a vehicle, and an enabled Bluetooth adapter. Each test opens the
 * screen through open(). Most then go through start(), which queues the rental/start reply,
 * presses start, checks the request and waits until the session holds the reply's token.
 * assertOpensDriveScreen then waits for DriveBeginActivity to be launched. Tests that need the key
 * service running build it with startService(), and tearDown destroys it.
 */
package com.zendalia.activities.drivestart;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.zendalia.R;
import com.zendalia.SelraLinService;
import com.zendalia.SelraLinServiceTest;
import com.zendalia.TestServer;
import com.zendalia.pojo.VehicleDetailPojo;
import com.zendalia.preference.SharedPreference;

import fragment.MessagesFragment;
import fragment.SupportFragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.List;

import okhttp3.mockwebserver.RecordedRequest;

/** Starting the rental: api/booking/rental/start, the car key through SelraLinService, the drawer. */
@RunWith(RobolectricTestRunner.class)
public class StartRentalActivityTest {
    /**
     * Every test's HTTP calls go to this server; start() queues one reply per press and reads the
     * request back with take().
     */
    @Rule
    public TestServer server = new TestServer();

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreference session = new SharedPreference(app);
    /**
     * Used only by the first test, which registers it on the bus to query the key service over
     * EventBus.
     */
    private final SelraLinServiceTest.Events events = new SelraLinServiceTest.Events();
    /**
     * Stays null unless the test called startService(), which is why tearDown checks it.
     */
    private ServiceController<SelraLinService> service;
    /**
     * The controller of the most recently opened screen, kept so a test can drive its lifecycle,
     * as the first test does with pause().
     */
    private ActivityController<StartRentalActivity> screen;

    @Before
    public void setUp() throws Exception {
        // Run before any screen or service is built, so both register on the fresh bus.
        SelraLinServiceTest.freshEventBus();
        // t1 is the Auth header start() expects, and 77 becomes the body rental_id=77.
        session.putCommonToken("t1");
        session.putRentalID("77");
        // With "on" the screen starts SelraLinService when it opens;
        // withoutTheKeyStartOpensTheDriveScreen sets "off" and sees no service started.
        session.putMoboKeyState("on");
        VehicleDetailPojo car = new VehicleDetailPojo();
        car.setVehicleName("Zoe");
        car.setVehicleLicensePlate("ZD-1");
        session.putvehicleDetails(car);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @After
    public void tearDown() {
        if (service != null) service.destroy();
    }

    /**
     * setup() takes the activity through create, start and resume, so views and click handlers
     * exist on return.
     */
    private StartRentalActivity open(Intent intent) {
        screen = Robolectric.buildActivity(StartRentalActivity.class, intent).setup();
        return screen.get();
    }

    private static String token(String car) {
        // Produces the fixed prefix whose last group ends in the car number, then a colon, then an
        // expiry of now plus 3600 seconds; for car "1" the last group is eleven zeros and "1".
        return "6E400001-0000-0000-0001-00000000000" + car + ":" + (System.currentTimeMillis() / 1000 + 3600);
    }

    /** Android starting the key service as the screen asked. */
    private void startService() {
        // The screen's startService call is only recorded by Robolectric; this line actually
        // creates the service and delivers one start command (flags 0, start id 1).
        service = Robolectric.buildService(SelraLinService.class).create().startCommand(0, 1);
    }

    /** Presses start, answers rental/start with the rental's token and checks the request. */
    private void start(StartRentalActivity screen, String token) throws Exception {
        // Status "1" with commonArr.token t2 and an Ongoing response carrying the given
        // keylessToken; an empty token is the no-key case.
        server.reply("{\"status\":\"1\",\"long_message\":\"\",\"commonArr\":{\"token\":\"t2\"},"
                + "\"content\":{\"response\":{\"rental_id\":\"77\",\"status\":\"Ongoing\",\"keylessToken\":\"" + token + "\"}}}");
        screen.findViewById(R.id.activity_start_rental_BTN_start).performClick();
        RecordedRequest request = server.take();
        // The request must carry the session's t1 as Auth and the rental id form-encoded.
        assertEquals("/v3/api/booking/rental/start", request.getPath());
        assertEquals("t1", request.getHeader("Auth"));
        assertEquals("rental_id=77", request.getBody().readUtf8());
        // The session token changing from t1 to t2 shows the reply was handled, so the later
        // assertions never run early.
        TestServer.idleUntil(() -> "t2".equals(session.getCommonToken()));
        assertTrue(session.isStartRentalNavigation());
        assertFalse(session.getCurrentStartTime().isEmpty());
    }

    private void assertOpensDriveScreen(StartRentalActivity screen) throws Exception {
        // The launch is not guaranteed to happen inside the click, so the helper waits for a
        // started activity before reading it.
        TestServer.idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(DriveBeginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void firstStartChecksTheCarInAndOpensTheDriveScreen() throws Exception {
        // The first-time flag is what makes a start check the car in and restart the service with
        // the token from the reply.
        session.putMobilizePassFirstTime(true);
        StartRentalActivity screen = open(new Intent());
        // Opening with the key "on" already starts the service, before any start press.
        assertEquals(SelraLinService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        String token = token("1");
        start(screen, token);
        // The service reads the new token only when started again.
        assertEquals(token, session.getKeylessToken());
        // The service is stopped and then started again, in that order, so that it reads the token
        // just saved.
        assertEquals(SelraLinService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(SelraLinService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Starting the service here delivers the restart that was recorded above; a second of main
        // looper time then lets it reach the car.
        startService();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertOpensDriveScreen(screen);
        assertEquals("unlocked", session.getLockedState());
        // Checked in, the car now also enables its ignition, as the drive screen's unlock asks.
        this.screen.pause();
        EventBus.getDefault().register(events);
        // Asking "unlock-all" must produce exactly one answer, "unLockAll-success".
        assertEquals(List.of("unLockAll-success"), events.ask("unlock-all"));
    }

    @Test
    public void laterStartUnlocksWithTheStoredTokenAndAFailureKeepsTheScreen() throws Exception {
        String token = token("2");
        // The token is stored before the screen opens, so the service can run at once and no
        // restart is needed.
        session.putkeylessToken(token);
        StartRentalActivity screen = open(new Intent());
        startService();
        // Not checked in yet, the car refuses the ignition: "failed" keeps the screen.
        start(screen, token);
        // Without the first-time flag a start neither stops nor restarts the service.
        assertNull(shadowOf(app).getNextStoppedService());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());
        // The first time of a rental, the car is checked in.
        session.putMobilizePassFirstTime(true);
        // The first start left t2 in the session, and start() asserts that Auth is t1, so the
        // token is put back.
        session.putCommonToken("t1");
        start(screen, token);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertOpensDriveScreen(screen);
    }

    @Test
    public void withoutTheKeyStartOpensTheDriveScreen() throws Exception {
        session.putMoboKeyState("off");
        StartRentalActivity screen = open(new Intent());
        // With the key off the reply has an empty token, and no service is ever started.
        start(screen, "");
        assertOpensDriveScreen(screen);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void startedRentalOnlyLeadsToTheDriveScreen() throws Exception {
        // STOP=TRUE marks a rental that is already started: the button only navigates, and 166
        // confirms no request went out.
        StartRentalActivity screen = open(new Intent().putExtra("STOP", "TRUE"));
        screen.findViewById(R.id.activity_start_rental_BTN_start).performClick();
        assertOpensDriveScreen(screen);
        assertEquals(0, server.requestCount());
    }

    @Test
    public void lostLinkIsReconnected() throws Exception {
        session.putkeylessToken(token("3"));
        StartRentalActivity screen = open(new Intent());
        startService();
        // Posted on the default bus, where the key service's events arrive.
        EventBus.getDefault().post("failed-disconnected");
        assertTrue(screen.getSelralinIsDisconnected());
        // The screen must reconnect on its own; once it has, the disconnected flag is cleared and
        // the stop handler flag is set.
        TestServer.idleUntil(screen::isConnected);
        assertFalse(screen.getSelralinIsDisconnected());
        assertTrue(screen.getStopHandler());
    }

    @Test
    public void drawerRowsShowMessagesAndSupport() throws Exception {
        StartRentalActivity screen = open(new Intent());
        DrawerLayout drawer = screen.findViewById(R.id.activity_start_rental_LAY_drawer);
        ListView rows = screen.findViewById(R.id.activity_start_rental_LV_navigation);
        // performItemClick takes a view, a position and an id: row 1 opens messages, row 2
        // support, and row 0 goes back to the rental view.
        rows.performItemClick(null, 1, 1);
        shadowOf(getMainLooper()).idle();
        assertTrue(session.isStartRentalNavigation());
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.activity_start_rental_LAY_container) instanceof MessagesFragment);
        screen.findViewById(R.id.fragment_messages_LAY_back).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll(); // the slide a drawn frame would finish
        shadowOf(getMainLooper()).idle();
        // Back from the messages fragment leaves the drawer open on the start side.
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        rows.performItemClick(null, 2, 2);
        shadowOf(getMainLooper()).idle();
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.activity_start_rental_LAY_container) instanceof SupportFragment);
        rows.performItemClick(null, 0, 0);
        shadowOf(getMainLooper()).idle();
        // Row 0 removes the fragment from the container and shows the rental layout again.
        assertNull(screen.getSupportFragmentManager().findFragmentById(R.id.activity_start_rental_LAY_container));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.activity_start_rental_LAY_rental).getVisibility());
    }
}
