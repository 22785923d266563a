/*
 * Drives NavigationDrawerActivity and ReservationActivity under Robolectric against a TestServer
 * that answers by URL path, then checks fragments, started intents, map markers, dialogs and
 * stored session values. Each test scripts its replies through answer(), builds the activity, and
 * uses content() or TestServer.idleUntil() to run the main looper until the app has reacted. The
 * reservation tests follow one chain: the nearest-stations reply fills the map, a marker click
 * asks for that station's vehicles, picking a vehicle sends car/reserve, and that reply decides
 * between opening ReserveLocateCarActivity and showing a SweetAlertDialog.
 */
package com.zendalia;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.SupportMapFragment;
import com.zendalia.activities.drivestart.ReservationActivity;
import com.zendalia.activities.reserveflow.ReserveLocateCarActivity;
import com.zendalia.preference.SharedPreference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import fragment.HomeMapFragment;
import fragment.MessagesFragment;
import fragment.NewHistoryFragment;
import fragment.SupportFragment;
import okhttp3.mockwebserver.RecordedRequest;

/** The signed-in home: drawer rows and the station map with its reservation flow. */
@RunWith(RobolectricTestRunner.class)
public class NavigationDrawerActivityTest {
    /**
     * The rule starts the mock server before each test and shuts it down after it, so every test
     * scripts its own replies.
     */
    @Rule
    public TestServer server = new TestServer();

    /**
     * Written with single quotes, which answer() turns into double quotes; the first station has
     * one car, the second none, and child views on the map follow this order.
     */
    static final String STATIONS = "{'status':'1','commonArr':{'token':'t2'},'content':{'response':["
            + "{'station_id':'1','name':'Central','street':'Main St 1','city':'Town','zipcode':'100','address':'Main St 1, Town 100',"
            + "'available_cars':'1','available_parkings':'2','location':{'lat':'0.01','lng':'0.01'}},"
            + "{'station_id':'2','name':'North','street':'N St','city':'Town','zipcode':'101','address':'N St, Town 101',"
            + "'available_cars':'0','available_parkings':'1','location':{'lat':'0.02','lng':'0.0'}}]}}";

    /** Answers each request by the end of its path (pairs of path and JSON with ' for "); other paths get 404. */
    static void answer(TestServer server, final String... pathsAndReplies) {
        // Switching to path mode first means a call with no pairs, as in the home-state test,
        // answers every request with 404 instead of using replies queued by reply().
        server.answerByPath();
        // Arguments must come in path and reply pairs, since each step reads index i + 1.
        for (int i = 0; i < pathsAndReplies.length; i += 2) {
            // The swap turns {'status':'1'} into {"status":"1"}; it would also change any
            // apostrophe inside a value, so reply text here holds none.
            server.answer(pathsAndReplies[i], pathsAndReplies[i + 1].replace('\'', '"'));
        }
    }

    /**
     * Idles the main looper first so fragment transactions queued by a row click or a back press
     * have committed; otherwise findFragmentById could still return the previous fragment.
     */
    private static Fragment content(NavigationDrawerActivity activity) {
        shadowOf(getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.activity_navigationdrawer_LAY_content);
    }

    @Test
    public void homeStateShowsMapAndRowsOpenTheirScreens() throws Exception {
        // No pairs: the server is in path mode and every request the home screen sends gets 404,
        // so this test relies on no reply.
        answer(server);
        NavigationDrawerActivity activity = Robolectric.buildActivity(NavigationDrawerActivity.class).setup().get();
        assertTrue(content(activity) instanceof HomeMapFragment);
        assertFalse(((DrawerLayout) activity.findViewById(R.id.activity_navigationdrawer_LAY_drawer)).isDrawerOpen(GravityCompat.START));
        // The label is built from BuildConfig, so it follows whatever version the build sets.
        assertEquals("Version " + BuildConfig.VERSION_NAME,
                ((TextView) activity.findViewById(R.id.activity_navigationdrawer_TXT_version_name)).getText().toString());
        ListView rows = activity.findViewById(R.id.activity_navigationdrawer_LV_navigation);
        // The order matters: the clicks below use these adapter positions.
        String[] labels = {"Home", "Stations", "History", "Messages", "Support"};
        assertEquals(labels.length, rows.getAdapter().getCount());
        for (int i = 0; i < labels.length; i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            assertEquals(labels[i], ((TextView) row.findViewById(R.id.layout_inflate_navigation_list_item_TXT_title)).getText().toString());
        }

        // Home and Stations start new activities rather than swapping fragments;
        // getNextStartedActivity consumes each intent, so the following assertion sees only the
        // next one.
        rows.performItemClick(null, 0, 0);
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        rows.performItemClick(null, 1, 1);
        assertEquals(ReservationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // History and Messages replace the content fragment in place.
        rows.performItemClick(null, 2, 2);
        assertTrue(content(activity) instanceof NewHistoryFragment);
        rows.performItemClick(null, 3, 3);
        assertTrue(content(activity) instanceof MessagesFragment);
        // Messages and Support return to the home state on back.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(content(activity) instanceof HomeMapFragment);
        // Support behaves like Messages: a back press returns to the map fragment.
        rows.performItemClick(null, 4, 4);
        assertTrue(content(activity) instanceof SupportFragment);
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(content(activity) instanceof HomeMapFragment);
    }

    @Test
    public void stationsScreenListsTheNearestStations() throws Exception {
        answer(server, "get/nearest/stations", STATIONS);
        ReservationActivity activity = Robolectric.buildActivity(ReservationActivity.class).setup().get();
        // take(path) passes over requests to other paths; the form body must carry distance=10.
        assertTrue(server.take("get/nearest/stations").getBody().readUtf8().contains("distance=10"));
        ListView stations = activity.findViewById(R.id.activity_reservation_LV_reservation_name);
        // The adapter is only set once the reply has been handled on the main looper, so the test
        // waits for it before counting rows.
        TestServer.idleUntil(() -> stations.getAdapter() != null);
        assertEquals(2, stations.getAdapter().getCount());
        View row = stations.getAdapter().getView(0, null, stations);
        // The row text joins the station name and address with ", ".
        assertEquals("Central, Main St 1, Town 100",
                ((TextView) row.findViewById(R.id.layout_inflate_place_search_list_item_TXT_name)).getText().toString());
    }

    @Test
    public void stationMarkersLeadToAReservation() throws Exception {
        SharedPreference session = new SharedPreference(RuntimeEnvironment.getApplication());
        // Stored before the activity starts, so the first request can be checked to carry t1 as
        // Auth.
        session.putCommonToken("t1");
        answer(server, "get/nearest/stations", STATIONS,
                "get/available/vehicle", "{'status':'1','commonArr':{'token':'t3'},'content':{'response':[{'id':'7','name':'Zoe',"
                        + "'year':'2024','license_plate':'ZD-7','mileage':'10','remaining_charge':'90','capacity':'5','image':'http://z/7.png',"
                        + "'car_identifier':'C7','station_id':'1','parking_id':'4','parking':'P4'}]}}",
                "car/reserve", "{'status':'1','long_message':'Your car is reserved','commonArr':{'token':'t4'},'content':{'response':"
                        + "{'rental_id':'55','status':'Reserved','step':'reservation','keylessToken':'','started_at':'2026-12-17 14:05:00',"
                        + "'car_identifier':'C7','mobokey_state':{'engine':'stopped','door':'locked'},"
                        + "'origin':{'station_id':'1','station':'Central','parking_id':'4','parking':'P4'},"
                        + "'vehicle':{'id':'7','name':'Zoe','year':'2024','license_plate':'ZD-7','mileage':'10','remaining_charge':'90',"
                        + "'capacity':'5','image':'http://z/7.png','car_identifier':'C7'}}}}");
        NavigationDrawerActivity activity = Robolectric.buildActivity(NavigationDrawerActivity.class).setup().get();
        HomeMapFragment home = (HomeMapFragment) content(activity);
        // In this test setup the map fragment's view holds one child view per marker, which the
        // test clicks and reads as markers.
        final ViewGroup map = (ViewGroup) ((SupportMapFragment) home.getChildFragmentManager()
                .findFragmentById(R.id.fragment_home_map_map)).getView();

        RecordedRequest stations = server.take("get/nearest/stations");
        assertEquals("t1", stations.getHeader("Auth"));
        String form = stations.getBody().readUtf8();
        assertTrue(form, form.contains("unit=km") && form.contains("distance=10"));
        // The device's own marker and one per station.
        TestServer.idleUntil(() -> map.getChildCount() == 3);
        // Child 0 is the device's own marker, so stations follow in reply order: child 1 is
        // station 1 and child 2 is North.
        assertEquals("North", map.getChildAt(2).getContentDescription());

        // Clicking station 1's marker makes the app ask for that station's vehicles.
        map.getChildAt(1).performClick();
        RecordedRequest vehicles = server.take("get/available/vehicle");
        assertEquals("station_id=1", vehicles.getBody().readUtf8());
        // The vehicle list dialog only appears after the vehicles reply is handled.
        TestServer.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog cars = ShadowAlertDialog.getLatestAlertDialog();
        // Each item joins name, year, " - " and licence plate.
        assertEquals("Zoe 2024 - ZD-7", cars.getListView().getAdapter().getItem(0).toString());
        shadowOf(cars).clickOnItem(0);

        RecordedRequest reserve = server.take("car/reserve");
        // t3 came with the vehicles reply, not t2 from the stations reply, so each reply's token
        // replaces the one sent next.
        assertEquals("t3", reserve.getHeader("Auth"));
        form = reserve.getBody().readUtf8();
        assertTrue(form, form.contains("vehicle_id=7") && form.contains("station_id=1"));
        TestServer.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReserveLocateCarActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("55", session.getRentalID());
        assertEquals("t4", session.getCommonToken());
        assertEquals("ZD-7", session.getVehicleDetails().getVehicleLicensePlate());
        assertEquals("P4", session.getVehicleDetails().getParkingName());
        // The start time is stored as epoch milliseconds in string form, parsed in the default
        // time zone with this 24-hour pattern.
        assertEquals(String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-12-17 14:05:00").getTime()),
                session.getCurrentStartTime());
    }

    @Test
    public void aRefusedReservationStaysOnTheMap() throws Exception {
        // The refusal has status 0 and only a long_message, which the app must show as is.
        answer(server, "get/nearest/stations", STATIONS,
                "get/available/vehicle", "{'status':'1','commonArr':{'token':'t3'},'content':{'response':[{'id':'7','name':'Zoe',"
                        + "'year':'2024','license_plate':'ZD-7'}]}}",
                "car/reserve", "{'status':'0','long_message':'You already have a reservation or a rental'}");
        NavigationDrawerActivity activity = Robolectric.buildActivity(NavigationDrawerActivity.class).setup().get();
        final ViewGroup map = (ViewGroup) ((SupportMapFragment) content(activity).getChildFragmentManager()
                .findFragmentById(R.id.fragment_home_map_map)).getView();
        TestServer.idleUntil(() -> map.getChildCount() == 3);
        map.getChildAt(1).performClick();
        TestServer.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Waits until car/reserve was actually sent before waiting for the dialog that its reply
        // brings.
        server.take("car/reserve");
        // The dialog's content text must equal the reply's long_message exactly.
        TestServer.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog && "You already have a reservation or a rental"
                .equals(((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText()));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The rental id is still the empty string, so nothing from the refused reply was saved.
        assertEquals("", new SharedPreference(activity).getRentalID());
    }
}
