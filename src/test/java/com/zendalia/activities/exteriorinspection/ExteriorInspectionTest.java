/*
 * Robolectric tests of the exterior inspection screens. Four step screens each take one side's
 * photo through the camera screen and a description, and together they build the ExteriorInfoPojo
 * list in the session. FinalExteriorActivity then uploads that list as one multipart request to
 * save/pre/inspection/exterior. The InspectionSteps helpers drive the camera round trip of each
 * step and parse the upload's parts. seed() writes four JPEG files with their records, so each
 * test can start partway through the flow. setUp grants the camera permissions, sets rental 70 and
 * token t1, and makes SAVED the server's fallback answer.
 */
package com.zendalia.activities.exteriorinspection;

import static com.zendalia.activities.exteriorinspection.InspectionSteps.fileOf;
import static com.zendalia.activities.exteriorinspection.InspectionSteps.part;
import static com.zendalia.activities.exteriorinspection.InspectionSteps.step;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.PicassoProvider;
import com.zendalia.InspectionHintActivity;
import com.zendalia.R;
import com.zendalia.RentalInspectionActivity;
import com.zendalia.TestServer;
import com.zendalia.pojo.ExteriorInfoPojo;
import com.zendalia.pojo.VehicleDetailPojo;
import com.zendalia.preference.SharedPreference;
import com.zendalia.reftrofit.APIInterface;
import com.zendalia.reftrofit.ApiClient;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import cn.pedant.SweetAlert.SweetAlertDialog;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The decoder shadow is registered for the whole class, so it is in force for every screen these
 * tests open.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = InspectionSteps.ShadowFileImageDecoder.class)
public class ExteriorInspectionTest {
    /**
     * Status "1" with new token t2; the first test checks t2 reaches the session after confirm.
     */
    static final String SAVED = "{\"status\":\"1\",\"commonArr\":{\"token\":\"t2\"},\"content\":{\"response\":\"70\"}}";
    /**
     * The side order the four steps follow and seed() indexes by; upload parts use these names as
     * given and with "_description" appended.
     */
    static final String[] SIDES = {"front_right", "back_right", "back_left", "front_left"};

    @Rule
    public TestServer server = new TestServer();
    private SharedPreference session;

    @Before
    public void setUp() {
        // Picasso's provider lives in its library manifest, which this build does not merge.
        Robolectric.setupContentProvider(PicassoProvider.class);
        InspectionSteps.grantCamera();
        session = new SharedPreference(RuntimeEnvironment.getApplication());
        session.putRentalID("70");
        session.putCommonToken("t1");
        // Lets the upload and any other call the screens make get a reply without queuing one per
        // request.
        server.answerOthers(SAVED);
    }

    @Test
    public void exteriorPhotosAreTakenInTurnAndUploadedUnderTheirSides() throws Exception {
        // Stale records from an earlier inspection; the assertion that one record remains after
        // the first step shows starting a new inspection clears them.
        session.putExteriorInfoPojo(seed("old")); // left from an earlier inspection
        session.putvehicleDetails(new VehicleDetailPojo());
        Activity rental = Robolectric.buildActivity(RentalInspectionActivity.class).setup().get();
        rental.findViewById(R.id.activity_rental_inspection_BTN_next_inspection).performClick();
        Activity hint = Robolectric.buildActivity(InspectionHintActivity.class, shadowOf(rental).getNextStartedActivity()).setup().get();
        hint.findViewById(R.id.activity_before_inspection_hint_BTN_next_photos).performClick();

        // Each step gives its layout prefix and capture view suffix; the second screen's camera
        // view is IMG_submit rather than IMG_capture.
        Intent next = step(shadowOf(hint).getNextStartedActivity(), FirstExteriorImageActivity.class, "activity_first_exterior", "IMG_capture", "fr");
        ArrayList<ExteriorInfoPojo> list = session.getExteriorInfoPojoDetails();
        assertEquals(1, list.size());
        assertEquals("front_right", list.get(0).getSideAngleName());
        // The record points at a photo file that really exists on disk.
        assertTrue(list.get(0).getaFIle().isFile());
        next = step(next, SecondExteriorImageActivity.class, "activity_second_exterior", "IMG_submit", "br");
        next = step(next, ThirdExteriorImageActivity.class, "activity_third_exterior", "IMG_capture", "bl");
        next = step(next, FourExteriorImageActivity.class, "activity_four_exterior", "IMG_capture", "fl");
        assertEquals(4, session.getExteriorInfoPojoDetails().size());

        // Done on the fourth step opens the review screen rather than another step.
        assertEquals(FinalExteriorActivity.class.getName(), next.getComponent().getClassName());
        Activity review = Robolectric.buildActivity(FinalExteriorActivity.class, next).setup().get();
        review.findViewById(R.id.activity_final_exterior_BTN_confirm).performClick();
        RecordedRequest upload = server.take();
        assertEquals("/v3/api/booking/save/pre/inspection/exterior", upload.getPath());
        assertEquals("t1", upload.getHeader("Auth"));
        String body = upload.getBody().readUtf8();
        assertEquals("70", part(body, "rental_id"));
        String[] descriptions = {"fr", "br", "bl", "fl"};
        // Part i pairs SIDES[i] with descriptions[i], so "fr" must travel under
        // front_right_description and "fl" under front_left_description.
        for (int i = 0; i < 4; i++) {
            assertEquals(descriptions[i], part(body, SIDES[i] + "_description"));
            assertNotNull(fileOf(body, SIDES[i]));
        }
        // Finishing marks the handled reply; only then are the next screen, the saved token t2 and
        // the closed hint screen checked.
        TestServer.idleUntil(review::isFinishing);
        assertEquals(PreRentalInspectionActivity.class.getName(), shadowOf(review).getNextStartedActivity().getComponent().getClassName());
        assertEquals("t2", session.getCommonToken());
        assertTrue(hint.isFinishing());
    }

    @Test
    public void retakeOnTheFinalScreenReplacesThatSidesPhoto() throws Exception {
        // seed("seed") gives files seed0.jpg to seed3.jpg and descriptions d0 to d3, in SIDES
        // order.
        session.putExteriorInfoPojo(seed("seed"));
        ActivityController<FinalExteriorActivity> review = Robolectric.buildActivity(FinalExteriorActivity.class).setup();
        ViewPager pager = review.get().findViewById(R.id.activity_final_exterior_RCL_image);
        // Pager child 2 is the third side, back_left, so only that part should get a newly
        // captured IMG_ file.
        InspectionSteps.retake(review, pager.getChildAt(2).findViewById(R.id.layout_inflate_reviews_list_item_IMG_camera));

        review.get().findViewById(R.id.activity_final_exterior_BTN_confirm).performClick();
        String body = server.take().getBody().readUtf8();
        assertEquals("seed0.jpg", fileOf(body, "front_right"));
        assertEquals("seed1.jpg", fileOf(body, "back_right"));
        assertTrue(fileOf(body, "back_left").startsWith("IMG_"));
        assertEquals("seed3.jpg", fileOf(body, "front_left"));
        // Retaking one side keeps the other sides' descriptions, such as front_left's d3.
        assertEquals("d3", part(body, "front_left_description"));
    }

    @Test
    public void doneAgainReplacesTheSideRatherThanAddingIt() throws Exception {
        ArrayList<ExteriorInfoPojo> earlier = seed("seed");
        // Removing index 3 leaves the first three sides, so the fourth screen adds front_left and
        // makes four records.
        earlier.remove(3);
        session.putExteriorInfoPojo(earlier);
        ActivityController<FourExteriorImageActivity> four = Robolectric.buildActivity(FourExteriorImageActivity.class).setup();
        InspectionSteps.retake(four, four.get().findViewById(R.id.activity_four_exterior_IMG_capture));
        four.get().findViewById(R.id.activity_four_exterior_TXT_done).performClick();
        four.get().findViewById(R.id.activity_four_exterior_TXT_done).performClick();
        // Pressing Done twice must still leave four records: the second press replaces front_left
        // instead of adding a fifth.
        assertEquals(4, session.getExteriorInfoPojoDetails().size());
    }

    @Test
    public void confirmOfflineShowsTheAlertAndSendsNothing() throws Exception {
        session.putExteriorInfoPojo(seed("seed"));
        // A null active network makes the screen treat the device as offline.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Activity review = Robolectric.buildActivity(FinalExteriorActivity.class).setup().get();
        review.findViewById(R.id.activity_final_exterior_BTN_confirm).performClick();

        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert instanceof SweetAlertDialog && alert.isShowing());
        assertEquals(review.getString(R.string.nointernet_text),
                ((TextView) alert.findViewById(cn.pedant.SweetAlert.R.id.content_text)).getText().toString());
        RecordedRequest request;
        // Drains every request that arrives within 300 ms gaps; only check/login calls may appear,
        // so any upload would fail the test.
        while ((request = server.server.takeRequest(300, TimeUnit.MILLISECONDS)) != null) {
            assertTrue(request.getPath().endsWith("check/login"));
        }
    }

    @Test
    public void preExteriorUploadSendsItsPhotoPart() throws Exception {
        // The first seeded file, pre0.jpg, is sent straight through the API interface to check the
        // part name and file name without the screens.
        File photo = seed("pre").get(0).getaFIle();
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Auth", "t1");
        ApiClient.getClient().create(APIInterface.class).updatePreExteriorInspection(headers,
                MultipartBody.Part.createFormData("front_right", photo.getName(), RequestBody.create(MediaType.parse("image/*"), photo))).execute();
        // take with a path picks the request for that endpoint.
        RecordedRequest upload = server.take("api/booking/save/pre/inspection/exterior");
        assertEquals("t1", upload.getHeader("Auth"));
        assertEquals("pre0.jpg", fileOf(upload.getBody().readUtf8(), "front_right"));
    }

    @Test
    public void hintAsksForBluetoothWhileTheKeyIsOn() {
        session.putMoboKeyState("on");
        // With the key on and Bluetooth off, opening the hint screen asks to enable Bluetooth.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        Activity hint = Robolectric.buildActivity(InspectionHintActivity.class).setup().get();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(hint).getNextStartedActivityForResult().intent.getAction());

        hint.findViewById(R.id.activity_before_inspection_hint_BTN_next_photos).performClick();
        // Tapping next while Bluetooth is still off asks again instead of moving on.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(hint).getNextStartedActivityForResult().intent.getAction());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        hint.findViewById(R.id.activity_before_inspection_hint_BTN_next_photos).performClick();
        // Once the adapter is on, the same tap opens the first exterior step.
        assertEquals(FirstExteriorImageActivity.class.getName(), shadowOf(hint).getNextStartedActivity().getComponent().getClassName());
    }

    /** Four photos of the sides in the order the steps take them, kept as a step keeps them. */
    public static ArrayList<ExteriorInfoPojo> seed(String name) throws Exception {
        // Each side gets a 40 by 30 bitmap saved as JPEG at quality 90 into the files dir as name
        // plus index, with description "d" plus index; seed("pre") yields pre0.jpg to pre3.jpg.
        ArrayList<ExteriorInfoPojo> list = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name + i + ".jpg");
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            ExteriorInfoPojo pojo = new ExteriorInfoPojo();
            pojo.setSideAngleName(SIDES[i]);
            pojo.setDescription("d" + i);
            pojo.setaFIle(file);
            pojo.setBitmap(bitmap);
            list.add(pojo);
        }
        return list;
    }
}
