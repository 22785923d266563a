/*
 * Drives the rental's driving screen through Robolectric, using the scripted server and session
 * from DriveTestBase. Each control is checked by what it leaves behind: the Alerter banner text,
 * the stored lock state and token, the form body of the update request, and the next started
 * activity. Lock and unlock go over the Bluetooth key service when the key state is "on", and
 * straight to the server when it is "off". Strings posted on the EventBus drive the key link's
 * state, such as "check-in" and "failed-disconnected".
 */
package com.zendalia.activities.drivestart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;

import com.zendalia.R;
import com.zendalia.TestServer;
import com.zendalia.activities.homepage.ReportSupportActivity;
import com.zendalia.activities.login.LoginActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The driving screen: doors through the key service or the server, engine, links, reconnect, session check. */
@RunWith(RobolectricTestRunner.class)
public class DriveBeginActivityTest extends DriveTestBase {

    @Test
    public void doorsLockAndUnlockThroughTheKeyService() throws Exception {
        // Bluetooth is on before the screen opens, so onResume raises no enable prompt; the next
        // test shows the prompt when it is off.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        DriveBeginActivity a = open("on");
        // The screen only asks Android to start the key service, and the service runs once
        // startKeyService builds it from that start request.
        startKeyService();

        // Not yet connected: the screen connects first, then locks.
        a.findViewById(R.id.lockdoor).performClick();
        // Idling the main looper lets the connect, the lock and the banner that follow the click
        // all complete before the asserts run.
        idle();
        assertEquals(a.getString(R.string.activity_drive_begin_TXT_locked), alert(a));
        assertEquals("locked", session.getLockedState());
        // The lock is reported to the server as an update whose form carries the action.
        assertTrue(take("api/booking/rental/mobokey/update").contains("action=locked"));

        // The car refuses to enable the ignition before check-in: the failure shows.
        a.findViewById(R.id.unlockdoor).performClick();
        idle();
        assertEquals(a.getString(R.string.activity_drive_begin_TXT_went_wrong), alert(a));
        // A failed unlock leaves the stored lock state as it was.
        assertEquals("locked", session.getLockedState());

        // Once "check-in" is posted on the bus, the same unlock succeeds and is reported to the
        // server.
        EventBus.getDefault().post("check-in");
        a.findViewById(R.id.unlockdoor).performClick();
        idle();
        assertEquals(a.getString(R.string.activity_drive_begin_TXT_unlocked), alert(a));
        assertEquals("unlocked", session.getLockedState());
        assertTrue(take("api/booking/rental/mobokey/update").contains("action=unlocked"));
    }

    @Test
    public void bluetoothOffAsksToEnableAndNoAnswerTimesOut() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        DriveBeginActivity a = open("on");
        // Taking this prompt off the queue means the assert below sees only the prompt raised by
        // the lock click.
        shadowOf(a).getNextStartedActivityForResult(); // the prompt of onResume
        a.findViewById(R.id.lockdoor).performClick();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(a).getNextStartedActivityForResult().intent.getAction());

        // Bluetooth on, but no key service answers.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        a.findViewById(R.id.lockdoor).performClick();
        // Moving the looper clock 21 seconds ahead lets the screen's wait for an answer run out;
        // the timeout shows the out-of-range banner and stores no lock state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertEquals(a.getString(R.string.activity_drive_begin_TXT_oor), alert(a));
        assertEquals("", session.getLockedState());
    }

    @Test
    public void withTheKeyOffTheServerAloneUnlocks() throws Exception {
        // With the key "off" no Bluetooth is involved, so the click goes straight to the server.
        DriveBeginActivity a = open("off");
        a.findViewById(R.id.unlockdoor).performClick();
        assertTrue(take("api/booking/rental/mobokey/update").contains("action=unlocked"));
        // The server reply arrives off the main thread, so idleUntil keeps idling until the banner
        // appears.
        TestServer.idleUntil(() -> a.getString(R.string.activity_drive_begin_TXT_unlocked).equals(alert(a)));
        assertEquals("unlocked", session.getLockedState());
        // The token from the OK reply's commonArr, t2, replaces the t1 stored in setup.
        assertEquals("t2", session.getCommonToken());
    }

    @Test
    public void engineStartsAndStops() throws Exception {
        DriveBeginActivity a = open("off");
        // The same button toggles: the first press starts the engine, the second stops it, and
        // each press sends its own update.
        a.findViewById(R.id.activity_drive_begin_IMG_start).performClick();
        assertTrue(take("api/booking/rental/mobokey/update").contains("action=engine_started"));
        a.findViewById(R.id.activity_drive_begin_IMG_start).performClick();
        assertTrue(take("api/booking/rental/mobokey/update").contains("action=engine_stopped"));
    }

    @Test
    public void aServerErrorOnAnUpdateHidesTheProgress() throws Exception {
        DriveBeginActivity a = open("off");
        // With no default reply the update request fails, and the progress dialog shown on the
        // click must then be dismissed.
        server.answerOthers(null);
        a.findViewById(R.id.activity_drive_begin_IMG_start).performClick();
        // The progress dialog is showing as soon as the click returns, before the request is
        // answered.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        take("api/booking/rental/mobokey/update");
        TestServer.idleUntil(() -> !progress.isShowing());
    }

    @Test
    public void callFaqSubHeaderAndBackOpenTheirScreens() {
        DriveBeginActivity a = open("off");
        a.findViewById(R.id.activity_drive_begin_LAY_call).performClick();
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The number dialled is the contact number stored in setup.
        assertEquals("tel:5550100", dial.getDataString());

        a.findViewById(R.id.activity_drive_begin_LAY_faq).performClick();
        assertEquals(ReportSupportActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        a.findViewById(R.id.activity_drive_begin_LAY_sub_header).performClick();
        assertEquals(StartRentalActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Opening the start-rental screen from the sub-header also finishes the driving screen.
        assertTrue(a.isFinishing());

        // Back leads to the same start-rental screen.
        a.onBackPressed();
        assertEquals(StartRentalActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void lostKeyLinkReconnects() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        DriveBeginActivity a = open("on");
        startKeyService();
        // A lost link posted on the bus makes the screen reconnect to the running key service.
        // After idling it is connected again, its disconnected flag is cleared and getStopHandler
        // returns true.
        EventBus.getDefault().post("failed-disconnected");
        idle();
        assertTrue(a.isConnected());
        assertFalse(a.getSelralinIsDisconnected());
        assertTrue(a.getStopHandler());
    }

    @Test
    public void signedOutSessionReturnsToLogin() throws Exception {
        // Stored before the screen opens, so the session poll carries it, and it must survive the
        // sign-out.
        session.putFCMToken("fcm1");
        // A status 0 answer to the session check is the signed-out reply.
        server.answer("api/user/check/login", "{\"status\":\"0\",\"long_message\":\"Your session has expired, please sign in again\"}");
        DriveBeginActivity a = open("off");
        // Screens of earlier tests may still poll; this screen's poll is the one with its device token.
        String poll = take("api/user/check/login");
        // Up to twenty further polls are read, and the test fails if none of them carries the
        // token.
        for (int i = 0; i < 20 && !poll.contains("device_token=fcm1"); i++) poll = take("api/user/check/login");
        assertTrue(poll.contains("device_token=fcm1"));
        TestServer.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent login = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login screen replaces the whole task, so back cannot return to the driving screen.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        // Signing out clears the rental ID but keeps the FCM token.
        assertEquals("", session.getRentalID());
        assertEquals("fcm1", session.getFCMToken());
    }
}
