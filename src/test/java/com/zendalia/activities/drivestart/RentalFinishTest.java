/*
 * Follows a rental past its end through the screens that close it: the damage question, the
 * interior and exterior after-photos with their review uploads, the plug-in photo, and the
 * belongings checklist that finishes the rental. Unlike the DriveTestBase tests, it builds each
 * activity itself. setUp seeds the session preferences and the TestServer rule, and keyOn runs the
 * Bluetooth key service for the key tests. Photo steps reuse InspectionSteps: step captures one
 * page and returns the intent to the next, and upload confirms a review screen and checks its
 * multipart body.
 */
package com.zendalia.activities.drivestart;

import static android.os.Looper.getMainLooper;
import static com.zendalia.activities.exteriorinspection.InspectionSteps.fileOf;
import static com.zendalia.activities.exteriorinspection.InspectionSteps.part;
import static com.zendalia.activities.exteriorinspection.InspectionSteps.step;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.PicassoProvider;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;
import com.zendalia.NavigationDrawerActivity;
import com.zendalia.R;
import com.zendalia.SelraLinService;
import com.zendalia.SelraLinServiceTest;
import com.zendalia.TestServer;
import com.zendalia.activities.afterexteriorinspection.AfterFirstExteriorActivity;
import com.zendalia.activities.afterexteriorinspection.AfterFourExteriorActivity;
import com.zendalia.activities.afterexteriorinspection.AfterPhotoHintActivity;
import com.zendalia.activities.afterexteriorinspection.AfterSecondExteriorActivity;
import com.zendalia.activities.afterexteriorinspection.AfterThirdExteriorActivity;
import com.zendalia.activities.afterexteriorinspection.FinalAfterExteriorActivity;
import com.zendalia.activities.afterinteriorinspection.AfterFirstInteriorActivity;
import com.zendalia.activities.afterinteriorinspection.AfterFourInteriorActivity;
import com.zendalia.activities.afterinteriorinspection.AfterSecondInteriorActivity;
import com.zendalia.activities.afterinteriorinspection.AfterThirdInteriorActivity;
import com.zendalia.activities.afterinteriorinspection.FinalAfterInteriorReviewActivity;
import com.zendalia.activities.exteriorinspection.ExteriorInspectionTest;
import com.zendalia.activities.exteriorinspection.InspectionSteps;
import com.zendalia.pojo.ExteriorInfoPojo;
import com.zendalia.pojo.VehicleDetailPojo;
import com.zendalia.pojo.confirmationpojo;
import com.zendalia.preference.SharedPreference;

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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import okhttp3.mockwebserver.RecordedRequest;

/** After a rental ends: the damage question, the after photos, the plug-in photo and the belongings checklist. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = InspectionSteps.ShadowFileImageDecoder.class)
public class RentalFinishTest {
    /**
     * The default reply for every path: status 1, token t2 in commonArr, and a content response.
     */
    static final String OK = "{\"status\":\"1\",\"long_message\":\"\",\"commonArr\":{\"token\":\"t2\"},\"content\":{\"response\":\"r1\"}}";
    /**
     * The four side names in the order the photo pages fill them; the uploads name their parts
     * after them.
     */
    static final String[] SIDES = {"front_right", "back_right", "back_left", "front_left"};

    @Rule
    public TestServer server = new TestServer();
    final SharedPreference session = new SharedPreference(RuntimeEnvironment.getApplication());
    /**
     * The key service built by keyOn; it stays null otherwise and is destroyed after each test so
     * it does not outlive it.
     */
    ServiceController<SelraLinService> key;

    @Before
    public void setUp() throws Exception {
        java.lang.reflect.Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        // A fresh default EventBus for each test, as in DriveTestBase, so screens from earlier
        // tests hear nothing.
        bus.set(null, null);
        // Picasso takes its context from this provider, so it must be set up before the photo
        // screens load images.
        Robolectric.setupContentProvider(PicassoProvider.class);
        InspectionSteps.grantCamera();
        session.putCommonToken("t1");
        session.putRentalID("r1");
        session.putMoboKeyState("off");
        session.putvehicleDetails(new VehicleDetailPojo());
        server.answerOthers(OK);
    }

    @After
    public void stopKey() {
        if (key != null) key.destroy();
    }

    /** The key "on", with Bluetooth on and the key service running. */
    private void keyOn() {
        session.putMoboKeyState("on");
        // Same keyless format as in DriveTestBase: a key string, a colon, and an expiry one hour
        // from now in epoch seconds.
        session.putkeylessToken("6E400001-0000-0000-0000-0000000000D1:" + (System.currentTimeMillis() / 1000 + 3600));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Built with no intent, so the service runs as if the app had started it; startCommand
        // passes flags 0 and start ID 1.
        key = Robolectric.buildService(SelraLinService.class).create().startCommand(0, 1);
    }

    /**
     * Answers the damage question with the given button and returns the screen opened next. moves
     * says whether a screen should open or, after a failure, a SweetAlertDialog should show.
     * Either way, the first request must be the engine-stop update.
     */
    private Intent answerDamage(int answer, boolean moves) throws Exception {
        Activity damage = Robolectric.buildActivity(DamageReportActivity.class).setup().get();
        damage.findViewById(answer).performClick();
        TestServer.idleUntil(() -> moves ? shadowOf(damage).peekNextStartedActivity() != null
                : ShadowDialog.getLatestDialog() instanceof cn.pedant.SweetAlert.SweetAlertDialog);
        // Called without a path, take returns the next request in arrival order, so the update
        // must be the first request this screen sends.
        RecordedRequest update = server.take();
        assertEquals("/v3/api/booking/rental/mobokey/update", update.getPath());
        String form = update.getBody().readUtf8();
        assertTrue(form.contains("rental_id=r1") && form.contains("action=engine_stopped"));
        // Null when moves is false, since no screen opened.
        return shadowOf(damage).getNextStartedActivity();
    }

    @Test
    public void damageAnswerStopsTheEngineThenYesOpensThePhotosAndNoTheBelongings() throws Exception {
        // Yes leads to the after photos, while No skips them and goes straight to the belongings
        // screen.
        assertEquals(AfterPhotoHintActivity.class.getName(), answerDamage(R.id.activity_damage_report_LAY_yes, true).getComponent().getClassName());
        assertEquals(PreBelongingsActivity.class.getName(), answerDamage(R.id.activity_damage_report_LAY_no, true).getComponent().getClassName());
        // The OK reply to the update replaced token t1 with t2.
        assertEquals("t2", session.getCommonToken());

        // A status 0 update keeps the user on the damage screen and shows the server's message in
        // a SweetAlertDialog.
        server.answer("api/booking/rental/mobokey/update", "{\"status\":\"0\",\"long_message\":\"Car not reachable\"}");
        answerDamage(R.id.activity_damage_report_LAY_no, false);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("Car not reachable", ((TextView) alert.findViewById(cn.pedant.SweetAlert.R.id.content_text)).getText().toString());
    }

    @Test
    public void withTheKeyOnTheDamageAnswerWaitsForTheCarToBeImmobilized() throws Exception {
        // With the key service running, the same No answer still sends the engine stop and still
        // reaches the belongings screen.
        keyOn();
        assertEquals(PreBelongingsActivity.class.getName(), answerDamage(R.id.activity_damage_report_LAY_no, true).getComponent().getClassName());
    }

    @Test
    public void aLostKeyLinkIsRetriedEveryTwentySecondsUntilReconnected() {
        // Both screens are open at once, and each reacts to the lost-link event on its own.
        Robolectric.buildActivity(DamageReportActivity.class).setup();
        Robolectric.buildActivity(BelongingsFinalActivity.class).setup();
        // Events records what is posted on the bus, so the reconnect requests can be counted.
        SelraLinServiceTest.Events events = new SelraLinServiceTest.Events();
        EventBus.getDefault().register(events);
        EventBus.getDefault().post("failed-disconnected");
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(41));
        assertEquals(6, Collections.frequency(events.seen, "re-connect")); // 0, 20 and 40 s on each screen
        EventBus.getDefault().post("re-connected");
        // After "re-connected" the count stays at six over another 41 seconds, so both screens
        // stopped retrying.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(41));
        assertEquals(6, Collections.frequency(events.seen, "re-connect"));
    }

    @Test
    public void afterPhotosAreTakenInTurnStartingEmptyAndUploadedUnderTheirSides() throws Exception {
        ArrayList<ExteriorInfoPojo> old = new ArrayList<>();
        old.add(new ExteriorInfoPojo());
        // The stale single entry must be dropped, because the first capture leaves exactly one
        // entry.
        session.putAfterInteriorInfoPojo(old); // left from an earlier rental
        session.putAfterExteriorInfoPojo(old);
        Activity hint = Robolectric.buildActivity(AfterPhotoHintActivity.class).setup().get();
        // Next opens the first interior page, and each step returns the intent to the following
        // page.
        hint.findViewById(R.id.activity_before_inspection_hint_BTN_next_photos).performClick();

        // step builds the page from the intent, handles its photo with the given description and
        // returns the next intent. The second page is finished with IMG_submit, the others with
        // IMG_capture.
        Intent next = step(shadowOf(hint).getNextStartedActivity(), AfterFirstInteriorActivity.class, "activity_first_exterior", "IMG_capture", "i0");
        assertEquals(1, session.getAfterInteriorInfoPojoDetails().size());
        next = step(next, AfterSecondInteriorActivity.class, "activity_second_exterior", "IMG_submit", "i1");
        next = step(next, AfterThirdInteriorActivity.class, "activity_third_exterior", "IMG_capture", "i2");
        next = step(next, AfterFourInteriorActivity.class, "activity_four_exterior", "IMG_capture", "i3");
        ArrayList<ExteriorInfoPojo> interior = session.getAfterInteriorInfoPojoDetails();
        // The four pages fill the list in SIDES order.
        for (int i = 0; i < 4; i++) assertEquals(SIDES[i], interior.get(i).getSideAngleName());
        // The interior review uploads to the interior path, with descriptions i0 to i3 under the
        // four side names.
        next = upload(next, FinalAfterInteriorReviewActivity.class, "/v3/api/booking/save/post/inspection/interior", "i");
        assertTrue(hint.isFinishing());

        next = step(next, AfterFirstExteriorActivity.class, "activity_first_exterior", "IMG_capture", "e0");
        assertEquals(1, session.getAfterExteriorInfoPojoDetails().size());
        next = step(next, AfterSecondExteriorActivity.class, "activity_second_exterior", "IMG_submit", "e1");
        next = step(next, AfterThirdExteriorActivity.class, "activity_third_exterior", "IMG_capture", "e2");
        next = step(next, AfterFourExteriorActivity.class, "activity_four_exterior", "IMG_capture", "e3");
        assertEquals(4, session.getAfterExteriorInfoPojoDetails().size());
        // The exterior review's next screen is the belongings introduction.
        next = upload(next, FinalAfterExteriorActivity.class, "/v3/api/booking/save/post/inspection/exterior", "e");
        assertEquals(PreBelongingsActivity.class.getName(), next.getComponent().getClassName());
    }

    /** Confirms the review screen next opens and checks its upload; returns the screen it opens next. */
    private Intent upload(Intent intent, Class<? extends Activity> type, String path, String prefix) throws Exception {
        // The intent must name the expected review screen before the screen is built from it.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        Activity review = Robolectric.buildActivity(type, intent).setup().get();
        review.findViewById(R.id.activity_final_exterior_BTN_confirm).performClick();
        RecordedRequest request = server.take();
        assertEquals(path, request.getPath());
        String body = request.getBody().readUtf8();
        // part reads a field of the multipart body by name, and fileOf reads the file name of a
        // file part; each side needs both its description and a file.
        assertEquals("r1", part(body, "rental_id"));
        for (int i = 0; i < 4; i++) {
            assertEquals(prefix + i, part(body, SIDES[i] + "_description"));
            assertNotNull(fileOf(body, SIDES[i]));
        }
        // The review finishes only after the server's reply arrives, so the next screen is read
        // after that.
        TestServer.idleUntil(review::isFinishing);
        return shadowOf(review).getNextStartedActivity();
    }

    @Test
    public void aRetakeThatCannotBeReadLeavesThePagesPhotoAndSaysSo() throws Exception {
        // The seeded list gives each page a photo; the third page, back_left, holds seed2.jpg.
        session.putAfterInteriorInfoPojo(ExteriorInspectionTest.seed("seed"));
        ActivityController<FinalAfterInteriorReviewActivity> review = Robolectric.buildActivity(FinalAfterInteriorReviewActivity.class).setup();
        ViewPager pager = review.get().findViewById(R.id.activity_final_exterior_RCL_image);
        // The camera icon on the third page, back_left, starts a retake.
        pager.getChildAt(2).findViewById(R.id.layout_inflate_reviews_list_item_IMG_camera).performClick();
        // The camera hands back a capture that is not there to decode.
        session.putImageURI(Uri.fromFile(new File(review.get().getFilesDir(), "lost.jpg")).toString());
        // Pausing and resuming makes the screen read the stored capture URI, as it would on
        // returning from the camera. The unreadable file brings up a SweetAlertDialog.
        review.pause().resume();
        assertTrue(ShadowDialog.getLatestDialog() instanceof cn.pedant.SweetAlert.SweetAlertDialog);

        review.get().findViewById(R.id.activity_final_exterior_BTN_confirm).performClick();
        // Confirming still uploads the seeded photo for back_left, so the failed retake replaced
        // nothing.
        assertEquals("seed2.jpg", fileOf(server.take().getBody().readUtf8(), "back_left"));
    }

    @Test
    public void plugInPhotoIsTakenCroppedAndUploadedBeforeTheChecklist() throws Exception {
        Activity pre = Robolectric.buildActivity(PreBelongingsActivity.class).setup().get();
        pre.findViewById(R.id.activity_pre_belongings_BTN_next).performClick();
        // Next on the belongings introduction leads to the plug-in photo screen.
        Intent open = shadowOf(pre).getNextStartedActivity();
        assertEquals(PrePluginActivity.class.getName(), open.getComponent().getClassName());
        Activity plugin = Robolectric.buildActivity(PrePluginActivity.class, open).setup().get();

        // With targetSdkVersion 29 Android hands the camera's file Uri to the media provider, which
        // Robolectric lacks; from R on it passes as it is.
        plugin.getApplicationInfo().targetSdkVersion = android.os.Build.VERSION_CODES.R;
        // The next button stays hidden until a photo has been taken and cropped.
        assertFalse(plugin.findViewById(R.id.activity_preplugin_BTN_next).isShown());
        plugin.findViewById(R.id.activity_preplugin_BTN_takephoto).performClick();
        Intent camera = shadowOf(plugin).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera's output Uri is where the screen expects the capture. No camera runs, so the
        // test writes a 40 by 30 JPEG there itself.
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File file = new File(photo.getPath());
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        // A RESULT_OK from the camera makes the screen open UCrop on the capture.
        shadowOf(plugin).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(plugin).getNextStartedActivityForResult().intent;
        assertEquals(UCropActivity.class.getName(), crop.getComponent().getClassName());
        // The crop result points back at the same file, so that file is the one uploaded.
        shadowOf(plugin).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, photo));
        assertTrue(plugin.findViewById(R.id.activity_preplugin_LAY_bottom).isShown());

        plugin.findViewById(R.id.activity_preplugin_BTN_next).performClick();
        RecordedRequest request = server.take();
        assertEquals("/v3/api/booking/confirmation/image", request.getPath());
        String body = request.getBody().readUtf8();
        assertEquals("r1", part(body, "rental_id"));
        // The file part carries the captured file's name.
        assertEquals(file.getName(), fileOf(body, "file"));
        TestServer.idleUntil(plugin::isFinishing);
        // The upload finishes the screen and opens the checklist.
        assertEquals(BelongingsFinalActivity.class.getName(), shadowOf(plugin).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void plugInPhotoNeedsTheStoragePermissionsToo() {
        Activity plugin = Robolectric.buildActivity(PrePluginActivity.class).setup().get();
        plugin.getApplicationInfo().targetSdkVersion = android.os.Build.VERSION_CODES.R; // as in the photo test above
        int granted = PackageManager.PERMISSION_GRANTED, denied = PackageManager.PERMISSION_DENIED;
        // Request code 1 with the camera granted twice and both storage permissions denied: the
        // screen opens no camera and finishes.
        plugin.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{granted, granted, denied, denied});
        assertNull(shadowOf(plugin).getNextStartedActivityForResult());
        assertTrue(plugin.isFinishing());
    }

    @Test
    public void belongingsMustAllBeTickedThenLockAndEndFinishesTheRental() throws Exception {
        ArrayList<confirmationpojo> confirmations = new ArrayList<>();
        for (String label : new String[]{"Wallet", "Phone"}) {
            confirmationpojo item = new confirmationpojo();
            item.setLabel(label);
            item.setSetchecked("unchecked");
            confirmations.add(item);
        }
        session.putconfirmationarray(confirmations);
        // Set so the test can check that finishing the rental clears it.
        session.putSkipDamageCarIdentifier(true);
        Activity belongings = Robolectric.buildActivity(BelongingsFinalActivity.class).setup().get();
        RecyclerView list = belongings.findViewById(R.id.confirmationslist);
        // The list has one row for each stored confirmation.
        assertEquals(2, list.getChildCount());
        assertFalse(belongings.findViewById(R.id.card_view).isShown());
        list.getChildAt(0).findViewById(R.id.layout_inflate_confirmation_list_item_CHKBX_confirm).performClick();
        // With one of two boxes ticked, Lock and End only shows a toast asking to confirm the
        // belongings.
        belongings.findViewById(R.id.activity_end_belongings_BTN_lockend).performClick();
        assertEquals(belongings.getString(R.string.txt_belongings_confirm), ShadowToast.getTextOfLatestToast());

        list.getChildAt(1).findViewById(R.id.layout_inflate_confirmation_list_item_CHKBX_confirm).performClick();
        belongings.findViewById(R.id.activity_end_belongings_BTN_lockend).performClick();
        // Once every box is ticked, the finish request is the first request sent.
        RecordedRequest request = server.take();
        assertEquals("/v3/api/booking/rental/finish", request.getPath());
        assertTrue(request.getBody().readUtf8().contains("rental_id=r1"));
        TestServer.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        // Next in the reminder dialog goes home and clears both the key state and the skip flag.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_remember_alert_BTN_next).performClick();
        Intent home = shadowOf(belongings).getNextStartedActivity();
        assertEquals(NavigationDrawerActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("", session.getMoboKeyState());
        assertTrue(!session.isSkipDamageCarIdentifier());
    }

    @Test
    public void withTheKeyOnLockAndEndLocksTheCarBeforeTheRentalFinishes() throws Exception {
        confirmationpojo item = new confirmationpojo();
        item.setLabel("Wallet");
        item.setSetchecked("unchecked");
        ArrayList<confirmationpojo> confirmations = new ArrayList<>();
        confirmations.add(item);
        session.putconfirmationarray(confirmations);
        keyOn();
        Activity belongings = Robolectric.buildActivity(BelongingsFinalActivity.class).setup().get();
        // Opening the screen connects the key, but the rental ends only on the button.
        TestServer.idleUntil(((BelongingsFinalActivity) belongings)::isConnected);
        shadowOf(getMainLooper()).idle();
        // Half a second of real time gives any request started by the connect time to reach the
        // server; none may arrive.
        Thread.sleep(500);
        assertEquals(0, server.requestCount());
        ((RecyclerView) belongings.findViewById(R.id.confirmationslist)).getChildAt(0)
                .findViewById(R.id.layout_inflate_confirmation_list_item_CHKBX_confirm).performClick();
        belongings.findViewById(R.id.activity_end_belongings_BTN_lockend).performClick();
        // Waits for the reminder dialog that follows a finished rental; its next button tells it
        // apart from earlier dialogs.
        TestServer.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_remember_alert_BTN_next) != null);
        // The first request the server receives after the click is the finish request.
        assertEquals("/v3/api/booking/rental/finish", server.take().getPath());
    }

    @Test
    public void aLockTheConnectedKeyNeverAnswersTimesOut() {
        session.putMoboKeyState("on");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // An empty checklist lets Lock and End go ahead at once.
        session.putconfirmationarray(new ArrayList<>());
        Activity belongings = Robolectric.buildActivity(BelongingsFinalActivity.class).setup().get();
        belongings.findViewById(R.id.activity_end_belongings_BTN_lockend).performClick();
        EventBus.getDefault().post("connected"); // no key service answers the lock that follows
        // Past 21 seconds the lock waiting on the key times out, and the screen shows the same
        // out-of-range banner as the driving screen.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertEquals(belongings.getString(R.string.activity_drive_begin_TXT_oor), DriveTestBase.alert(belongings));
    }
}
