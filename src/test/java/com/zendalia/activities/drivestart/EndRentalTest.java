/*
 * Drives the end-rental button of the driving screen and follows each outcome. A shadow Geocoder
 * makes every address lookup return "Main-St-1", so the request body can be checked. endRental
 * presses the button, waits for the warning confirmation, confirms it and returns the form sent to
 * the end path. The server's status picks the next screen: 1 leads to the damage report, 2 to a
 * list of stations where a spot can be reserved, and a failed request only hides the progress.
 */
package com.zendalia.activities.drivestart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;

import com.zendalia.R;
import com.zendalia.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import cn.pedant.SweetAlert.SweetAlertDialog;

/** End rental from the driving screen: checks, address, confirmation, and where the server's answer leads. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EndRentalTest.StreetGeocoder.class)
public class EndRentalTest extends DriveTestBase {

    /** Every Geocoder finds the same street (Robolectric's own answers per instance only). */
    @Implements(Geocoder.class)
    public static class StreetGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.US);
            address.setAddressLine(0, "Main-St-1");
            return Collections.singletonList(address);
        }
    }

    /** Presses End Rental, confirms the dialog once the address is known, and returns the request sent. */
    private String endRental(DriveBeginActivity a) throws Exception {
        a.findViewById(R.id.activity_drive_begin_BTN_end_rental).performClick();
        // Each pass advances the looper by 100 ms so the location and address work can finish. The
        // wait ends at the first showing SweetAlertDialog of warning type.
        TestServer.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof SweetAlertDialog && d.isShowing() && ((SweetAlertDialog) d).getAlertType() == SweetAlertDialog.WARNING_TYPE;
        });
        // Confirming is what sends the end request, and take then blocks until that request
        // arrives.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        return take("api/booking/rental/end");
    }

    @Test
    public void endRentalNeedsPermissionAndLocation() {
        DriveBeginActivity a = open("off");
        a.findViewById(R.id.activity_drive_begin_BTN_end_rental).performClick();
        // While no location permission is granted, the first press only requests fine location.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(a).getNextStartedActivityForResult(); // the permission request itself

        locatedAt(52.52, 13.40, false);
        // Request code 111 with result 0 (PERMISSION_GRANTED) plays the user's grant. Because GPS
        // is off, the screen then asks for the location settings with request code 199.
        a.onRequestPermissionsResult(111, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{0});
        idle();
        ShadowActivity.IntentForResult settings = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        assertEquals(199, settings.requestCode);
    }

    @Test
    public void atAStationTheDamageQuestionFollows() throws Exception {
        // The car sits at the station's own coordinates, and these are the lat and lng sent.
        locatedAt(52.53, 13.41, true);
        server.answer("api/booking/rental/end", "{\"status\":\"1\",\"long_message\":\"Please leave the car at Central, Lane 1\"}");
        DriveBeginActivity a = open("off");
        String sent = endRental(a);
        // The request body doubles as the assertion message, so a failure shows what was sent.
        assertTrue(sent, sent.contains("rental_id=r1") && sent.contains("address=Main-St-1") && sent.contains("lat=52.53") && sent.contains("lng=13.41"));
        TestServer.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(DamageReportActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aServerErrorHidesTheProgress() throws Exception {
        locatedAt(52.53, 13.41, true);
        DriveBeginActivity a = open("off");
        // Changed only after the screen is open, so only the requests that follow lose their OK
        // reply.
        server.answerOthers(null);
        endRental(a);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        TestServer.idleUntil(() -> !progress.isShowing());
    }

    @Test
    public void awayFromAStationTheListLetsTheUserReserveASpot() throws Exception {
        // The car is placed away from the station at 52.53, 13.41, and the server's status 2
        // answer carries the station list.
        locatedAt(52.40, 13.20, true);
        server.answer("api/booking/rental/end", "{\"status\":\"2\",\"long_message\":\"Please return the car to a station\","
                + "\"commonArr\":{\"token\":\"t2\"},\"response\":" + STATIONS + "}");
        DriveBeginActivity a = open("off");
        endRental(a);
        TestServer.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent list = shadowOf(a).getNextStartedActivity();
        assertEquals(ListReservationActivity.class.getName(), list.getComponent().getClassName());

        server.answer("api/booking/parking/reserve", "{\"status\":\"1\",\"long_message\":\"Parking lane reserved\",\"commonArr\":{\"token\":\"t3\"}}");
        // The list screen is built from the intent the driving screen started, so it carries the
        // stations that came with status 2.
        Activity l = Robolectric.buildActivity(ListReservationActivity.class, list).setup().get();
        ListView stations = l.findViewById(R.id.activity_list_reservation_LV_station);
        assertEquals(1, stations.getCount());
        ParkingReservationActivityTest.tapFirstSpot(stations);
        String sent = take("api/booking/parking/reserve");
        assertTrue(sent, sent.contains("station_id=s1") && sent.contains("parking_id=p1") && sent.contains("rental_id=r1"));
        // A successful reservation finishes the list screen and stores the reply's token t3.
        TestServer.idleUntil(l::isFinishing);
        assertEquals("t3", session.getCommonToken());
    }
}
