/*
 * Covers the parking reservation started from the driving screen. The driving screen starts
 * ParkingReservationActivity for a result with request code 101. That screen asks the server for
 * the nearest stations at the device location and lists them, and a tap on a spot sends a reserve
 * request. On status 1 it stores that a reservation is in, returns RESULT_OK and finishes, and the
 * driving screen then disables End Rental. On status 0 it stays open and shows the server's
 * message.
 */
package com.zendalia.activities.drivestart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.zendalia.R;
import com.zendalia.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import cn.pedant.SweetAlert.SweetAlertDialog;

/** The parking control of the driving screen: stations near the car, reserving a spot, end rental disabled. */
@RunWith(RobolectricTestRunner.class)
public class ParkingReservationActivityTest extends DriveTestBase {

    /** Lays out the first station row and taps its first parking spot. */
    static void tapFirstSpot(ListView stations) {
        // A ListView adapter row is not laid out until it is measured and placed; without that its
        // nested RecyclerView of spots has no children to click.
        View row = stations.getAdapter().getView(0, null, stations);
        // An exact width of 1000 px with an unbounded height lets the row take its natural height.
        row.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        row.layout(0, 0, 1000, row.getMeasuredHeight());
        androidx.recyclerview.widget.RecyclerView spots = row.findViewById(R.id.layout_inflate_reservation_list_item_RCYLV_parking);
        // The first spot of the single station in STATIONS is p1 at s1.
        spots.getChildAt(0).performClick();
    }

    @Test
    public void aReservedSpotReturnsToDrivingWithEndRentalDisabled() throws Exception {
        locatedAt(52.52, 13.40, true);
        server.answer("api/booking/get/nearest/stations", "{\"status\":\"1\",\"long_message\":\"\",\"commonArr\":{\"token\":\"t2\"},"
                + "\"content\":{\"response\":" + STATIONS + "}}");
        server.answer("api/booking/parking/reserve", "{\"status\":\"1\",\"long_message\":\"Parking lane reserved\",\"commonArr\":{\"token\":\"t3\"},"
                + "\"content\":{\"response\":{\"station_id\":\"s1\",\"station\":\"Central\",\"parking_id\":\"p1\",\"parking\":\"Lane 1\"}}}");
        DriveBeginActivity a = open("off");
        a.findViewById(R.id.activity_drive_begin_BTN_reservation).performClick();
        ShadowActivity.IntentForResult forResult = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(101, forResult.requestCode);

        Activity p = Robolectric.buildActivity(ParkingReservationActivity.class, forResult.intent).setup().get();
        // The stations request goes out while the screen is created, carrying the location set by
        // locatedAt.
        assertTrue(take("api/booking/get/nearest/stations").contains("lat=52.52"));
        ListView stations = p.findViewById(R.id.activity_parking_reservation_LV_station);
        // The adapter is set only once the server's reply has reached the main thread.
        TestServer.idleUntil(() -> stations.getAdapter() != null);
        tapFirstSpot(stations);
        String sent = take("api/booking/parking/reserve");
        assertTrue(sent, sent.contains("station_id=s1") && sent.contains("parking_id=p1") && sent.contains("rental_id=r1"));
        TestServer.idleUntil(p::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
        assertTrue(session.isParkingReservationIn());

        // Robolectric starts neither screen from the other, so the result is delivered to the
        // driving screen explicitly.
        shadowOf(a).receiveResult(forResult.intent, Activity.RESULT_OK, shadowOf(p).getResultIntent());
        assertFalse(a.findViewById(R.id.activity_drive_begin_BTN_end_rental).isEnabled());
    }

    @Test
    public void aTakenSpotShowsTheServersReason() throws Exception {
        server.answer("api/booking/get/nearest/stations", "{\"status\":\"1\",\"long_message\":\"\",\"commonArr\":{\"token\":\"t2\"},"
                + "\"content\":{\"response\":" + STATIONS + "}}");
        server.answer("api/booking/parking/reserve", "{\"status\":\"0\",\"long_message\":\"This parking lane is taken\",\"commonArr\":{\"token\":\"t2\"}}");
        // Built without the driving screen's intent; the station list comes from the scripted
        // reply either way.
        Activity p = Robolectric.buildActivity(ParkingReservationActivity.class).setup().get();
        ListView stations = p.findViewById(R.id.activity_parking_reservation_LV_station);
        TestServer.idleUntil(() -> stations.getAdapter() != null);
        tapFirstSpot(stations);
        take("api/booking/parking/reserve");
        TestServer.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
                && "This parking lane is taken".equals(((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText()));
        // A refused spot leaves the screen open and stores no reservation.
        assertFalse(p.isFinishing());
        assertFalse(session.isParkingReservationIn());
    }
}
