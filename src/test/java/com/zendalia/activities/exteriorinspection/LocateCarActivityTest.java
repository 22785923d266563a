/*
 * Checks the locate-car screen and the step after it: the screen shows the rented car and how long
 * ago the rental started, and its confirm button opens the rental inspection. The test puts a
 * start time and vehicle details into SharedPreference before the screen is built. It then builds
 * the inspection from the started intent and makes it the only activity of the app's task. In that
 * case pressing back reopens the locate screen.
 */
package com.zendalia.activities.exteriorinspection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zendalia.R;
import com.zendalia.RentalInspectionActivity;
import com.zendalia.TestServer;
import com.zendalia.pojo.VehicleDetailPojo;
import com.zendalia.preference.SharedPreference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppTask;

import java.util.List;

/** Finding the rented car, then the inspection, whose back returns here when it is the last screen. */
@RunWith(RobolectricTestRunner.class)
public class LocateCarActivityTest {
    @Rule
    public TestServer server = new TestServer(); // the inspection screen polls the session

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void foundCarOpensTheInspectionWhoseBackReturnsHere() throws Exception {
        SharedPreference session = new SharedPreference(app);
        // The start time is five minutes back, so the elapsed label should read "5 Mins": 300000
        // ms divided by 60000 is 5.
        session.putCurrentStartTime(String.valueOf(System.currentTimeMillis() - 5 * 60_000));
        VehicleDetailPojo car = new VehicleDetailPojo();
        car.setVehicleYear("2024");
        car.setVehicleLicensePlate("ZD-1");
        car.setStationName("Central");
        car.setParkingName("P9");
        session.putvehicleDetails(car);
        LocateCarActivity screen = Robolectric.buildActivity(LocateCarActivity.class).setup().get();
        TextView mins = screen.findViewById(R.id.activity_locate_car_TXT_mins);
        // The label is filled only after the main looper runs, so the test idles until the text
        // matches instead of reading it straight away.
        TestServer.idleUntil(() -> mins.getText().toString().equals("5 Mins"));
        assertEquals("ZD-1", ((TextView) screen.findViewById(R.id.activity_locate_car_TXT_plate)).getText().toString());
        assertEquals("Central", ((TextView) screen.findViewById(R.id.activity_locate_car_TXT_content)).getText().toString());
        assertEquals("Departure parking: P9", ((TextView) screen.findViewById(R.id.activity_locate_car_TXT_chargepoint)).getText().toString());
        // Once a car is found, the cancel button is hidden and the confirm button shows the found
        // text.
        assertEquals(View.GONE, screen.findViewById(R.id.activity_locate_car_BTN_cancel).getVisibility());
        assertEquals(screen.getString(R.string.txt_locate_car_found), ((TextView) screen.findViewById(R.id.activity_locate_car_BTN_confirm)).getText().toString());

        screen.findViewById(R.id.activity_locate_car_BTN_confirm).performClick();
        // Confirming closes the locate screen, so nothing stays behind it when the inspection
        // starts.
        assertTrue(screen.isFinishing());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(RentalInspectionActivity.class.getName(), next.getComponent().getClassName());

        Activity inspection = Robolectric.buildActivity(RentalInspectionActivity.class, next).setup().get();
        // These steps build a fake app task with one activity, the inspection on top, and register
        // it with the ActivityManager shadow. The inspection then counts as the last screen in its
        // task.
        ActivityManager.AppTask task = ShadowAppTask.newInstance();
        ActivityManager.RecentTaskInfo info = new ActivityManager.RecentTaskInfo();
        info.numActivities = 1;
        info.topActivity = new ComponentName(app, RentalInspectionActivity.class);
        shadowOf(task).setTaskInfo(info);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setAppTasks(List.of(task));
        // With one activity left, back finishes the inspection and starts LocateCarActivity,
        // rather than only closing.
        inspection.onBackPressed();
        assertTrue(inspection.isFinishing());
        assertEquals(LocateCarActivity.class.getName(), shadowOf(inspection).getNextStartedActivity().getComponent().getClassName());
    }
}
