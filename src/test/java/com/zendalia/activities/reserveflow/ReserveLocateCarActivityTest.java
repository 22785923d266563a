/*
 * Covers the reserved-car screen. setUp seeds the session with a token, rental id 77, a start time
 * 62 minutes back and vehicle details before building the activity, so its timer and labels read
 * them as it starts. press() queues a reply, clicks a button and returns the request that was
 * sent, letting each test check path, body and Auth header and then wait with TestServer.idleUntil
 * for the screen's reaction. Tests cover cancelling, loading plans and converting the reservation
 * with a chosen plan, refusals shown as alerts, and a destroyed screen whose clock no longer
 * changes.
 */
package com.zendalia.activities.reserveflow;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.widget.TextView;

import com.zendalia.R;
import com.zendalia.TestServer;
import com.zendalia.activities.exteriorinspection.LocateCarActivity;
import com.zendalia.pojo.VehicleDetailPojo;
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
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.pedant.SweetAlert.SweetAlertDialog;

import okhttp3.mockwebserver.RecordedRequest;

/** The reserved car: cancel, or choose a plan and turn the reservation into a rental. */
@RunWith(RobolectricTestRunner.class)
public class ReserveLocateCarActivityTest {
    @Rule
    public TestServer server = new TestServer();

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreference session = new SharedPreference(app);
    private ActivityController<ReserveLocateCarActivity> controller;
    private ReserveLocateCarActivity screen;

    @Before
    public void setUp() {
        session.putCommonToken("t1");
        session.putRentalID("77");
        // 62 minutes before now, which the timer shows as 1 Hours 2 Mins.
        session.putCurrentStartTime(String.valueOf(System.currentTimeMillis() - 62 * 60_000));
        VehicleDetailPojo car = new VehicleDetailPojo();
        car.setVehicleYear("2024");
        car.setVehicleLicensePlate("ZD-1");
        car.setStationName("Central");
        car.setParkingName("P9");
        session.putvehicleDetails(car);
        // The session is seeded before setup() so the screen finds it when created.
        controller = Robolectric.buildActivity(ReserveLocateCarActivity.class).setup();
        screen = controller.get();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The text of the error alert showing, or null. */
    private static String alert() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Null unless the latest dialog is a SweetAlertDialog that is still showing, so a
        // dismissed alert or another dialog type does not count.
        return d instanceof SweetAlertDialog && d.isShowing() ? ((TextView) d.findViewById(cn.pedant.SweetAlert.R.id.content_text)).getText().toString() : null;
    }

    private RecordedRequest press(int id, String reply) throws Exception {
        // The reply is queued before the click so it is ready for the request the click sends.
        server.reply(reply);
        screen.findViewById(id).performClick();
        return server.take();
    }

    @Test
    public void cancelFreesTheReservation() throws Exception {
        // Waits for the timer's first update from the seeded start time.
        TestServer.idleUntil(() -> text(R.id.activity_locate_car_TXT_mins).equals("1 Hours 2 Mins"));
        assertEquals("Departure parking: P9", text(R.id.activity_locate_car_TXT_chargepoint));
        RecordedRequest request = press(R.id.activity_locate_car_BTN_cancel,
                "{\"status\":\"1\",\"long_message\":\"Your reservation was cancelled\",\"commonArr\":{\"token\":\"t2\"}}");
        assertEquals("/v3/api/booking/car/cancel", request.getPath());
        // The cancel request carries only the stored rental id as its form body.
        assertEquals("rental_id=77", request.getBody().readUtf8());
        TestServer.idleUntil(screen::isFinishing);
        // Cancelling clears the stored start time to an empty string.
        assertEquals("", session.getCurrentStartTime());
        assertEquals("Your reservation was cancelled", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chosenPlanConvertsTheReservationAndOpensLocateCar() throws Exception {
        // The JSON is written with single quotes that are turned into double quotes; it offers
        // plan p1 by the minute and the three-hour plan p3.
        RecordedRequest request = press(R.id.activity_locate_car_BTN_confirm, ("{'status':'1','long_message':'','commonArr':{'token':'t2'},'content':{'plans':["
                + "{'plan_id':'p1','plan_name':'Per minute','rental_period':'','standard_charge':'1','per_min_charge':'0.3','minimum_battery_level':'20','terms':['Pay by the minute']},"
                + "{'plan_id':'p3','plan_name':'3 hours','rental_period':'3','standard_charge':'30','per_min_charge':'0.2','minimum_battery_level':'40','terms':['Three hours']}]}}").replace('\'', '"'));
        assertEquals("/v3/api/booking/get/plans", request.getPath());
        assertEquals("rental_id=77", request.getBody().readUtf8());
        // The session holding the new token t2 marks the plans reply as handled.
        TestServer.idleUntil(() -> "t2".equals(session.getCommonToken()));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(150)); // the sheet opens after 150 ms
        assertEquals("3 hours", text(R.id.dialog_start_rental_TXT_3hour_package));
        // Selecting the three-hour layout is what makes the confirm send plan_id=p3.
        screen.findViewById(R.id.dialog_start_rental_LAY_3hour_parent).performClick();
        request = press(R.id.dialog_start_rental_BTN_confirm, "{\"status\":\"1\",\"long_message\":\"\",\"commonArr\":{\"token\":\"t3\"}}");
        assertEquals("/v3/api/booking/car/convert-to-rent", request.getPath());
        // The conversion sends t2 from the plans reply, not the t1 seeded in setUp, so each
        // reply's token replaces the stored one.
        assertEquals("t2", request.getHeader("Auth"));
        assertTrue(request.getBody().readUtf8().contains("plan_id=p3"));
        TestServer.idleUntil(screen::isFinishing);
        assertEquals(LocateCarActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // A successful conversion also leaves isMobilizePassFirstTime true.
        assertTrue(session.isMobilizePassFirstTime());
    }

    @Test
    public void closedScreenStopsItsClock() throws Exception {
        TestServer.idleUntil(() -> text(R.id.activity_locate_car_TXT_mins).equals("1 Hours 2 Mins"));
        // Once the screen is destroyed, a later start time must not reach the label.
        controller.pause().stop().destroy();
        shadowOf(getMainLooper()).idle();
        // A start time 5 minutes back, which a still-running clock would pick up within the 1.5
        // second wait and show instead of 1 Hours 2 Mins.
        session.putCurrentStartTime(String.valueOf(System.currentTimeMillis() - 5 * 60_000));
        Thread.sleep(1500);
        shadowOf(getMainLooper()).idle();
        assertEquals("1 Hours 2 Mins", text(R.id.activity_locate_car_TXT_mins));
    }

    @Test
    public void refusedPlansAndRefusedStartShowTheServersMessage() throws Exception {
        // A status 0 plans reply shows its long_message in an alert.
        press(R.id.activity_locate_car_BTN_confirm, "{\"status\":\"0\",\"long_message\":\"No plans for this car\"}");
        TestServer.idleUntil(() -> "No plans for this car".equals(alert()));
        // An empty plan list still opens the sheet, so its confirm button can be pressed.
        press(R.id.activity_locate_car_BTN_confirm, "{\"status\":\"1\",\"long_message\":\"\",\"commonArr\":{\"token\":\"t2\"},\"content\":{\"plans\":[]}}");
        TestServer.idleUntil(() -> "t2".equals(session.getCommonToken()));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(150)); // the sheet opens after 150 ms
        press(R.id.dialog_start_rental_BTN_confirm, "{\"status\":\"0\",\"long_message\":\"The car is not available\"}");
        TestServer.idleUntil(() -> "The car is not available".equals(alert()));
        // Neither refusal finishes the screen.
        assertFalse(screen.isFinishing());
    }
}
